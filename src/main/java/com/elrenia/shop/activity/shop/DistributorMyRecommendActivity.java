/*
 * Shows the distributor's own recommendations in a pull-to-refresh list. requestData loads the
 * first page at start and on each refresh, resets pageId to 1 and replaces recommendList.
 * requestDataPage fetches the next page and appends it to that same array before passing it to the
 * adapter. Both read the items from the "recommendList" field of a JSON object response.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab2.DistributorRecommendAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class DistributorMyRecommendActivity extends BaseActivity {

	private XListView mXlist;
	private TextView title_chattxt;

	private DistributorRecommendAdapter adapter;

	private JSONArray recommendList;
	/**
	 * Last page loaded; requestDataPage raises it before sending and lowers it again if that page
	 * fails.
	 */
	private int pageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy);

		title_chattxt = (TextView) findViewById(R.id.title_chattxt);
		title_chattxt.setText("我的分销信息");

		mXlist = (XListView) findViewById(R.id.group_xlistview);
		mXlist.setXListViewListener(new XListView.IXListViewListener() {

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
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/myRecommend.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// A failed reload keeps the current list and pageId.
				if (!success) {
					mXlist.stopRefresh();
					return;
				}
				pageId = 1;
				JSONObject jsonObject = JSONArray.parseObject(strResponse);
				recommendList = jsonObject.getJSONArray("recommendList");
				// The adapter is created on the first successful load; later loads pass the new
				// array to update.
				if (adapter == null) {
					adapter = new DistributorRecommendAdapter(DistributorMyRecommendActivity.this, recommendList);
					mXlist.setAdapter(adapter);
				} else {
					adapter.update(recommendList);
				}
				mXlist.stopRefresh();
				// Load-more becomes available only after the first page.
				mXlist.setPullLoadEnable(true);
			}

			@Override
			public void onRemoveListener() {
				mXlist.stopRefresh();
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mXlist.stopRefresh();
			}
		});
	}

	public void requestDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("pageSize", Globals.pageSize);
		// After the first page, this raises pageId from 1 to 2 for the request.
		hashmap.put("pageId", ++pageId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/myRecommend.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (!success) {
					// Both failure paths decrement, so a later load-more asks for the same page
					// again.
					pageId--;
					mXlist.stopLoadMore();
					return;
				}
				JSONArray jsonArr = JSONArray.parseObject(strResponse).getJSONArray("recommendList");
				recommendList.addAll(jsonArr);
				adapter.update(recommendList);
				mXlist.stopLoadMore();
			}

			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				pageId--;
				mXlist.stopLoadMore();
			}
		});
	}
}
