/*
 * Shows two bonus balances and converts one of them into points. onCreate requests the bonus
 * balance; the reply's "balance" object supplies cmoney and amoney for the two text views, and
 * cmoney is also kept in money. The convert button calls requestZHJF. It refuses when money is
 * null, empty or "0"; otherwise it calls the conversion endpoint and, on success, calls
 * requestData again so money and both views are reloaded.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

/**
 * 惠圈额度
 *
 */
public class VantagesActivity extends BaseActivity {
	TextView van_sumdhq;
	TextView van_sumvan;
	/**
	 * Set only by the balance reply, so until that reply arrives it is null and conversion is
	 * refused.
	 */
	private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vantages);
		
		van_sumdhq =(TextView) findViewById(R.id.van_sumdhq);
		van_sumvan =(TextView) findViewById(R.id.van_sumvan);
		// Fetched once in onCreate; after that only a successful conversion fetches it again.
		requestData();
	}
	
	public void clickView(View v){
		switch (v.getId()) {
		case R.id.van_zh:
			requestZHJF();
			
		break;
		}
	}
	
	private void requestData(){
		WebserviceUtil utils =WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/bonus/balance.shtml",
				"http://203.0.113.10/shop/customer/app/bonus/balance.shtml",
				null,
				new WebserviceUtil.ResponeseListener() {
				
					@Override
					public void onRemoveListener() {
					}
					@Override
					public void onResultResponese(String strResponse,boolean success) {
						if(success){
							// Expects the reply to hold a "balance" object carrying cmoney and
							// amoney.
							JSONObject obj2=JSONObject.parseObject(strResponse).getJSONObject("balance");
							System.out.println(strResponse);
							money =obj2.getString("cmoney");
							van_sumdhq.setText(money);
							van_sumvan.setText(obj2.getString("amoney"));
						}else{
							CustomerToast.showToast(VantagesActivity.this,  "失败！");
						}
					}

					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
					}
				});
	}
	
	private void requestZHJF(){
		// Checked on the client before any request, so a zero balance never reaches the conversion
		// endpoint.
		if(money == null || money.equals("") || money.equals("0")){
			CustomerToast.showToast(VantagesActivity.this,"兑换券数量不足,无法转换!");
			return;
		}
		WebserviceUtil utils =WebserviceUtil.getInstance(this);
		utils.setDialogEnable(true, this);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/bonus/t_points.shtml",
				"http://203.0.113.10/shop/customer/app/bonus/t_points.shtml",
				null,
				new WebserviceUtil.ResponeseListener() {
					@Override
					public void onResultResponese(String strResponse,boolean success) {
						if(success){
							System.out.println(strResponse);
							CustomerToast.showToast(VantagesActivity.this,"转换成功!");
							// Reloads the balances so money reflects the balance after the
							// conversion before another one is attempted.
							requestData();
						}else{
							CustomerToast.showToast(VantagesActivity.this,"转换失败!");
						}	
					}
					@Override
					public void onErrorResponese(WebserviceUtil.ErrorCode error) {
					}
					@Override
					public void onRemoveListener() {
					}
				});
	}
}
