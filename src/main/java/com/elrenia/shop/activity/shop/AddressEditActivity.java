/*
 * Shows a form for a delivery address (recipient, phone, province, city, county, street) that
 * either adds a new address or edits one passed in as JSON text. onCreate reads the "isAdd" extra
 * to pick the mode, and in edit mode parses the "editObj" extra and copies its fields into the
 * form through initData. The three region fields are filled either from the wheel dialog opened by
 * pca or from the base activity's mLocation through location. rightAction hides the keyboard and
 * runs requestServer, which checks the required fields, posts them and closes the screen once the
 * save succeeds.
 */
package com.elrenia.shop.activity.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.wheel.PcdDialog;
import com.elrenia.shop.view.wheel.WheelData;

import java.util.HashMap;

public class AddressEditActivity extends BaseActivity {
	private TextView provinceText;
	private TextView cityText;
	private TextView countyText;
	private EditText shr;
	private EditText sjh;
	private EditText dz;
	private PcdDialog pcaDialog;
	/**
	 * Set only in edit mode; its id and isDefault are sent back with the save request.
	 */
	private JSONObject editObj;
	/**
	 * Defaults to true, so a launch without the "isAdd" extra opens the add form.
	 */
	private boolean isAdd = true;
	private TextView title_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		isAdd = getIntent().getBooleanExtra("isAdd", true);
		// Runs before the views are bound; location later reads the result from mLocation in the
		// base activity.
		requestLocation();
		provinceText = (TextView) findViewById(R.id.p);
		cityText = (TextView) findViewById(R.id.c);
		countyText = (TextView) findViewById(R.id.d);
		shr = (EditText) findViewById(R.id.shr);
		sjh = (EditText) findViewById(R.id.sjh);
		dz = (EditText) findViewById(R.id.dz);
		title_txt = (TextView) findViewById(R.id.title_txt);
		if (isAdd) {
			title_txt.setText("添加地址");
		} else {
			title_txt.setText("编辑地址");
			// Edit mode needs the "editObj" extra as JSON text; it is parsed once and kept for
			// requestServer.
			editObj = JSONObject.parseObject(getIntent().getStringExtra(
					"editObj"));
			initData(editObj);
		}
		// Puts the caret after any prefilled name, so editing a five-character name leaves it at
		// index 5, then opens the keyboard on that field.
		shr.setSelection(shr.getText().toString().length());
		GlobalUtil.showKeyboard(getApplicationContext(), shr);
	}

	/**
	 * For province, city, county and address, a missing key becomes "" so the views show blank;
	 * fullname and mobile are set exactly as returned.
	 */
	private void initData(JSONObject editObj) {
		String fullName = editObj.getString("fullname");
		shr.setText(fullName);
		String mobileNum = editObj.getString("mobile");
		sjh.setText(mobileNum);
		String province = "";
		if (editObj.getString("province") == null) {
			province = "";
		} else {
			province = editObj.getString("province");
		}
		provinceText.setText(province);

		String city = "";
		if (editObj.getString("city") == null) {
			city = "";
		} else {
			city = editObj.getString("city");
		}
		cityText.setText(city);

		String county = "";
		if (editObj.getString("county") == null) {
			county = "";
		} else {
			county = editObj.getString("county");
		}
		countyText.setText(county);

		String address = "";
		if (editObj.getString("address") == null) {
			address = "";
		} else {
			address = editObj.getString("address");
		}
		dz.setText(address);
	}

	@SuppressLint("InlinedApi")
	public void pca(View v) {
		GlobalUtil.hideKeyboard(getApplicationContext(), shr);
		pcaDialog = new PcdDialog(this, false);
		pcaDialog.getWindow().setGravity(Gravity.BOTTOM);
		pcaDialog.show();
		pcaDialog.getWindow().setLayout(
				UnitTools.getScreenWidth(getApplicationContext()),
				LayoutParams.WRAP_CONTENT);
		pcaDialog.setCanceledOnTouchOutside(true);
		pcaDialog.setWheelData(new WheelData() {
			@Override
			public void getData(String province, String city, String county) {
				// Each wheel value is cut at its first comma and only the part before it is shown,
				// so "A,1" shows "A".
				provinceText.setText(province.split(",")[0]);
				cityText.setText(city.split(",")[0]);
				countyText.setText(county.split(",")[0]);
			}
		});
	}

	public void location(View v) {
		provinceText.setText(mLocation.getProvince());
		cityText.setText(mLocation.getCity());
		countyText.setText(mLocation.getDistrict());
	}

	/**
	 * Fields are trimmed first, so whitespace-only input counts as empty. They are then checked in
	 * the order name, phone, province, city, address, and only the first empty one gets a toast
	 * before returning. County may be empty.
	 */
	private void requestServer() {
		String fullname = shr.getText().toString().trim();
		String mobile = sjh.getText().toString().trim();
		String province = provinceText.getText().toString().trim();
		String city = cityText.getText().toString().trim();
		String county = countyText.getText().toString().trim();
		String address = dz.getText().toString().trim();
		if (fullname.equals("")) {
			CustomerToast.showToast(this, "收货人姓名不能为空！");
			return;
		} else if (mobile.equals("")) {
			CustomerToast.showToast(this, "电话号码不能为空！");
			return;
		} else if (province.equals("")) {
			CustomerToast.showToast(this, "省份不能为空！");
			return;
		} else if (city.equals("")) {
			CustomerToast.showToast(this, "城市名不能为空！");
			return;
		} else if (address.equals("")) {
			CustomerToast.showToast(this, "详细地址信息不能为空！");
			return;
		}
		WebserviceUtil utils = WebserviceUtil
				.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);// 显示加载对话框
		HashMap<String, Object> params = new HashMap<String, Object>();
		// isDefault is resent unchanged from the loaded object, because the form has no control
		// for it.
		if (!isAdd && editObj != null) {
			int isDefault = editObj.getIntValue("isDefault");
			String id = editObj.getString("id");
			params.put("id", id);
			params.put("isDefault", isDefault);
		}
		params.put("fullname", fullname);
		params.put("mobile", mobile);
		params.put("province", province);
		params.put("city", city);
		params.put("county", county);
		params.put("address", address);
		// On success a toast is shown and finish() returns to the previous screen; on failure the
		// form stays open so the user can try again.
		utils.sendQequest("http://203.0.113.10/shop/customer/app/address/save.shtml",
				"http://203.0.113.10/shop/customer/app/address/save.shtml", params,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,
							boolean isSuccess) {
						if (isSuccess) {
							CustomerToast.showToast(AddressEditActivity.this,
									"保存成功");
							finish();
						} else {
							CustomerToast.showToast(AddressEditActivity.this,
									"保存失败");
						}
					}

					@Override
					public void onRemoveListener() {}

					@Override
					public void onErrorResponese(
							WebserviceUtil.ErrorCode resultInfo) {}

				});
	}

	public void rightAction(View v) {
		GlobalUtil.hideKeyboard(getApplicationContext(), shr);
		requestServer();
	}
	/**
	 * Both exit paths hide the keyboard that onCreate opened on shr before leaving.
	 */
	@Override
	public void onBackPressed() {
		GlobalUtil.hideKeyboard(getApplicationContext(), shr);
		super.onBackPressed();
	}
	@Override
	public void back(View v) {
		GlobalUtil.hideKeyboard(getApplicationContext(), shr);
		super.back(v);
	}
}
