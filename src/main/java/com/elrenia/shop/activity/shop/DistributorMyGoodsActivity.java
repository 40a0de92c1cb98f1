/*
 * Lets a distributor browse their goods in a pull-to-refresh list. When opened with the "isPub"
 * extra, it lets them pick up to nine goods for a recommendation. The first page comes from the
 * favorite request, and refresh and load-more go to the myGoods request. The adapter reports ticks
 * through checked and unChecked, which keep goodsCount, checkedList and the comma-joined productId
 * string in step and pass the string back to the adapter. The 完成 button returns checkedList to the
 * caller as JSON with result code 101.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.DistributorMyGoodsAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

public class DistributorMyGoodsActivity extends BaseActivity
		implements DistributorMyGoodsAdapter.MyCheckedChangeListener {

	private XListView mXlist;
	private TextView title_chattxt;
	private TextView complate;

	private DistributorMyGoodsAdapter adapter;

	/**
	 * Read from the launching intent; the preselected list, the counter button and the result path
	 * are set up only when it is true.
	 */
	private boolean isPub = false; // 判断是否是分销哥 选择商品
	/**
	 * Tracks checkedList.size() and is held at 9 at most by checked.
	 */
	private int goodsCount = 0;// 编辑状态选择的商品数目

	private JSONArray goodsList;
	private JSONArray checkedList = new JSONArray();

	/**
	 * Each id is prefixed with a comma, so ids 5 and 7 give ",5,7"; the adapter receives this
	 * string to mark ticked rows.
	 */
	private StringBuffer productId = new StringBuffer();
	/**
	 * Last page loaded: set to 1 by the first load, raised before each load-more and lowered again
	 * on error.
	 */
	private int pageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy);

		title_chattxt = (TextView) findViewById(R.id.title_chattxt);
		title_chattxt.setText("我的分销商品");
		complate = (TextView) findViewById(R.id.complate);
		isPub = getIntent().getBooleanExtra("isPub", false);

		if (isPub) {
			// The caller's current selection, whose ids are read from the "prdouctid" key.
			checkedList = JSONArray.parseArray(getIntent().getStringExtra("productList"));
			for (int i = 0; i < checkedList.size(); i++) {
				productId.append("," + checkedList.getJSONObject(i).getString("prdouctid"));
			}
			goodsCount = checkedList.size();
			complate.setVisibility(View.VISIBLE);
			complate.setText("完成(" + goodsCount + "/9)");
			complate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Result code 101 is what the publishing screen checks for, together with its
					// request code 1.
					intent.putExtra("checkedList", checkedList.toJSONString());
					setResult(101, intent);
					finish();
				}
			});
		}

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
		// The initial load uses the favorite request rather than myGoods and shows its dialog on
		// this activity.
		requestProduct();
	}

	private void requestProduct() {
		WebserviceUtil utils = WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("pageSize", Globals.pageSize);
		utils.setMsgFlag(true);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/favorite.shtml",
				"http://203.0.113.10/shop/customer/app/favorite.shtml", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (success) {
					// A full reload restarts paging, so the next load-more asks for page 2.
					pageId = 1;
					// The response body is parsed here as a bare JSON array.
					goodsList = JSONObject.parseArray(strResponse);
					// The adapter is built once with the pick mode, the current id string and this
					// activity as listener; later reloads only hand it the new array.
					if (adapter == null) {
						adapter = new DistributorMyGoodsAdapter(DistributorMyGoodsActivity.this, goodsList);
						adapter.setPub(isPub);
						adapter.setProductId(productId.toString());
						adapter.setListener(DistributorMyGoodsActivity.this);
						mXlist.setAdapter(adapter);
					} else {
						adapter.update(goodsList);
					}
					mXlist.stopRefresh();
					// Load-more is switched on only after a first page has arrived.
					mXlist.setPullLoadEnable(true);
				}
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

	/**
	 * Refresh request: sends only pageSize, with no pageId and an empty second URL argument.
	 */
	public void requestData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("pageSize", Globals.pageSize);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/myGoods.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {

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
		// Pre-incremented so the request asks for the page after the last one loaded, e.g. pageId
		// 1 sends 2.
		hashmap.put("pageId", ++pageId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/myGoods.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if (success) {
					// Paged responses carry the items under "goodsList"; they are appended to
					// goodsList and the grown array is passed to update.
					JSONArray jsonArr = JSONArray.parseObject(strResponse).getJSONArray("goodsList");
					goodsList.addAll(jsonArr);
					adapter.update(goodsList);
				}
				mXlist.stopLoadMore();
			}

			@Override
			public void onRemoveListener() {
				mXlist.stopLoadMore();
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				// Undoes the increment so the next load-more asks for the same page again.
				pageId--;
				mXlist.stopLoadMore();
			}
		});
	}

	@Override
	public void checked(JSONObject product) {
		// Counts first and tests after: with 9 already chosen the count reaches 10, fails the
		// test, and the else branch takes it back to 9.
		goodsCount++;
		if (goodsCount <= 9) {
			complate.setText("完成(" + goodsCount + "/9)");
			checkedList.add(product);
			// The id string is rebuilt from checkedList rather than appended to, so it always
			// matches the list.
			productId = new StringBuffer();
			for (int i = 0; i < checkedList.size(); i++) {
				productId.append("," + checkedList.getJSONObject(i).getString("prdouctid"));
			}
			adapter.setProductId(productId.toString());
		} else {
			// the product was not added, so the count goes back
			goodsCount--;
			CustomerToast.showToast(getApplicationContext(), "最多只能选择9个商品");
		}
	}

	@Override
	public void unChecked(JSONObject product) {
		goodsCount--;
		complate.setText("完成(" + goodsCount + "/9)");
		// JSONArray.remove drops the first element equal to product.
		checkedList.remove(product);
		productId = new StringBuffer();
		for (int i = 0; i < checkedList.size(); i++) {
			productId.append("," + checkedList.getJSONObject(i).getString("prdouctid"));
		}
		adapter.setProductId(productId.toString());
	}
}
