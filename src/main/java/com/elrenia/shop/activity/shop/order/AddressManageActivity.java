/*
 * Shows the customer's saved delivery addresses in a pull-to-refresh list and keeps that list in
 * step with the server. Every load goes through requestData, which fetches the address JSON array,
 * stores it in jsonArr and pushes it into the adapter. It runs on each onResume, on pull-down, and
 * when the adapter reports a change. The returnflag extra, defaulting to true, is handed to the
 * adapter unchanged, and the add button opens the edit screen in add mode.
 */
package com.elrenia.shop.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.AddressEditActivity;
import com.elrenia.shop.adapter.shop.order.AddressManageAdapter;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

/**
 * 收货地址管理列表界面
 * 
 */
public class AddressManageActivity extends BaseActivity {

	private XListView xListView;

	JSONArray jsonArr = null;
	private AddressManageAdapter adapter;

	boolean returnflag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		returnflag = getIntent().getBooleanExtra("returnflag", true);
		xListView = (XListView) findViewById(R.id.xListView);
		// Addresses arrive as one array with no paging, so load-more is switched off and
		// onLoadMore is left empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData(false);

			}

			@Override
			public void onLoadMore() {
			}
		});
		// jsonArr is still null at this point; the adapter only gets real rows once the first
		// request made from onResume returns.
		adapter = new AddressManageAdapter(this, jsonArr, returnflag);
		xListView.setAdapter(adapter);
		adapter.setUpdateCallbackListener(new AddressManageAdapter.UpdateCallbackListener() {

			@Override
			public void statusUpdateCallback() {
				requestData(true);
			}
		});

	}

	@Override
	protected void onResume() {

		// Reloading here also refreshes the list after the user comes back from the edit screen
		// opened by rightAction, since no activity result is read back.
		requestData(true);
		super.onResume();
	}

	/**
	 * requestData(请求地址列表). <br/>
	 * 
	 */
	private void requestData(boolean isShowDialog) {
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(isShowDialog, this);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/address.shtml",
				"http://203.0.113.10/shop/customer/app/address.shtml", null,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strObject,
                                                  boolean isSuccess) {
						if ((strObject != null) && (!strObject.equals(""))) {
							if (isSuccess) {
								jsonArr = JSONArray.parseArray(strObject);
								adapter.update(jsonArr);
							} else {
								CustomerToast.showToast(
										AddressManageActivity.this, "获取数据失败");
							}
							xListView.stopRefresh();
						} else {
							CustomerToast.showToast(AddressManageActivity.this,
									"获取数据失败");
						}

					}

					@Override
					public void onRemoveListener() {
						xListView.stopRefresh();
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						xListView.stopRefresh();

					}
				});
	}

	/**
	 * 设置添加事件
	 * 
	 * @param v
	 */
	public void rightAction(View v) {
		Intent intent = new Intent();
		intent.putExtra("isAdd", true);
		intent.setClass(getApplicationContext(), AddressEditActivity.class);
		startActivityForResult(intent, 101);
	}

}
