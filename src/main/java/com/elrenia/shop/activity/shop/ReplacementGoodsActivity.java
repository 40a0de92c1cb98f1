/*
 * Shows a pull-to-refresh, page-by-page list of replacement items. With an "activityId" extra it
 * lists that activity's items. Without one it lists the logged-in user's own items and marks the
 * adapter with setIsmy(true). requestData loads the first page and resets paging, and
 * requestDataPage appends the next page to goodsList. Both share pageId, goodsList and adapter.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.ReplacementGoodsAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.xlist.XListView;
import com.elrenia.shop.view.xlist.XListView.IXListViewListener;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ReplacementGoodsActivity extends BaseActivity {

	private ReplacementGoodsAdapter adapter;
	private JSONArray goodsList;
	private String activityId;
	/**
	 * Number of the last page loaded. A refresh resets it to 1, and each load-more response adds
	 * one.
	 */
	private int pageId=1;
	private TextView title_chattxt;
	private XListView mXlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement);
		
		activityId=this.getIntent().getStringExtra("activityId");
		title_chattxt= (TextView) this.findViewById(R.id.title_chattxt);
		if(StringUtils.isNotEmpty(activityId)){
			title_chattxt.setText("置换物品");
		}else{
			title_chattxt.setText("我的置换物品");
		}
		
		mXlist= (XListView)this.findViewById(R.id.xlistview);
		mXlist.setPullRefreshEnable(true);
		// Load-more stays off until the first list response arrives, so requestDataPage never runs
		// before goodsList and adapter exist.
		mXlist.setPullLoadEnable(false);
		mXlist.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData();
			}
			@Override
			public void onLoadMore() {
				requestDataPage();
			}
		});
		requestData();
	}
	
	public void requestData() {
		
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		
		//区分是我的还是商家的
		if(StringUtils.isNotEmpty(activityId)){
			hashmap.put("activityId", activityId);
		}else{
			hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		}
		hashmap.put("pageSize", Globals.pageSize);
		
		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementItem/list.shtml", "", hashmap, new ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {

				goodsList=JSONArray.parseArray(strResponse);
				pageId=1;
				if (adapter == null) {
					adapter = new ReplacementGoodsAdapter(ReplacementGoodsActivity.this,goodsList);
					mXlist.setAdapter(adapter);
					// The adapter is flagged for the user's own items only once, when it is
					// created.
					if(StringUtils.isEmpty(activityId)){
						adapter.setIsmy(true);
					}
				} else {
					adapter.update(goodsList);
				}
				mXlist.stopRefresh();
				mXlist.setPullLoadEnable(true);
				mXlist.setFooterText(goodsList.size());
				
			}
			@Override
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}
			@Override
			public void onErrorResponese(ErrorCode error) {
				mXlist.stopRefresh();
			}
		});
	}
	
	public void requestDataPage() {
		
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		
		//区分是我的还是商家的
		if(StringUtils.isNotEmpty(activityId)){
			hashmap.put("activityId", activityId);
		}else{
			hashmap.put("userId", UserInfoUtils.getUserId(getApplicationContext()));
		}
		// Asks for the page after the last one loaded. After a refresh pageId is 1, so the first
		// load-more requests page 2, and its response sets pageId to 2.
		hashmap.put("pageId", pageId + 1);
		hashmap.put("pageSize", Globals.pageSize);
		
		
		utils.sendQequest("http://203.0.113.10/shop/customer/app/replacementItem/list.shtml", "", hashmap, new ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {

				JSONArray jsonArr=JSONArray.parseArray(strResponse);
				pageId++;
				// New rows are appended to the shared goodsList, and the whole list is handed to
				// the adapter again. The footer gets only this page's count.
				goodsList.addAll(jsonArr);
				adapter.update(goodsList);
				mXlist.stopLoadMore();
				mXlist.setFooterText(jsonArr.size());
			}
			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}
			@Override
			public void onErrorResponese(ErrorCode error) {
				mXlist.stopLoadMore();
			}
		});
	}
}
