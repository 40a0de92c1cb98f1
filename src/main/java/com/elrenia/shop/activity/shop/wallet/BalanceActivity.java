/*
 * Shows the wallet balance and links to recharging. Each onResume asks the server for the wallet
 * home data through the shared WebserviceUtil instance, with its dialog enabled. The callback
 * reads the "balance" field from the JSON reply, formats it with BigDecimalCompute and writes it
 * into balance_money after a yuan sign. The recharge button opens RechargeActivity; coming back
 * from it runs onResume again, so the shown balance is fetched afresh.
 */
package com.elrenia.shop.activity.shop.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;

public class BalanceActivity extends BaseActivity {
	TextView balance_money;
	String balance ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		balance_money =(TextView) findViewById(R.id.balance_money);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate refreshes the amount every time the screen
		// returns to the foreground, for example after a recharge.
		requestData();
	}
	
	
	public void clickView(View v){
		switch (v.getId()) {
		case R.id.balance_cz:
			HelpUtils.gotoActivity(this, RechargeActivity.class);
			break;

		default:
			break;
		}
	}
	private void requestData(){
		WebserviceUtil utils =WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		utils.sendQequest(
				"http://203.0.113.10/shop/customer/app/wallet/home.shtml",
				null, null,
				new WebserviceUtil.ResponeseListener() {
				
							@Override
							public void onRemoveListener() {
							}

							@Override
							public void onResultResponese(String strResponse,boolean success) {
								System.out.println(strResponse);
								// A failed reply, or a call to onErrorResponese, leaves the
								// previously shown text unchanged.
								if(success){
									JSONObject json =JSONObject.parseObject(strResponse);
									String balance =json.getString("balance");
									
									balance_money.setText("¥"+BigDecimalCompute.priceDoubleString(balance));
								}
							}

							@Override
							public void onErrorResponese(WebserviceUtil.ErrorCode error) {
							
							}
						});
	}
	
}
