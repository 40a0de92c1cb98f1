/*
 * Shows merchant discounts from getMercharntDiscounts.shtml as one list row holding a grid, sorted
 * by the order key picked in a radio group. requestData fetches the first page and replaces the
 * shared rows array. requestDataPage runs on the list's load-more callback, fetches the next page
 * and appends to that same array. A successful first-page load resets pageId to 1 and enables
 * load-more, which starts disabled so paging never runs before the array and adapter exist.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.juyou.JUYOUfqAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class JUYOUfqActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private XListView mxlistview;
	private int pageId = 1;
	private String orderkey = "praiseCount_desc";
	private MyListAdapter adapter;
	/**
	 * Rows behind the grid: each first-page load replaces the array, each later page is appended
	 * to it, and MyListAdapter reads it when it builds the grid.
	 */
	private JSONArray mercharntDiscounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juyou_fq_list);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The default button is checked before the listener is attached, so no request fires here;
		// the call at the end of onCreate does the first load.
		radioGroup.check(R.id.praiseCount_desc);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.praiseCount_desc:
							orderkey = "praiseCount_desc";
							requestData(true);
							break;
						case R.id.salesCount_desc:
							orderkey = "salesCount_desc";
							requestData(true);
							break;
						}
					}
				});

		mxlistview = (XListView) findViewById(R.id.mxlistview);
		mxlistview.setPullRefreshEnable(true);
		// Load-more is switched on in requestData's success callback, once mercharntDiscounts and
		// adapter have been set.
		mxlistview.setPullLoadEnable(false);
		mxlistview.setXListViewListener(new XListView.IXListViewListener() {


			@Override
			public void onRefresh() {
				requestData(false);
			}

			@Override
			public void onLoadMore() {
				requestDataPage();
			}

		});
		requestData(false);

	}

	/**
	 * Loads page one without sending a pageId. The flag goes to setDialogEnable: sort changes pass
	 * true, while the first load and pull-to-refresh pass false.
	 */
	public void requestData(boolean flag) {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(flag, this);
		HashMap<String, Object> defaluParams = new HashMap<>();
		defaluParams.put("orderkey", orderkey);
		utils.setDefaluParams(defaluParams);
		HashMap<String, Object> hashmap = new HashMap<>();
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getMercharntDiscounts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						pageId = 1;
						JSONObject jsonObj = JSONObject.parseObject(strResponse);
						mercharntDiscounts = jsonObj.getJSONArray("rows");
						if (adapter == null) {
							adapter = new MyListAdapter();
							mxlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						mxlistview.setPullLoadEnable(true);
						mxlistview.stopRefresh();
						mxlistview.setFooterText(mercharntDiscounts.size());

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

	public void requestDataPage() {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		HashMap<String, Object> defaluParams = new HashMap<>();
		defaluParams.put("orderkey", orderkey);
		utils.setDefaluParams(defaluParams);
		HashMap<String, Object> hashmap = new HashMap<>();
		hashmap.put("pageSize", Globals.pageSize);
		// Pre-increment: after a refresh pageId is 1, so this asks for page 2 and leaves pageId at
		// 2 before any answer arrives.
		hashmap.put("pageId", ++pageId);
		final int requestedPage = pageId;
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getMercharntDiscounts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						JSONObject jsonObj = JSONObject.parseObject(strResponse);

						mercharntDiscounts.addAll(jsonObj.getJSONArray("rows"));
						adapter.notifyDataSetChanged();
						mxlistview.stopLoadMore();
						mxlistview.setFooterText(jsonObj.getJSONArray("rows")
								.size());
					}

					@Override
					public void onRemoveListener() {
						mxlistview.stopLoadMore();

					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						// Undoes the increment only while pageId still holds the page this call
						// asked for. For example, if page 2 fails with pageId still 2, it returns
						// to 1 and the next load-more asks for page 2 again. If a refresh has
						// reset pageId to 1 in the meantime, it is left alone.
						if (pageId == requestedPage) {
							pageId--;
						}
						mxlistview.stopLoadMore();

					}
				});
	}

	// A single row holding a grid with all loaded items
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(JUYOUfqActivity.this,
					convertView, parent, R.layout.view_gridview_3, position);
			ForListGridView gridView = (ForListGridView) holder.getView(R.id.gridView);
			// A new grid adapter is built on every getView over whatever array the field holds
			// now. After a refresh replaces the array and notifies the list, the grid therefore
			// shows the new rows.
			JUYOUfqAdapter zkAdapter = new JUYOUfqAdapter(
					JUYOUfqActivity.this, mercharntDiscounts);
			gridView.setAdapter(zkAdapter);
			return holder.getConvertView();
		}
	}
}
