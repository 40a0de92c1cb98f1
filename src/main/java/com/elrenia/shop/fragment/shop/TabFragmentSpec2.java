/*
 * Shows the micro-shop tab: a pull-to-refresh list of recommended shops under a header with an
 * image banner, a strip of top shops and the newest shop, each shop with a follow toggle.
 * reqeustData loads the first page, and on its first success it builds the adapter and adds the
 * header once, guarded by canAddHeader; later refreshes only update the adapter and header views.
 * reqeustDataPage appends further pages to the shared recommendList, counting with pageId. Follow
 * state lives in the ifgz field of the JSON entries: GZAction sends a toggle for the header shop,
 * and gzAction, called back by the adapter, edits the local entries so the list and header agree.
 * Banner looping is started and stopped from the hide/show and lifecycle callbacks.
 */
package com.elrenia.shop.fragment.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.DistributorActivity;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.SearchActivity;
import com.elrenia.shop.activity.shop.ShoppingCartActivity;
import com.elrenia.shop.adapter.shop.tab2.TabSpec2Adapter;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.BannerView;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.TopHorizontalScrollView;
import com.elrenia.shop.view.capture.CaptureActivity;
import com.elrenia.shop.view.xlist.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 首页 第二个fragment，既微店
 */
public class TabFragmentSpec2 extends Fragment implements TabSpec2Adapter.GzListener {
	private XListView mxlistview;
	private TabSpec2Adapter adapter;
	JSONArray jsonary;
	/**
	 * Last successful first-page response; updateBanner reads its bannerList, merchantTopList and
	 * merchantNewList arrays, so it must be set before updateBanner runs.
	 */
	private JSONObject jsonObject;
	private TextView tab2_gz;
	/**
	 * The list the adapter shows; load-more appends to it and follow toggles change its ifgz
	 * values in place.
	 */
	private JSONArray recommendList;
	private JSONArray bannerUrls;
	private JSONArray merchantTopList;
	private JSONArray merchantNewList;
	/**
	 * Last page loaded: each successful refresh resets it to 1 and each parsed load-more raises it
	 * by one.
	 */
	private int pageId=1;
	/**
	 * Stays true until the first successful refresh adds the header view; after that, refreshes
	 * reuse the existing header instead of adding a second one.
	 */
	boolean canAddHeader = true;
	/**
	 * Found in the header view by the first initBanner call and kept; the lifecycle methods touch
	 * its looping only once it exists.
	 */
	BannerView banner;
	/**
	 * Inflated once and reused, so every header update rewrites the same views.
	 */
	private View topBannerView;
	/**
	 * merchant_id of the newest shop shown in the header; gzAction compares against it to decide
	 * whether the header follow label must change.
	 */
	private String newMerchantId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// If the fragment was hidden when its state was saved, it is hidden again here so a
		// re-created fragment is not shown.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) { 
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		boolean isSupportHidden = isHidden(); 
		// Saved under the key that onCreate reads back.
		outState.putBoolean("isHidden", isSupportHidden); 
		super.onSaveInstanceState(outState); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.fragment_tabhost_spec2, null);
		View search = view.findViewById(R.id.searchbtn);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_bottom,
						R.anim.out_to_top);
			}
		});
		mxlistview = (XListView) view.findViewById(R.id.tabhost_spec2_xlistview);
		// Load-more stays off until the first successful refresh turns it on, so no page request
		// is made before a first page exists.
		mxlistview.setPullLoadEnable(false);
		mxlistview.setPullRefreshEnable(true);
		mxlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reqeustData(getActivity());
			}
			@Override
			public void onLoadMore() {
				reqeustDataPage();
			}
		});
		// On first creation recommendList is still null; the first successful refresh replaces
		// this adapter with one holding data and this fragment as follow listener.
		adapter = new TabSpec2Adapter(getActivity(), recommendList);
		mxlistview.setAdapter(adapter);
		initTitle(view);

		// The two flags pause image loading while the list is scrolled by touch but not during a
		// fling.
		mxlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,false));
		// The first page is requested each time the view is created.
		reqeustData(getActivity());

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Set true only when onHiddenChanged shows the fragment again; onResume restarts looping only
	 * in that case.
	 */
	boolean flag=false;
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			flag=false;
			if(banner!=null){
				banner.stopLooperImage();
			}
		}else{
			flag=true;
			if(banner!=null){
				banner.startLooperImage();
			}
		}
		
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onResume() {
		// Looping resumes here only if the banner exists and the tab was last shown through
		// onHiddenChanged; otherwise it is not restarted here.
		if(banner!=null&&flag){
			banner.startLooperImage();
		}
		super.onResume();
	}
	@Override
	public void onStop() {
		// Stopped on every stop, so the looper is not left running while the fragment is stopped.
		if(banner!=null){
			banner.stopLooperImage();
		}
		super.onStop();
	}

	/**
	 * 发送商品数据请求数据
	 */
	public void reqeustData(Activity activity) {
		// Sends userId and Globals.pageSize with a loading dialog; success, failure, removal and
		// error all end the pull-refresh animation.
		WebserviceUtil utils = WebserviceUtil.getInstance(activity);
		utils.setDialogEnable(true, activity);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		String userId = UserInfoUtils.getUserId(activity);
		hashmap.put("userId", userId);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/hotspot.shtml",
				"http://203.0.113.10/shop/customer/app/hotspot.shtml",
				hashmap, new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						mxlistview.stopRefresh();
						if (!success) {
							CustomerToast.showToast(getActivity(), "获取数据失败!");
						} else {
							
							// A successful refresh restarts paging, so the next load-more asks for
							// page 2.
							pageId=1;
							jsonObject = JSONArray.parseObject(strResponse);
							if(jsonObject!=null){
								recommendList = jsonObject.getJSONArray("recommendList");
								if(recommendList!=null){
									// First success: a new adapter with this fragment as listener,
									// the header added, then the adapter set and load-more
									// enabled; clearing canAddHeader stops later refreshes from
									// adding another header.
									if(canAddHeader){
										adapter=null;
										adapter = new TabSpec2Adapter(getActivity(),
												recommendList);
										adapter.setListener(TabFragmentSpec2.this);
										mxlistview.addHeaderView(updateBanner());
										canAddHeader = false;
										mxlistview.setAdapter(adapter);
										mxlistview.setPullLoadEnable(true);
									}else{
										// Later refreshes keep the header and adapter and only
										// feed them the new list and header data.
										adapter.update(recommendList);
										updateBanner();
									}
									mxlistview.stopRefresh();
									// The footer gets the number of items in this page.
									mxlistview.setFooterText(recommendList.size());
								}
							}
							
						}
					}
					@Override
					public void onRemoveListener() {
						mxlistview.stopRefresh();
					}
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						mxlistview.stopRefresh();
					}
				});
	}
	
	private View updateBanner() {
		// A missing array comes back null; initBanner checks each one before use.
		bannerUrls = jsonObject.getJSONArray("bannerList");
		merchantTopList = jsonObject.getJSONArray("merchantTopList");
		merchantNewList = jsonObject.getJSONArray("merchantNewList");
		// The header is inflated once; the returned view is added as header on the first load and
		// ignored on later calls.
		if (topBannerView==null) {
			topBannerView = View.inflate(getActivity(), R.layout.layout_tab2_top,null);
		} 
		initBanner(topBannerView);
		return topBannerView;
	}
	private void initBanner(View convertView) {// banner
		
		if(banner==null){
			banner = (BannerView) convertView
					.findViewById(R.id.tab2_bannerview);
		}
		
		// The banner spans the screen width at 0.37 of it in height; a 1080 px wide screen gives
		// 1080 × 0.37 = 399.6, cut to 399 px by the int cast.
		int width = UnitTools.getScreenWidth(getActivity());
		banner.getLayoutParams().width = width;
		banner.getLayoutParams().height = (int) ((double) width * 0.37);
		banner.requestLayout();
		
		TopHorizontalScrollView topScroll = (TopHorizontalScrollView) convertView
				.findViewById(R.id.tab2_top_container);
		ImageView tab2_icon = (ImageView)convertView.findViewById(R.id.tab2_icon);
		TextView top_topictxt = (TextView)convertView.findViewById(R.id.top_topictxt);
		// Kept in a field so the follow callbacks can relabel this button later.
		tab2_gz = (TextView)convertView.findViewById(R.id.tab2_gz);
		TextView tab2_name = (TextView)convertView.findViewById(R.id.tab2_name);
		LinearLayout pp = (LinearLayout)convertView.findViewById(R.id.pp);
		TextView tab2_business = (TextView)convertView.findViewById(R.id.tab2_business);
		TextView tab2_shop_summary = (TextView)convertView.findViewById(R.id.tab2_shop_summary);
		RelativeLayout hotRel = (RelativeLayout)convertView.findViewById(R.id.hotRel);
		RelativeLayout newRel = (RelativeLayout)convertView.findViewById(R.id.newRel);
		
		// The Hot and New rows open the same shop list activity, told apart only by the order
		// extra.
		hotRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				bd.putString("order", "Hot");
				HelpUtils.gotoActivity(getActivity(), DistributorActivity.class,bd);
			}
		});
		
		newRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				bd.putString("order", "New");
				HelpUtils.gotoActivity(getActivity(), DistributorActivity.class,bd);
			}
		});
		
		// Images are replaced only when the list has entries; an empty or missing list leaves the
		// banner as it was. Each URL is the server image base followed by the entry's wjlj path.
		if(bannerUrls != null && bannerUrls.size() >0){
			List<String> imgUrls = new ArrayList<String>();
			for (int i = 0; i < bannerUrls.size(); i++) {
				JSONObject json = bannerUrls.getJSONObject(i);
				imgUrls.add("http://203.0.113.10:8080/"+json.getString("wjlj"));
			}
			banner.setData(imgUrls, true);
		}
		
		// The top-shop strip is hidden when there is no entry to show.
		if( merchantTopList != null && merchantTopList.size()>0 ){
			topScroll.SetViews(merchantTopList);
			topScroll.setVisibility(View.VISIBLE);
		}else {
			topScroll.setVisibility(View.GONE);
		}
		
		if (merchantNewList != null && merchantNewList.size()!= 0) {
			// Only the first newest-shop entry is shown; it is final so the click handlers read
			// this same object later.
			final JSONObject obj = merchantNewList.getJSONObject(0);
			newMerchantId = obj.getString("merchant_id");
			if (obj != null ) {
				top_topictxt.setText("最新入驻 "+DateTimeUtil.getNowTimeIntervalStr(obj.getString("create_date")));
				String imgurl = obj.getString("manager_head");
				// A missing manager_head shows the default icon; otherwise the 100×100 variant
				// from GlobalUtil is loaded with the shared picture options.
				if(imgurl==null){
					tab2_icon.setImageResource(R.drawable.icon_default);
				}else{
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+GlobalUtil.getImgUrl100_100(imgurl),
							tab2_icon,Globals.picOptions);
				}
				
				tab2_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bd1 = new Bundle();
						bd1.putString("merchantId", obj.getString("merchant_id"));
						HelpUtils.gotoActivity(getActivity(), DistributorInfoActivity.class,bd1);
					}
				});
				
				tab2_name.setText(obj.getString("nickname"));
				tab2_shop_summary.setText(obj.getString("shop_summary"));
				// The brand row is hidden when brand_business is empty, and shown otherwise.
				if(StringUtils.isNotEmpty(obj.getString("brand_business"))){
					tab2_business.setText(obj.getString("brand_business"));
					pp.setVisibility(View.VISIBLE);
				}else {
					pp.setVisibility(View.GONE);
				}
				// ifgz 0 means not followed and shows +关注; any other value shows 已关注.
				if(obj.getInteger("ifgz") == 0){
					tab2_gz.setText("+关注");
				}else {
					tab2_gz.setText("已关注");
				}
				// The follow button toggles this header shop through GZAction with the same entry
				// object.
				tab2_gz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GZAction(obj);
					}
				});
			}
		}
	}

	private void GZAction(final JSONObject jsonObj) {
		// Not logged in: opens login and sends nothing.
		boolean islogin = UserInfoUtils.isLogin(getActivity());
		if (!islogin) {
			HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
			return;
		}
		
		WebserviceUtil utils = WebserviceUtil.getInstance(getActivity());
		utils.setDialogEnable(true, getActivity());

		String merchant_id = jsonObj.getString("merchant_id");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchantId", merchant_id);
		// gzFlag is the opposite of the current state: ifgz 0 sends 1 to follow, any other value
		// sends 0 to unfollow.
		params.put("gzFlag", jsonObj.getIntValue("ifgz") == 0 ? 1 : 0);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/praiseMerchant.shtml",
				"http://203.0.113.10/shop/customer/app/praiseMerchant.shtml", params,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onRemoveListener() {

					}
					@Override
					public void onResultResponese(String strResponse,
							boolean success) {
						if (success) {
							// The new state is derived from jsonObj the same way as the gzFlag
							// sent, so the local value matches the request.
							int flaggz = 0;
							if(jsonObj.getIntValue("ifgz") == 0){
								flaggz = 1;
							}else {
								flaggz = 0;
							}
							// Every recommended entry with the same merchant_id gets the new ifgz,
							// so duplicates stay consistent. The first new-merchant entry is
							// updated as well, whether or not recommendList is empty.
							if(recommendList != null && recommendList.size() >0){
								for (int i = 0; i < recommendList.size(); i++) {
									//根据店铺ID对推荐店铺的关注字段赋值
									if (jsonObj.getString("merchant_id").equals(
											recommendList.getJSONObject(i).getString("merchant_id"))) {
										recommendList.getJSONObject(i).put("ifgz", flaggz);
									}
									//根据店铺ID对新入驻店铺的关注字段赋值
									if( merchantNewList != null && merchantNewList.size() >0 && 
											jsonObj.getString("merchant_id").equals(
											merchantNewList.getJSONObject(0).getString("merchant_id"))){
											merchantNewList.getJSONObject(0).put("ifgz", flaggz);
									}
								}
							}
							if( merchantNewList != null && merchantNewList.size() >0 && 
									jsonObj.getString("merchant_id").equals(
									merchantNewList.getJSONObject(0).getString("merchant_id"))){
								merchantNewList.getJSONObject(0).put("ifgz", flaggz);
							}
							// The header label shows the new state, and the adapter refresh makes
							// list rows for the same shop match it.
							if(flaggz == 0){
								tab2_gz.setText("+关注");
							}else {
								tab2_gz.setText("已关注");
							}
							adapter.update(recommendList);
						} else {
							CustomerToast.showToast(getActivity(), "关注失败！");
						}
					}
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {

					}
				});
	}
	
	/**分页请求数据*/
	public void reqeustDataPage() {
		// Sends the same userId and pageSize as a refresh, plus the page to fetch.
		WebserviceUtil utils = WebserviceUtil.getInstance(getActivity());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		String userId = UserInfoUtils.getUserId(getActivity());
		hashmap.put("userId", userId);
		hashmap.put("pageSize", Globals.pageSize);
		// The next page is requested, so the first load-more sends pageId 2 after a refresh set it to 1.
		hashmap.put("pageId",pageId + 1);
		
		utils.sendQequest("http://203.0.113.10/shop/customer/app/hotspotpage.shtml",
				"http://203.0.113.10/shop/customer/app/hotspotpage.shtml",
				hashmap, new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,boolean success) {
						// Every outcome ends the load-more animation.
						mxlistview.stopLoadMore();
						if (success) { 
							JSONObject jsonObj = JSONObject.parseObject(strResponse);
							if (jsonObj != null) {
								// pageId rises only after a parsed response, so after a failed
								// load-more the next one asks for the same page again.
								pageId++;
								JSONArray  pageList = jsonObj.getJSONArray("recommendList");
								// New rows are appended to the shared list and the adapter gets
								// the whole list; updateBanner redraws the header from the last
								// first-page response, not from this page.
								recommendList.addAll(pageList);
								adapter.update(recommendList);
								updateBanner();
								// The footer gets this page's size, as a refresh does.
								mxlistview.setFooterText(pageList.size());
							}
						}
					}
					@Override
					public void onRemoveListener() {
						mxlistview.stopLoadMore();
					}
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						mxlistview.stopLoadMore();
					}
				});
	}
	 
	
	/**微店 关注*/
	@Override
	public void gzAction(JSONObject jsonObj) {
		// Makes no network request and only flips ifgz locally: an entry with ifgz 0 sets 1 on
		// every recommended row with its merchant_id and on the first newest-shop entry if its id
		// matches; any other value sets 0.
		int flaggz = 0;
		if(jsonObj.getIntValue("ifgz") == 0){
			flaggz = 1;
		}else {
			flaggz = 0;
		}
		if(recommendList != null && recommendList.size() >0){
			for (int i = 0; i < recommendList.size(); i++) {
				//根据店铺ID对推荐店铺的关注字段赋值
				if (jsonObj.getString("merchant_id").equals(
						recommendList.getJSONObject(i).getString("merchant_id"))) {
					recommendList.getJSONObject(i).put("ifgz", flaggz);
				}
				//根据店铺ID对新入驻店铺的关注字段赋值
				if( merchantNewList != null && merchantNewList.size() >0 && 
						jsonObj.getString("merchant_id").equals(
						merchantNewList.getJSONObject(0).getString("merchant_id"))){
						merchantNewList.getJSONObject(0).put("ifgz", flaggz);
				}
			}
		}
		//根据店铺ID对新入驻店铺的关注渲染
		if(jsonObj.getString("merchant_id").equals(newMerchantId)){
			if(flaggz == 0){
				tab2_gz.setText("+关注");
			}else {
		        tab2_gz.setText("已关注");
			}
		}
		// Refreshes the list rows from the edited entries.
		adapter.update(recommendList);
	}

	private void initTitle(View view) {
		ImageView textLeft = (ImageView) view.findViewById(R.id.titlebar_left);
		ImageView textRight = (ImageView) view
				.findViewById(R.id.titlebar_right);
		textLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started from the host activity, so its result goes to the
				// activity under MainActivity.SCAN_CODE, not to this fragment.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				getActivity().startActivityForResult(intent, MainActivity.SCAN_CODE);
			}
		});
		textRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart opens only when logged in; otherwise login opens instead.
				boolean islogin = UserInfoUtils.isLogin(getActivity());
				if (islogin) {
					HelpUtils.gotoActivity(getActivity(), ShoppingCartActivity.class);
				} else {
					HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
				}
			}
		});
	}
}
