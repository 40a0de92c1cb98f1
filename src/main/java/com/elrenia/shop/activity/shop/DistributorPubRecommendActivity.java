/*
 * Composes a recommendation from a reason text and up to nine goods picked on
 * DistributorMyGoodsActivity. The add button opens that picker in pick mode with the current
 * productList. onActivityResult replaces productList with what the picker returns and shows it in
 * the grid. Deleting from the grid removes the item from productList, so the next pick starts
 * without it. Publishing needs a non-empty reason and sends the ids and text to saveRecommend; on
 * success the screen closes.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.DistributorShowGoodsAdapter;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;

import java.util.HashMap;

public class DistributorPubRecommendActivity extends BaseActivity
		implements DistributorShowGoodsAdapter.DeleteClickListener {

	private TextView add;
	private TextView pub;
	private EditText content;
	private ForListGridView gridView;

	private DistributorShowGoodsAdapter adapter;

	private StringBuffer productId = new StringBuffer();

	/**
	 * The chosen goods: replaced by each picker result, shrunk by deletions and read when
	 * publishing.
	 */
	private JSONArray productList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub_recommend);
		add = (TextView) findViewById(R.id.add);
		pub = (TextView) findViewById(R.id.pub);
		content = (EditText) findViewById(R.id.content);

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isPub", true);
				intent.putExtra("productList", productList.toJSONString());
				intent.setClass(DistributorPubRecommendActivity.this, DistributorMyGoodsActivity.class);
				// Request code 1 pairs with the check in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		pub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a completely empty reason is refused; whitespace alone passes.
				if (content.getText().toString().equals("")) {
					CustomerToast.showToast(DistributorPubRecommendActivity.this, "请填写推荐理由！");
				} else {
					requestData();
				}
			}
		});
		gridView = (ForListGridView) findViewById(R.id.gridView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the picker, leaves the current selection as it
		// was.
		if (requestCode == 1 && resultCode == 101) {
			productList = JSONArray.parseArray(data.getStringExtra("checkedList"));
			// The grid adapter is created on the first result, with this activity as its delete
			// listener.
			if (adapter == null) {
				adapter = new DistributorShowGoodsAdapter(this, productList, this);
				gridView.setAdapter(adapter);
			} else {
				adapter.update(productList);
			}
		}
	}

	public void requestData() {
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();

		// rebuilt on every request so a retry does not repeat ids
		productId = new StringBuffer();
		for (int i = 0; i < productList.size(); i++) {
			productId.append("," + productList.getJSONObject(i).getString("prdouctid"));
		}

		// replaceFirst drops the leading comma, so ",5,7" becomes "5,7"; with no goods chosen an
		// empty string is sent.
		hashmap.put("productId", productId.toString().replaceFirst(",", ""));
		hashmap.put("reContent", content.getText().toString());
		utils.sendQequest("http://203.0.113.10/shop/customer/app/saveRecommend.shtml", "", hashmap,
				new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// Only a successful response shows the toast and closes the screen; otherwise the
				// user stays on the form.
				if (success) {
					CustomerToast.showToast(getApplicationContext(), "发布成功");
					finish();
				}
			}

			@Override
			public void onRemoveListener() {

			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {

			}
		});
	}

	@Override
	public void onDeleteClickListener(JSONObject product) {
		// adapter is set by now, because delete clicks come from the grid rows that it renders.
		productList.remove(product);
		adapter.update(productList);
	}

}
