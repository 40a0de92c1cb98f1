/*
 * Shows a pull-to-refresh list of rows fetched from the help-center endpoint, one page at a time.
 * onCreate wires the XListView's refresh and load-more gestures to reqeustData and
 * reqeustDataPage, then loads the first page. reqeustData replaces the rows and resets paging, and
 * reqeustDataPage appends the next page to the same array. The two share jsonArr, adapter and
 * pageId, so a load-more only runs after a first page has arrived.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab1.TopShopAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class TopShopActivity extends BaseActivity{

	/**
	 * Stays null until the first successful load, and reqeustDataPage uses that null as its signal
	 * that there is nothing to extend yet.
	 */
	TopShopAdapter adapter;
	XListView mXlistView;
	/**
	 * Holds every row loaded so far: refresh replaces it with the first page, and load-more
	 * appends to it in place.
	 */
	private JSONArray jsonArr;
	/**
	 * Number of the last page loaded; the first-page request sends no pageId, and success sets
	 * this to 1.
	 */
	private int pageId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topshop);
		mXlistView = (XListView) findViewById(R.id.topshop_listview);
		mXlistView.setPullLoadEnable(true);
		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				reqeustData();
			}

			@Override
			public void onLoadMore() {
				reqeustDataPage();
			}
		});
		
		// The initial load goes through the same path as a pull-to-refresh.
		reqeustData();
	}
	
	public void reqeustData(){
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		final String url = "http://203.0.113.10/shop/customer/app/helpcenter.shtml";
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("sslx", 0);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// Reset before parsing so the next load-more asks for page 2 whatever was paged
				// before.
				pageId = 1;
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				jsonArr = jsonObject.getJSONArray("list");
				if(adapter == null){
					adapter = new TopShopAdapter(TopShopActivity.this, jsonArr);
					mXlistView.setAdapter(adapter);
					mXlistView.setPullLoadEnable(true);
				}else{
					adapter.update(jsonArr);
				}
				
				mXlistView.stopRefresh();
				// The footer receives the total row count, which after a refresh is just the first
				// page.
				mXlistView.setFooterText(jsonArr.size());
			}
			
			@Override
			public void onRemoveListener() {
				mXlistView.stopRefresh();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mXlistView.stopRefresh();
			}
		});
	}
	
	public void reqeustDataPage(){
		// Without a first page jsonArr is still null and could not be appended to, so the
		// load-more spinner is simply stopped.
		if(adapter == null){
			mXlistView.stopLoadMore();
			return;
		}
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		final String url = "http://203.0.113.10/shop/customer/app/helpcenter.shtml";
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("sslx", 0);
		// Incremented before sending: with pageId 1 the request asks for page 2, and the error
		// path below rolls it back.
		hashmap.put("pageId", ++pageId);
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				// Appends the new page to the rows already shown, then pushes the whole array to
				// the adapter.
				jsonArr.addAll(jsonObject.getJSONArray("list"));
				adapter.update(jsonArr);
				mXlistView.stopLoadMore();
				mXlistView.setFooterText(jsonArr.size());
			}
			
			@Override
			public void onRemoveListener() {
				mXlistView.stopLoadMore();
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				// Undoes the increment so the next load-more retries the same page.
				pageId--;
				mXlistView.stopLoadMore();
			}
		});
	}
}
