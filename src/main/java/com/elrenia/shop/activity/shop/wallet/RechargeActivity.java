/*
 * Lets the user top up the wallet through WeChat Pay. onCreate reads an optional merchantId from
 * the intent, installs EditInputFilter on the amount field, registers the WeChat API and lists one
 * pay type. Pressing recharge with the first pay type checked posts the amount to the server. The
 * JSON reply supplies the prepay fields, which are signed with Util.createSign and sent to the
 * WeChat app in a PayReq. The filter keeps typed input to an amount of at most 10000 with at most
 * two decimal places.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.pay.Util;
import com.elrenia.shop.adapter.shop.order.PayTypeAdapter;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 充值
 *
 */
public class RechargeActivity extends BaseActivity {
	
	EditText recharge_edit;
	ListView Rechage_listview;
	private PayTypeAdapter adapter;
	private IWXAPI api;
	
	/**
	 * Stays empty when the intent has no extras; getString can also leave it null, which is why
	 * requestWeb checks for both.
	 */
	String merchantId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		Bundle bd =getIntent().getExtras();
		if(bd != null){
			merchantId =bd.getString("merchantId");
			System.out.println("merchantId:"+merchantId);
		}
		
		recharge_edit =(EditText) findViewById(R.id.recharge_edit);
		Rechage_listview =(ListView) findViewById(R.id.recharge_listview);
		
		InputFilter[] filters = { new EditInputFilter() };
		recharge_edit.setFilters(filters);
		
		api =WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// The list has one entry, so position 0 is WeChat Pay, the only position clickView acts
		// on.
		List<String> mdataList =new ArrayList<String>();
		mdataList.add("微信支付");
		adapter =new PayTypeAdapter(this, mdataList);
		Rechage_listview.setAdapter(adapter);
	}
	
	public void clickView(View view){
		switch (view.getId()) {
		case R.id.recharge_btn:
			int ap = adapter.getCheckPosition();
			// Any other checked position makes the button do nothing.
			if(ap == 0){
				requestWeb();
			}
			break;
		}
	}
	
	//请求接口
	private void requestWeb(){
		String doubleStr =recharge_edit.getText().toString().trim();
		
		// Only the exact strings "" and "0" are skipped; for example "0.5" is sent.
		if(doubleStr.equals("") || doubleStr.equals("0")) return;
		
		WebserviceUtil utils =WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		HashMap<String,Object> params =new HashMap<String, Object>();
		params.put("payType", "recharge");
		params.put("amount", doubleStr);
		if(merchantId != null && !merchantId.equals("")){
			params.put("merchantId", merchantId);
		}
		
		utils.sendQequest(
				"http://203.0.113.10//shop/customer/app/wxPay.shtml",
				null, params,
				new WebserviceUtil.ResponeseListener() {
						@Override
						public void onRemoveListener() {
						}
						@Override
						public void onResultResponese(String strResponse, boolean success) {
								if(success){
									JSONObject json =JSONObject.parseObject(strResponse);
									// Checks for the WeChat app before building the payment
									// request, so nothing is signed or sent when it is missing.
									if (!api.isWXAppInstalled()) {
										CustomerToast.showToast(getBaseContext(), "请先安装安装微信！");
									} else if (json != null) {
										// A TreeMap keeps the keys in ascending order, which is
										// the order createSign receives them in.
										SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
										String appid =json.getString("appid");
										String partnerid =json.getString("mch_id");
										String noncestr =json.getString("nonce_str");
										String packagestr ="Sign=WXPay";
										String prepayid =json.getString("prepay_id");
										// Seconds, not milliseconds; see getTimestamp.
										String timestamp =getTimestamp()+""; 
										parameters.put("appid", appid);
										parameters.put("partnerid", partnerid);
										parameters.put("noncestr", noncestr);
										parameters.put("package", packagestr);
										parameters.put("prepayid", prepayid);
										parameters.put("timestamp",timestamp);
										// The signature covers exactly the six values that
										// requestWechat copies into the PayReq.
										String signStr =Util.createSign("UTF-8", parameters);
										System.out.println("appid:"+appid+";partnerid:"+partnerid+";noncestr:"+noncestr+";prepayid:"+prepayid+";timestamp:"+timestamp+";signStr:"+signStr);
										requestWechat(parameters,signStr);
										
										System.out.println(signStr);
									}
								}
							}
						@Override
						public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						}
					});
	}
	
	/**
	 * Unix time in whole seconds; for example 1700000000123 ms becomes 1700000000.
	 */
	public long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
	//微信支付
	private void requestWechat(SortedMap<Object, Object> parameters,String signStr){
		PayReq req =new PayReq();
		req.appId =parameters.get("appid").toString();
		req.partnerId =parameters.get("partnerid").toString();
		req.prepayId =parameters.get("prepayid").toString();
		req.nonceStr =parameters.get("noncestr").toString();
		req.timeStamp =parameters.get("timestamp").toString();
		req.packageValue = "Sign=WXPay";
		req.sign = signStr;
		api.sendReq(req);
	}
	
/**
 *edittext 输入框自定义过滤器
 */	
	public class EditInputFilter implements InputFilter {
		public static final int MAX_VALUE = 10000;
		public static final int PONTINT_LENGTH = 2; // 小数点后的数字的位数

		Pattern p;

		public EditInputFilter() {
			p = Pattern.compile("[0-9]*");
		}

		/**
		 * Returning null accepts the edit as typed; returning dest.subSequence(dstart, dend) puts
		 * back the replaced text, so the edit is rejected.
		 */
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

			// 删除等特殊字符，直接返回
			String oldtext = dest.toString();
			System.out.println(oldtext);
			// An empty src is a deletion and is always accepted.
			if ("".equals(src.toString())) {
				return null;
			} else {
				Matcher m = p.matcher(src);
				// Once the text holds a dot, only digits are accepted; before that, a single "."
				// is accepted too.
				if (oldtext.contains(".")) {
					if (!m.matches())
						return null;
				} else {
					if (!m.matches() && !src.equals("."))
						return null;
				}
			}

			if (!src.toString().equals("")) {
				// Builds the text as it would look after the edit. For example, old "9999" plus a
				// "9" at the end gives 99999, which is over MAX_VALUE and is rejected.
				String newtext = oldtext.substring(0, dstart) + src.toString() + oldtext.substring(dend);
				// A lone "." is treated as 0, because parseDouble would fail on it.
				double dold = ".".equals(newtext) ? 0 : Double.parseDouble(newtext);
				if (dold > MAX_VALUE) {
					CustomerToast.showToast(RechargeActivity.this,"输入的最大金额不能大于10000");
					return dest.subSequence(dstart, dend);
				} else if (dold == MAX_VALUE) {
					if (src.toString().equals(".")) {
						CustomerToast.showToast(RechargeActivity.this,"输入的最大金额不能大于10000");
						return dest.subSequence(dstart, dend);
					}
				}

			}

			// 验证小数位精度是否正确
			if (oldtext.contains(".")) {

				int index = oldtext.indexOf(".");

				// For example, with old "12.34" the dot is at index 2, and typing at the end gives
				// dend 5; 5 - 2 = 3 is over 2, so the input is rejected. Edits before the dot are
				// never limited by this check.
				if (dend - index > PONTINT_LENGTH) {
					return dest.subSequence(dstart, dend);
				}
			}

			return null;
		}
	}
}
