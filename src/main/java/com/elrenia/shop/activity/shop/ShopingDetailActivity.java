/*
 * Shows a merchant's contact and registration details read from the "jsonObj" extra, which is the
 * shop response string passed by ShopingActivity. onCreate parses the string and fills labelled
 * text views from merchantBaseinfo. It loads the logo from merchantEnterpriseInfo and builds the
 * region from top-level fields.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ShopingDetailActivity 微店详情
 * 
 * 
 */
public class ShopingDetailActivity extends BaseActivity {

	private JSONObject jsonObj;
	private JSONObject merchantEnterpriseInfo;
	private JSONObject merchantBaseinfo;
	private ImageView logoUrl;
	private TextView enterpriseName;
	private TextView enterpriseAddr;
	private TextView createDate;
	private TextView landline;
	private TextView fax;
	private TextView email;
	private TextView linkTel;
	private TextView linkName;
	private TextView city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoping_detail);

		logoUrl = (ImageView) findViewById(R.id.logoUrl);
		enterpriseName = (TextView) findViewById(R.id.enterpriseName);
		enterpriseAddr = (TextView) findViewById(R.id.enterpriseAddr);
		createDate = (TextView) findViewById(R.id.createDate);
		landline = (TextView) findViewById(R.id.landline);
		fax = (TextView) findViewById(R.id.fax);
		email = (TextView) findViewById(R.id.email);
		linkTel = (TextView) findViewById(R.id.linkTel);
		linkName = (TextView) findViewById(R.id.linkName);
		city = (TextView) findViewById(R.id.city);

		// Requires the extra; merchantBaseinfo is read without a null check below, so the JSON
		// must contain it.
		jsonObj = JSONObject.parseObject(getIntent().getStringExtra("jsonObj"));
		merchantEnterpriseInfo = jsonObj.getJSONObject("merchantEnterpriseInfo");
		merchantBaseinfo = jsonObj.getJSONObject("merchantBaseinfo");
		// The logo loads only when enterprise info is present, and its path goes through the
		// 100_100 URL helper.
		if (merchantEnterpriseInfo != null) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(merchantEnterpriseInfo.getString("logoUrl")),
					logoUrl, Globals.picOptions);
		}
		enterpriseName.setText(merchantBaseinfo.getString("shopName"));
		enterpriseAddr.setText("地址：" + merchantBaseinfo.getString("street"));
		// Keeps the first ten characters, such as the yyyy-MM-dd part of a longer timestamp. The
		// value must have at least ten characters or substring throws.
		createDate.setText("开户时间：" + merchantBaseinfo.getString("createDate").substring(0, 10));
		landline.setText("电话：" + merchantBaseinfo.getString("landline"));
		fax.setText("传真：" + merchantBaseinfo.getString("fax"));
		email.setText("邮箱：" + merchantBaseinfo.getString("email"));
		linkTel.setText("24小时业务电话：" + merchantBaseinfo.getString("telphone"));
		linkName.setText("联系人：" + merchantBaseinfo.getString("nickname"));
		// Province and city are concatenated with no separator.
		city.setText("所在地区：" + jsonObj.getString("province") + jsonObj.getString("city"));

	}

}
