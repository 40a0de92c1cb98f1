/*
 * Wallet hub that shows the account balance and links to six wallet screens. The balance is
 * requested in onResume, so it is fetched again each time the screen returns to the foreground,
 * for example after BalanceActivity. On success, the "balance" string is formatted by
 * BigDecimalCompute.priceDoubleString and shown. A failure or an error leaves the previous text in
 * place. clickView maps six view ids to their activities.
 */
package com.elrenia.shop.activity.shop.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.wallet.AuthenticationActivity;
import com.elrenia.shop.activity.shop.wallet.BalanceActivity;
import com.elrenia.shop.activity.shop.wallet.BankcardActivity;
import com.elrenia.shop.activity.shop.wallet.PaypasswordActivity;
import com.elrenia.shop.activity.shop.wallet.VantagesActivity;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;

public class WalletActivity extends BaseActivity{
	TextView wallet_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		
		wallet_money=(TextView)findViewById(R.id.wallet_money);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate makes any change made on a sub-screen appear
		// when the user comes back.
		requestData();
	}
	
	private void requestData() {
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		
		String url="http://203.0.113.10/shop/customer/app/wallet/home.shtml";
		utils.sendQequest(url, null, null, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onRemoveListener() {
			}
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// The raw response is logged before the success check, so failed replies are
				// printed too.
				System.out.println(strResponse);
				if(success){
					JSONObject obj=JSONObject.parseObject(strResponse);
					String balance = obj.getString("balance");
					String balancedoule=BigDecimalCompute.priceDoubleString(balance);
					wallet_money.setText(balancedoule);
				}
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
			}
		});
	}
	
	/**
	 * View ids outside these six cases do nothing.
	 */
	public void clickView(View v){
		switch(v.getId()){
			case R.id.wallet_yue:
				HelpUtils.gotoActivity(this, BalanceActivity.class);
			break;
			case R.id.wallet_jf:
				HelpUtils.gotoActivity(this, VantagesActivity.class);
			break;
			// Opens the coupon balance screen, which leads on to CouponListActivity.
			case R.id.wallet_conpon:
				HelpUtils.gotoActivity(this, CouponActivity.class);
			break;
			case R.id.wallet_yhk:
				HelpUtils.gotoActivity(this, BankcardActivity.class);
				break;
			case R.id.wallet_payword:
				HelpUtils.gotoActivity(this, PaypasswordActivity.class);
				break;
			case R.id.wallet_shiming:
				HelpUtils.gotoActivity(this, AuthenticationActivity.class);
				break;
		}
	}
}
