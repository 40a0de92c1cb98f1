/*
 * Shows an order's amounts from a JSON string passed in the intent and starts a WeChat payment for
 * it. onCreate parses the order, fills the price views, lists one pay type and registers the
 * WeChat API. The submit button calls weChatPay for list position 0, otherwise it opens
 * WebViewActivity with the position and the order id. weChatPay asks the server for a prepay
 * order, builds and signs the parameter map, and hands it to requestWechat, which sends the
 * request to the WeChat app. orderId is set only at submit time, just before weChatPay reads it.
 */
package com.elrenia.shop.activity.shop;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.pay.Util;
import com.elrenia.shop.adapter.shop.order.PayTypeAdapter;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class PayActivity extends BaseActivity
{
	ListView pay_listview;
	TextView pay_submit , pay_totalmoney , pay_ordermoney;
	JSONObject jsonObj;

	private PayTypeAdapter adapter;
	
	private String orderId = "";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pay);

		// The "jsonObj" extra carries the order JSON read here and on submit: ordermoney,
		// totalmoney, shipping and orderid.
		String jsonStr=getIntent().getExtras().getString("jsonObj", "");
		jsonObj=JSONObject.parseObject(jsonStr);
		
		pay_listview = (ListView) findViewById(R.id.pay_listview);
		pay_submit = (TextView) findViewById(R.id.pay_submit);
		pay_totalmoney = (TextView) findViewById(R.id.pay_totalmoney);
		pay_ordermoney = (TextView) findViewById(R.id.pay_ordermoney);

		String ordermoney, totalMoney, shipping;
		
		System.out.println(jsonObj.toString());
		
		// Missing amounts default to "0", so the parseDouble calls below always get a number.
		ordermoney = jsonObj.getString("ordermoney") == null ? "0" : jsonObj.getString("ordermoney");
		totalMoney = jsonObj.getString("totalmoney") == null ? "0" : jsonObj.getString("totalmoney");

		shipping = jsonObj.getString("shipping") == null ? "0" : jsonObj.getString("shipping");

		pay_ordermoney.setText("¥" + BigDecimalCompute.priceDoubleString(ordermoney));

		double DtotalMoney = Double.parseDouble(totalMoney);
		double DorderMoney = Double.parseDouble(ordermoney);
		double Dshipping = Double.parseDouble(shipping);

		// Order 100 with total 90 and shipping 10 matches exactly and hides the total. Total 120
		// with order 100 and shipping 10 shows 120 struck through. Any other mix also hides it.
		if (DorderMoney == DtotalMoney + Dshipping)
		{
			pay_totalmoney.setVisibility(View.GONE);
		}
		else if (DtotalMoney > DorderMoney + Dshipping)
		{
			pay_totalmoney.setVisibility(View.VISIBLE);
			pay_totalmoney.setText("¥" + BigDecimalCompute.priceDoubleString(totalMoney));
			// The strike-through flag is ORed into the existing paint flags, so the other flags
			// are kept.
			pay_totalmoney.getPaint().setFlags(pay_totalmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			pay_totalmoney.setTextColor(getResources().getColor(R.color.font_gray));
		}
		else
		{
			pay_totalmoney.setVisibility(View.GONE);
		}

		pay_submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Position 0 is the only entry in the list (WeChat); any other position goes to
				// the web view.
				int checkPosition = adapter.getCheckPosition();
				orderId = jsonObj.getString("orderid");
				Bundle bd = new Bundle();
				bd.putInt("checkPosition", checkPosition);
				bd.putString("orderId", orderId);
				if(checkPosition == 0){
					weChatPay();
				}else{
					HelpUtils.gotoActivity(PayActivity.this, WebViewActivity.class, bd);
				}
			}
		});

		List<String> mdataList = new ArrayList<String>();
		mdataList.add("微信支付");

		adapter = new PayTypeAdapter(this, mdataList);

		pay_listview.setAdapter(adapter);
		
		// The same app id is passed to createWXAPI and registerApp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * 微信支付
	 */
	private void weChatPay(){
		WebserviceUtil  utils = WebserviceUtil.getInstance(this);
		HashMap<String, Object> params = new HashMap <String, Object>();
		params.put("orderId", orderId);
		utils.sendQequest("http://203.0.113.10//shop/customer/app/wxPay.shtml", null, params, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean isSuc) {
				// When the call fails or WeChat is not installed, no payment request is sent; the
				// remove and error callbacks below do nothing.
				if(isSuc){
					JSONObject json = JSONObject.parseObject(strResponse);
					if (!api.isWXAppInstalled()) {
						CustomerToast.showToast(getBaseContext(), "请先安装安装微信！");
					} else if (json != null) {
						// The TreeMap keeps the String keys in alphabetical order, whatever the
						// order of the put calls.
						SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
						String appid = json.getString("appid");
						String partnerid = json.getString("mch_id");
						String noncestr = json.getString("nonce_str");
						// This fixed package value is also set on PayReq in requestWechat.
						String packagestr = "Sign=WXPay";
						String prepayid = json.getString("prepay_id");
						String timestamp = getTimestamp()+"";
						  
						parameters.put("appid", appid);
						parameters.put("partnerid", partnerid);
						parameters.put("noncestr", noncestr);
						parameters.put("package", packagestr);
						parameters.put("prepayid", prepayid);
						parameters.put("timestamp", timestamp);

						// The signature covers exactly the six entries put above. requestWechat
						// copies the same values into PayReq, so the request carries what was
						// signed.
						String signStr = Util.createSign("UTF-8", parameters);
						System.out.println("appid:"+appid+";partnerid:"+partnerid+";noncestr:"+noncestr+";prepayid:"+prepayid+";timestamp:"+timestamp+";signStr:"+signStr);
						requestWechat(parameters, signStr);
						System.out.println(signStr);
					}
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
	
	/**
	 * Unix time in whole seconds, truncated by integer division: 12,345 ms gives 12.
	 */
	public long getTimestamp() {
		 return System.currentTimeMillis()/1000;
	}
	
	private void requestWechat(SortedMap<Object, Object> parameters, String signStr){
		PayReq req = new PayReq();
		// Values are read back from the signed map. A field missing from the server response
		// leaves a null here, and toString throws.
		req.appId = parameters.get("appid").toString();
		req.partnerId = parameters.get("partnerid").toString();
		req.prepayId = parameters.get("prepayid").toString();
		req.nonceStr =  parameters.get("noncestr").toString();
		req.timeStamp = parameters.get("timestamp").toString();
		req.packageValue = "Sign=WXPay";
		req.sign = signStr;
		// sendReq hands the filled request to the WeChat app registered in onCreate.
		api.sendReq(req);
	}
}
