/*
 * Lists full-cut products from getFullcutProducts.shtml as one list row holding a grid, ordered by
 * praise count or sales count through a radio group. requestData fetches the first page and
 * replaces fullcutrow. requestDataPage is triggered by load-more, fetches the page after pageId
 * and appends to the same array. A successful first-page load resets pageId to 1 and enables
 * load-more, which starts disabled so paging cannot run before the array and adapter exist.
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
import com.elrenia.shop.adapter.shop.juyou.JUYOUmjAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class JUYOUmjActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private XListView mxlistview;
	private int pageId = 1;
	private String orderkey = "praiseCount_desc";
	private MyListAdapter adapter;
	/**
	 * Rows behind the grid: replaced by each first-page load, appended to by each later page, and
	 * read by MyListAdapter when the grid is built.
	 */
	private JSONArray fullcutrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juyou_mj_list);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Checked before the listener is attached, so this does not trigger a request; the first
		// load comes from the call at the end of onCreate.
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
		// Turned on only in requestData's success callback, after fullcutrow and adapter are set.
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
	 * Fetches page one with no pageId parameter. The flag is passed to setDialogEnable: true from
	 * the radio group, false from the first load and from pull-to-refresh.
	 */
	public void requestData(boolean flag) {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(flag, this);
		HashMap<String, Object> defaluParams = new HashMap<>();
		defaluParams.put("orderkey", orderkey);
		utils.setDefaluParams(defaluParams);
		HashMap<String, Object> hashmap = new HashMap<>();
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getFullcutProducts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						// Page one has just been loaded, so numbering restarts here and the next
						// load-more asks for page 2.
						pageId = 1;
						JSONObject jsonObj = JSONObject.parseObject(strResponse);
						fullcutrow = jsonObj.getJSONArray("rows");
						if (adapter == null) {
							adapter = new MyListAdapter();
							mxlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						mxlistview.setPullLoadEnable(true);
						mxlistview.stopRefresh();
						mxlistview.setFooterText(fullcutrow.size());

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
		// Pre-increment: pageId already holds the page being requested before the response comes
		// back, for example 1 becomes 2.
		hashmap.put("pageId", ++pageId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getFullcutProducts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						JSONObject jsonObj = JSONObject.parseObject(strResponse);
						// The new page is appended to the existing rows; the footer below gets
						// only this page's row count, not the total.
						fullcutrow.addAll(jsonObj.getJSONArray("rows"));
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
						// Rolls back the increment made when the request was sent, so the failed
						// page is requested again. For example, if page 3 fails, pageId drops to 2
						// and the next load-more asks for page 3.
						pageId--;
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
			ViewHolder holder = ViewHolder.get(JUYOUmjActivity.this,
					convertView, parent, R.layout.view_gridview_3, position);
			ForListGridView gridView = (ForListGridView) holder.getView(R.id.gridView);
			// A fresh grid adapter is made on every getView over the current fullcutrow. After a
			// refresh swaps the array and the list is notified, the grid picks up the new rows.
			JUYOUmjAdapter zkAdapter = new JUYOUmjAdapter(
					JUYOUmjActivity.this, fullcutrow);
			gridView.setAdapter(zkAdapter);
			return holder.getConvertView();
		}
	}
}
