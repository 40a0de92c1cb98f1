/*
 * Lists discounted products from getDiscountProducts.shtml as one list row holding a grid, ordered
 * by creation date, clicks, sales or price. Three radio buttons set a descending order key
 * directly. The price button cycles between ascending and descending price and updates its own
 * icon. Every change reloads page one through requestData. requestDataPage appends later pages to
 * the shared discountProduct array, and pageId advances only when such a page arrives. Load-more
 * starts disabled and is enabled by the first successful load, so paging always finds the array
 * and adapter in place.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.juyou.JUYOUzkAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class JUYOUzkActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private XListView mxlistview;
	/**
	 * The three sort buttons are kept so a price click can uncheck whichever one the current order
	 * key belongs to. price is kept so its check and icon can be reset.
	 */
	private RadioButton createDate_desc, clickCount_desc, salesCount_desc, price;
	private int pageId = 1;
	private String orderkey = "createDate_desc";
	private MyListAdapter adapter;
	private JSONArray discountProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juyou_zk_list);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		createDate_desc = (RadioButton) findViewById(R.id.createDate_desc);
		clickCount_desc = (RadioButton) findViewById(R.id.clickCount_desc);
		salesCount_desc = (RadioButton) findViewById(R.id.salesCount_desc);
		price = (RadioButton) findViewById(R.id.price);
		// Checked before the listener is attached, so no request fires here; the call at the end
		// of onCreate does the first load.
		radioGroup.check(R.id.createDate_desc);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The report of a button being unchecked is ignored. Otherwise
						// the price button is unchecked and its icon reset to the default before
						// the chosen order is requested.
						if (((RadioButton) group.findViewById(checkedId)).isChecked()) {
							price.setChecked(false);
							price.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.shop_sort_def), null);
							switch (checkedId) {
							case R.id.salesCount_desc:
								orderkey = "salesCount_desc";
								requestData(true);
								break;
							case R.id.createDate_desc:
								orderkey = "createDate_desc";
								requestData(true);
								break;
							case R.id.clickCount_desc:
								orderkey = "clickCount_desc";
								requestData(true);
								break;
							}
						}
					}
				});
		
		// The price button toggles between ascending and descending price order
		price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// From any non-price order, the first click always picks ascending price and
				// unchecks the button of the order being left. For example, createDate_desc
				// becomes price_asc and createDate_desc is unchecked.
				if(orderkey.equals("createDate_desc")){
					orderkey = "price_asc";
					price.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.shop_sort_asc), null);
					createDate_desc.setChecked(false);
				}else if(orderkey.equals("clickCount_desc")){
					orderkey = "price_asc";
					price.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.shop_sort_asc), null);
					clickCount_desc.setChecked(false);
				}else if(orderkey.equals("salesCount_desc")){
					orderkey = "price_asc";
					price.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.shop_sort_asc), null);
					salesCount_desc.setChecked(false);
				}else if(orderkey.equals("price_asc")){
					// Once a price order is active, each click flips the direction: price_asc
					// becomes price_desc and back again, with the icon switched to match.
					orderkey = "price_desc";
					price.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.shop_sort_desc), null);
				} else if(orderkey.equals("price_desc")){
					orderkey = "price_asc";
					price.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.shop_sort_asc), null);
				}

				
				// Runs after every price click, including one that only flips the direction, and
				// passes true just as the radio buttons do.
				requestData(true);
			}
		});

		mxlistview = (XListView) findViewById(R.id.mxlistview);
		mxlistview.setPullRefreshEnable(true);
		// Enabled in requestData's success callback, after discountProduct and adapter are set.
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
	 * Loads page one without a pageId. The flag goes to setDialogEnable: true for sort changes,
	 * false for the first load and for pull-to-refresh.
	 */
	public void requestData(boolean flag) {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(flag, this);
		HashMap<String, Object> defaluParams = new HashMap<>();
		defaluParams.put("orderkey", orderkey);
		// The order key travels as a default parameter on the shared WebserviceUtil instance, so
		// it is set again before every request.
		utils.setDefaluParams(defaluParams);
		HashMap<String, Object> hashmap = new HashMap<>();
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getDiscountProducts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						// A fresh first page restarts the numbering, so the next load-more asks
						// for page 2.
						pageId = 1;
						JSONObject jsonObj = JSONObject.parseObject(strResponse);
						discountProduct = jsonObj.getJSONArray("rows");
						if (adapter == null) {
							adapter = new MyListAdapter();
							mxlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						mxlistview.setPullLoadEnable(true);
						mxlistview.stopRefresh();
						mxlistview.setFooterText(discountProduct.size());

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
		// Asks for the page after pageId without changing it; for example, pageId 1 requests page
		// 2.
		hashmap.put("pageId", pageId + 1);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/getDiscountProducts.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

					@Override
					public void onResultResponese(String strResponse, boolean success) {
						JSONObject jsonObj = JSONObject.parseObject(strResponse);

						// pageId moves only on success. A failed page leaves it unchanged, and the
						// next load-more asks for that same page again.
						pageId++;
						discountProduct
								.addAll(jsonObj.getJSONArray("rows"));
						adapter.notifyDataSetChanged();
						mxlistview.stopLoadMore();
						// Footer text gets only this page's row count, not the total held in
						// discountProduct.
						mxlistview.setFooterText(jsonObj.getJSONArray("rows")
								.size());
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
			ViewHolder holder = ViewHolder.get(JUYOUzkActivity.this,
					convertView, parent, R.layout.view_gridview_3, position);
			ForListGridView gridView = (ForListGridView) holder.getView(R.id.gridView);
			// A new grid adapter is built on every getView over whatever array discountProduct
			// holds now. After a refresh replaces the field and notifies the list, the grid shows
			// the new rows.
			JUYOUzkAdapter zkAdapter = new JUYOUzkAdapter(
					JUYOUzkActivity.this, discountProduct);
			gridView.setAdapter(zkAdapter);
			return holder.getConvertView();
		}
	}
}
