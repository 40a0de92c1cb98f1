/*
 * Lists merchants sorted either "New" or "Hot", switched with two tabs, in a pull-to-refresh list
 * with paging. The whole merchantList is drawn inside a single list row whose GridView is filled
 * by DistributorAdapter. reqeustData replaces jsonObject and resets pageId to 1. reqeustDataPage
 * appends the next page to the same merchantList and pushes the combined array down to the
 * adapters. The current order string is shared by the requests, the tab colours and the grid
 * adapter.
 */
package com.elrenia.shop.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.tab2.DistributorAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class DistributorActivity extends BaseActivity {

	/**
	 * Sort key, "New" or "Hot"; the empty start value is replaced by the intent extra in onCreate.
	 */
	private String order = "";
	private TextView orderNew, orderHot;
	private XListView mxlistview;
	private MyListAdapter adapter;
	private JSONObject jsonObject;
	private int pageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distributor);

		orderNew = (TextView) findViewById(R.id.orderNew);
		orderHot = (TextView) findViewById(R.id.orderHot);
		mxlistview = (XListView) findViewById(R.id.mxlistview);

		// Load-more is enabled only after the first page has loaded and jsonObject is set.
		mxlistview.setPullLoadEnable(false);
		mxlistview.setPullRefreshEnable(true);
		mxlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reqeustData();
			}

			@Override
			public void onLoadMore() {
				reqeustDataPage();
			}
		});

		orderNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching the order reloads from page 1 and scrolls back to the top.
				order = "New";
				changeView();
				reqeustData();
				mxlistview.smoothScrollToPosition(0);
			}
		});

		orderHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				order = "Hot";
				changeView();
				reqeustData();
				mxlistview.smoothScrollToPosition(0);
			}
		});

		// changeView calls order.equals, so this intent extra must be present; it is read before
		// highlighting a tab and loading.
		order = getIntent().getStringExtra("order");
		changeView();
		reqeustData();
	}

	/**
	 * Colours the active tab red and the other dark gray; any other order value leaves both
	 * colours unchanged.
	 */
	private void changeView() {
		if (order.equals("New")) {
			orderNew.setTextColor(getResources().getColor(R.color.red));
			orderHot.setTextColor(getResources().getColor(R.color.darkgray));
		} else if (order.equals("Hot")) {
			orderHot.setTextColor(getResources().getColor(R.color.red));
			orderNew.setTextColor(getResources().getColor(R.color.darkgray));
		}
	}

	public void reqeustData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("order", order);
		hashmap.put("pageSize", Globals.pageSize);

		String url = "http://203.0.113.10/shop/customer/app/hotspotMore.shtml";
		utils.sendQequest(url, "", hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// A full reload restarts paging, so the next load-more requests page 2.
				pageId = 1;

				jsonObject = JSONArray.parseObject(strResponse);
				// The outer adapter is built once and later only handed the new array.
				if (adapter == null) {
					adapter = new MyListAdapter(DistributorActivity.this, jsonObject.getJSONArray("merchantList"));
					mxlistview.setAdapter(adapter);
				} else {
					adapter.update(jsonObject.getJSONArray("merchantList"));
				}

				mxlistview.stopRefresh();
				mxlistview.setPullLoadEnable(true);
				mxlistview.setFooterText(jsonObject.getJSONArray("merchantList").size());
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				mxlistview.stopRefresh();
			}

			@Override
			public void onRemoveListener() {
				mxlistview.stopRefresh();
			}
		});
	}

	public void reqeustDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("order", order);
		hashmap.put("pageSize", Globals.pageSize);
		// The pre-increment asks for the next page; the error callback decrements it so a retry
		// repeats that page.
		hashmap.put("pageId", ++pageId);

		String url = "http://203.0.113.10/shop/customer/app/hotspotMore.shtml";
		utils.sendQequest(url, url, hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				JSONObject jsonObj = JSONObject.parseObject(strResponse);
				// Merges the new page into the cached list, then passes the whole combined array
				// to the adapter.
				jsonObject.getJSONArray("merchantList").addAll(jsonObj.getJSONArray("merchantList"));
				adapter.update(jsonObject.getJSONArray("merchantList"));

				mxlistview.stopLoadMore();
				// The footer gets the size of this page alone.
				mxlistview.setFooterText(jsonObj.getJSONArray("merchantList").size());
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				pageId--;
				mxlistview.stopLoadMore();
			}

			@Override
			public void onRemoveListener() {
				mxlistview.stopLoadMore();
			}
		});
	}

	/**
	 * Outer adapter with one row hosting a GridView of all merchants; a single DistributorAdapter
	 * is kept across getView calls.
	 */
	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		JSONArray jsonAry;
		DistributorAdapter adapter;

		public MyListAdapter(Context mContext, JSONArray jsonAry) {
			this.mContext = mContext;
			this.jsonAry = jsonAry;
		}

		public void update(JSONArray jsonAry) {
			this.jsonAry = jsonAry;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			// One row once data exists, none before the first response.
			if (jsonAry == null)
				return 0;
			else
				return 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_goodstype_list, position);
			final GridView gridview = (GridView) holder.getView(R.id.goodstype_grid);
			// The grid adapter is created on the first getView and afterwards refreshed with the
			// current array and order, so a tab switch redraws the grid without replacing its
			// adapter.
			if (adapter == null) {
				adapter = new DistributorAdapter(mContext, jsonAry, order);
				gridview.setAdapter(adapter);
			} else {
				adapter.update(jsonAry, order);
			}
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Bundle bd = new Bundle();
					// The grid adapter's item for the tapped cell, turned into a string, is passed
					// as merchantId to DistributorInfoActivity.
					bd.putString("merchantId", adapter.getItem(arg2).toString());
					HelpUtils.gotoActivity(mContext, DistributorInfoActivity.class, bd);
				}
			});
			return holder.getConvertView();
		}
	}
}
