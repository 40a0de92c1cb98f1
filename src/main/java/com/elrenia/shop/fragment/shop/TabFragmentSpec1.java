/*
 * Builds the shop home tab: a pull-to-refresh list that loads one index JSON response and shows it
 * through TabSpecAdapter1, with a banner header on top. The first good response adds the header
 * once and rebuilds the adapter; later responses refresh the banner and update the adapter in
 * place. Banner looping follows visibility: onHiddenChanged sets flag and starts or stops it,
 * onResume restarts it only when flag is true, and onStop stops it. A scroll listener shows a
 * floating title whose label and icon follow the first visible row, and stores that row in
 * position for the title's click handler.
 */
package com.elrenia.shop.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.JUYOUActivity;
import com.elrenia.shop.activity.shop.SearchActivity;
import com.elrenia.shop.activity.shop.ShoppingCartActivity;
import com.elrenia.shop.activity.shop.TopShopActivity;
import com.elrenia.shop.activity.shop.group.GroupBuyActivity;
import com.elrenia.shop.adapter.shop.tab1.TabSpecAdapter1;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.BannerView;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.capture.CaptureActivity;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentSpec1 extends Fragment implements View.OnClickListener{
	private XListView mxlistview;
	private TabSpecAdapter1 adapter;
    /**
     * Last parsed response; stays null until a response parses, which initRequest uses to decide
     * whether data is still missing.
     */
    private JSONObject jsonObject;  
    JSONArray bannerUrls;
    BannerView banner;
    /**
     * Becomes true only when onHiddenChanged(false) runs, so onResume restarts banner looping only
     * after the tab has been shown that way.
     */
    boolean flag=false;
    /**
     * Set when a request is sent and cleared in each of the three listener callbacks, so
     * initRequest never overlaps a pending request.
     */
    boolean requestFlag=false;
    /**
     * Cleared after the first good response so the banner header is added to the list only once.
     */
    boolean canAddHeader=true;
    WebserviceUtil utils;
    View tab1Title;
    /**
     * Row index of the section whose title is shown, or 0 while the title is hidden.
     */
    int position=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the hidden state stored under "isHidden" in onSaveInstanceState, so a recreated
		// fragment comes back hidden if it was hidden.
		if(savedInstanceState!=null){
			if(savedInstanceState.getBoolean("isHidden")){
				getFragmentManager().beginTransaction().hide(this).commit();
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		boolean flag=isHidden();
		outState.putBoolean("isHidden", flag);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			flag=false;
			if(banner!=null)
			banner.stopLooperImage();
		}else{
			flag=true;
			if(banner!=null)
			banner.startLooperImage();
		}
		// Runs on every hide or show, but initRequest sends nothing once data exists or while a
		// request is pending.
		initRequest();
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		if(banner!=null&&flag)
			banner.startLooperImage();
		super.onResume();
	}

	@Override
	public void onStop() {
		if(banner!=null)
			banner.stopLooperImage();
			super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=getActivity().getLayoutInflater().inflate(R.layout.fragment_tabhost_spec1, null);
		mxlistview=(XListView)view.findViewById(R.id.tabhost_spec1_xlistview);
		View type=view.findViewById(R.id.tab1_type);
		View search=view.findViewById(R.id.search_btn);
		tab1Title=view.findViewById(R.id.tab1_title);
		group_icon=(ImageView)view.findViewById(R.id.group_icon);
		group_name=(TextView)view.findViewById(R.id.group_name);
		// Switches the host to tab index 2; the cast requires the host activity to be
		// MainActivity.
		type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).changSelectTab(2);
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});
		// Only pull-down refresh is on, and it calls reqeustData directly, skipping the checks in
		// initRequest.
		mxlistview.setPullLoadEnable(false);
		mxlistview.setPullRefreshEnable(true);
		mxlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reqeustData();
			}
			@Override
			public void onLoadMore() {}
		});
		// jsonObject is usually still null here; the adapter is replaced when the first response
		// arrives.
		adapter=new TabSpecAdapter1(getActivity(), jsonObject);
		mxlistview.setAdapter(adapter);
		mxlistview.setOnScrollListener(new MyScrollListener());
		initTitle(view);
		reqeustData();
		tab1Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle bundle=new Bundle();
				bundle.putInt("type", 2);
				// Only position 2 opens a screen; every other section title does nothing when
				// clicked.
				switch (position) {
				case 2 :
					HelpUtils.gotoActivity(getActivity(), TopShopActivity.class);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
	
	/**
	 * 导航条进入才加载数据
	 */
	public void initRequest(){
		// Example: after a successful load jsonObject is non-null, so showing the tab again sends
		// nothing.
		if(!requestFlag&&jsonObject==null){
			reqeustData();
		}
	}
	/**
	 * 刷新列表界面
	 */
	private void reqeustData(){
			requestFlag=true;
			utils=WebserviceUtil.getInstance(getActivity());
			utils.setDialogEnable(true, getActivity());
			utils.sendQequest("http://203.0.113.1/shop/customer/app/cindex.shtml",
					"http://203.0.113.1/shop/customer/app/cindex.shtml", null, new WebserviceUtil.ResponeseListener() {
				
				@Override
				public void onResultResponese(String strResponse,
						boolean isInOutMall) {
					requestFlag=false;
					// onDestroy nulls mxlistview, so a response that arrives later is dropped here
					// after requestFlag has been cleared.
					if(mxlistview==null) return;
					mxlistview.stopRefresh();
					// If parsing gives null, nothing is updated and only the refresh indicator
					// stops.
					jsonObject=JSONArray.parseObject(strResponse);
					if(jsonObject!=null){	
						if(canAddHeader){
							// ListView on older Android accepts header views only before
							// setAdapter, so the header is added first and a new adapter is set
							// afterwards.
							adapter=null;
							bannerUrls=jsonObject.getJSONArray("ggw");
							View view=initHeader(bannerUrls);
							mxlistview.addHeaderView(view);
							adapter=new TabSpecAdapter1(getActivity(), jsonObject);
							mxlistview.setAdapter(adapter);
							canAddHeader=false;
						}else{
							// Later responses reuse the existing header and adapter, swapping in
							// the new banner array and content.
							bannerUrls=jsonObject.getJSONArray("ggw");
							updateBanner(topBannerView);
							adapter.update(jsonObject);
						}
					}
				}

				@Override
				public void onRemoveListener() {
					// Clearing requestFlag here too lets initRequest try again after a removed
					// request.
					requestFlag=false;
					if(mxlistview!=null)
					mxlistview.stopRefresh();
				}

				@Override
				public void onErrorResponese(WebserviceUtil.ErrorCode error) { 
					requestFlag=false;
					if(mxlistview!=null)
					mxlistview.stopRefresh();
				}
			});
	}
	/********----------------------------------------首页广告条------------------------------------------********/

	View topBannerView;
	ImageView group_icon;
	TextView group_name;
	
	private View initHeader(JSONArray bannerUrls) {
		// Inflated once and reused on every call.
		if(topBannerView==null)
			topBannerView=View.inflate(getActivity(),R.layout.adapter_tab_spec1_top, null);

		// updateBanner reads the bannerUrls field and topBannerView, not its arguments, so
		// bannerUrls must be assigned before this call.
		updateBanner(topBannerView);
		return topBannerView;
	}

	/**
	 * 更新首页滚动广告条
	 */
	private void updateBanner(View headerView) {
		// The banner view is looked up once and kept for the looping calls in the lifecycle
		// methods.
		if(banner==null)
			banner = (BannerView) topBannerView.findViewById(R.id.tab1_bannerview);
		
		View tjh=topBannerView.findViewById(R.id.tab1_tjh);
		View tgh=topBannerView.findViewById(R.id.tab1_tgh);
		View jyh=topBannerView.findViewById(R.id.tab1_jyh);
		tjh.setOnClickListener(this);
		tgh.setOnClickListener(this);
		jyh.setOnClickListener(this);
		
		int width = UnitTools.getScreenWidth(getActivity());
		banner.getLayoutParams().width = width;
		// Height is 0.37 of the screen width, truncated: a 1080 px screen gives 399 px.
		banner.getLayoutParams().height =(int) (width*0.37);
		banner.requestLayout();
		List<String> imgUrls = new ArrayList<String>();
		
		 // Each element's "wjlj" string goes through GlobalUtil.getImgUrl320_320 and gets the
		 // image host prefixed; an empty array gives an empty list.
		 for (int i = 0; i < bannerUrls.size(); i++) {
			 JSONObject json=bannerUrls.getJSONObject(i);
			     imgUrls.add("http://203.0.113.1:8080/"+GlobalUtil.getImgUrl320_320(json.getString("wjlj")));  
		 }
		 
		banner.setData(imgUrls, true); // 设置是否打开轮播功能
		banner.setOnItemClickListener(new BannerView.OnItemClickListener() {   
			@Override
			public void onItemClick(int position, String imgUrl) {
				// Banner clicks are only printed; they open nothing.
				System.out.println(position+";"+"imgUrl:"+imgUrl);
			}
		});
		
	}

	@Override
	public void onDestroy() {
		// Nulling the list lets late response callbacks see that the fragment is gone.
		mxlistview=null;
		super.onDestroy();
		
	}
	/**
	 * listview滚动监听器初始化
	 *
	 */
	private class MyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The first two list rows hide the title; for example firstVisibleItem 1 hides it and
			// resets position to 0.
			if(firstVisibleItem<2){
				tab1Title.setVisibility(View.GONE);
				position=0;
			}else{
				// Rows 2 through 8 each set a fixed label, icon and position; for example row 4
				// sets position 4. Rows past 8 leave the last title and position unchanged.
				switch (firstVisibleItem) {
				case 2 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					 group_name.setText("商城公告");
					 group_icon.setImageResource(R.drawable.icon_group_top);
					 position=2;
					break;
				case 3 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					 group_name.setText("特别推荐");
					 group_icon.setImageResource(R.drawable.icon_group_tbtj);
					 position=3;
					break;
				case 4 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					group_icon.setImageResource(R.drawable.icon_group_cnxh);
					 group_name.setText("猜你喜欢");
					 position=4;
					break;
				case 5 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					    group_name.setText("新品上市");
					    group_icon.setImageResource(R.drawable.icon_group_xpss);
					    position=5;
					break;
				case 6 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					    group_name.setText("疯狂抢购");
					    group_icon.setImageResource(R.drawable.icon_group_fkqg);
					    position=6;

					break;
				case 7 :
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					    group_name.setText("热销热卖");
					    group_icon.setImageResource(R.drawable.icon_group_rxrm);
					    position=7;

					break;			
				case 8:
					if(tab1Title.getVisibility()==View.GONE)
						tab1Title.setVisibility(View.VISIBLE);
					    group_name.setText("主题馆");
					    group_icon.setImageResource(R.drawable.icon_group_ztg);
					    position=8;

					break;
				default:
					break;
				}
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_tgh :
			HelpUtils.gotoActivity(getActivity(), GroupBuyActivity.class);
			break;
		case R.id.tab1_jyh :
			HelpUtils.gotoActivity(getActivity(), JUYOUActivity.class);
			break;
		// This entry only shows a toast message and opens no screen.
		case R.id.tab1_tjh :
			CustomerToast.showToast(getActivity(), "敬请期待~~~");
			break;

		default:
			break;
		}
	}
	private void initTitle(View view){
		ImageView textLeft=(ImageView)view.findViewById(R.id.titlebar_left);
		ImageView textRight= (ImageView)view.findViewById(R.id.titlebar_right);
		textLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				Intent intent = new Intent(getActivity(),
						CaptureActivity.class);
				// Started through the activity, so the result with MainActivity.SCAN_CODE goes to
				// the activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, MainActivity.SCAN_CODE);
			}
		});
		textRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart opens only for a logged-in user; anyone else is sent to LoginActivity.
				boolean islogin=UserInfoUtils.isLogin(getActivity());
				if(islogin){
					HelpUtils.gotoActivity(getActivity(), ShoppingCartActivity.class);
				}else{
					HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
				}
			}
		});
	}
}
