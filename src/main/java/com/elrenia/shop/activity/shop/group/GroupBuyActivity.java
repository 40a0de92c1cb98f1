/*
 * Shows the group-buy home screen: a pull-to-refresh list whose header holds an image banner and
 * three entry buttons that open other group-buy screens. onCreate builds the header and list, then
 * calls requestData, which each pull-down refresh also calls. Each successful response fills the
 * banner through initTitle and the list through a single adapter, created on the first success and
 * updated afterwards. The banner's image loop starts in onResume and stops in onStop.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.group.GroupListAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.BannerView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 团购页面
 */
public class GroupBuyActivity extends BaseActivity implements View.OnClickListener{


	private int pageId=1;
	private XListView mXlist;
	private View topView;
	private BannerView bannerView;
	private GroupListAdapter adapter;
	private int time=0;
	/**
	 * Holds the latest "activityList" array; each refresh replaces it instead of appending to it.
	 */
	private JSONArray grouponList;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy);
		//获取xlistView 控件
		mXlist=(XListView) findViewById(R.id.group_xlistview);
		mXlist.setPullRefreshEnable(true);
		mXlist.setPullLoadEnable(false);
		//获取通栏目的控件
		topView = View.inflate(getApplicationContext(), R.layout.adapter_groupbuy_top, null);
		bannerView=(BannerView) topView.findViewById(R.id.groupbuy_bannerview);
		for (int id : new int[] { R.id.groupbuy_xsq, R.id.groupbuy_mrt, R.id.groupbuy_czt }) {
			topView.findViewById(id).setOnClickListener(this);
		}
		// The header is added before any adapter is set, so it sits above the list rows.
		mXlist.addHeaderView(topView);
		
		mXlist.setPullLoadEnable(true);
		mXlist.setPullLoadEnable(false);
		// A pull-down refresh reruns the same first-batch request that onCreate makes.
		mXlist.setXListViewListener(new XListView.IXListViewListener() {
			
			public void onRefresh() {
				requestData();
			}
			
			public void onLoadMore() {
				
			}
		});
		requestData();
	}
	/**
	 * Builds one full image URL per banner entry by prefixing a fixed host to that entry's "wjlj"
	 * path, then hands the whole list to the banner at once; a null array leaves the banner
	 * unchanged.
	 */
	private void initTitle(JSONArray array) {
		if(array!=null){
			List<String> imgUrls=new ArrayList<String>();
			for (int i = 0; i < array.size(); i++) {
				imgUrls.add("http://203.0.113.10:8080/"+array.getJSONObject(i).getString("wjlj"));
			}
			bannerView.setData(imgUrls,true);
		}else{
			return;
		}
	}
	/**
	 * 查询列表
	 */
	private void requestData() {
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap=new HashMap<String, Object>();
		// The request is unpaged ("page" is false) and sizes the batch with the shared
		// Globals.pageSize.
		hashmap.put("page", false);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/grouponIndex.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {
				// The refresh indicator is stopped in every callback, so it ends whether the call
				// succeeds, fails or has its listener removed.
				mXlist.stopRefresh();
				if(isSuccess){
					JSONObject jsonObject=JSONArray.parseObject(strResponse);
					grouponList=jsonObject.getJSONArray("activityList");
					JSONArray bannerAry=jsonObject.getJSONArray("bannerList");
					initTitle(bannerAry);
					// The adapter is created once; later responses only pass it the new array.
					if(adapter==null){
						adapter=new GroupListAdapter(GroupBuyActivity.this,grouponList);
						mXlist.setAdapter(adapter);
					}else{
						adapter.update(grouponList);
					}
				}
			}
			
			@Override
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {
				mXlist.stopRefresh();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// Each header button id maps to one screen through HelpUtils.gotoActivity; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.groupbuy_xsq://限时抢
			HelpUtils.gotoActivity(this, GroupSuperValueActivity.class);
			break;
		case R.id.groupbuy_mrt://每日推荐
			HelpUtils.gotoActivity(this, GroupEverydayActivity.class);
			break;
		case R.id.groupbuy_czt://超值推荐
			HelpUtils.gotoActivity(this, GroupTimeLimitActivity.class);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Looping starts each time the screen comes to the front and is stopped in onStop, so the
		// banner does not cycle while it is hidden.
		if(bannerView!=null){
			bannerView.startLooperImage();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(bannerView!=null){
			bannerView.stopLooperImage();
		}
	}
	
}
