/*
 * Shows three coupon balance figures fetched from the server and opens a coupon list for one of
 * three coupon kinds. onCreate binds three text views and then calls requestData once. requestData
 * asks WebserviceUtil for the balance. On success, the response's "balance" object fills txt1,
 * txt2 and txt3 from cmoney, bmoney and amoney; on failure a toast is shown. ClickItem turns the
 * clicked view into a "type" extra of 1 to 3 for CouponListActivity.
 */
package com.elrenia.shop.activity.shop.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

public class CouponActivity extends BaseActivity{
	TextView txt1,txt2,txt3;
	String cmoney="",bmoney="",amoney="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon2);
		txt1=(TextView)findViewById(R.id.duihuan);
		txt2=(TextView)findViewById(R.id.zhekou);
		txt3=(TextView)findViewById(R.id.jifen);
		// The balance is loaded only here, so the figures are not refetched when the user returns
		// from the list.
		requestData();
	}

	private void requestData() {
		WebserviceUtil utils=WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		
		String url="http://203.0.113.10/shop/customer/app/bonus/balance.shtml";
		
		utils.sendQequest(url, url, null, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onRemoveListener() {
			}
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				if(success){
					JSONObject obj=JSONObject.parseObject(strResponse);
					JSONObject obj2 = obj.getJSONObject("balance");
					System.out.println(strResponse);
					// The mapping is fixed: cmoney goes to the duihuan view, bmoney to zhekou and
					// amoney to jifen.
					txt1.setText(obj2.getString("cmoney"));
					txt2.setText(obj2.getString("bmoney"));
					txt3.setText(obj2.getString("amoney"));
					
				}else{
					System.out.println(strResponse);
					CustomerToast.showToast(CouponActivity.this, "失败！");
				}
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
			}
		});
	}
	
	/**
	 * Each case opens the same list screen and differs only in the type value, which
	 * CouponListActivity sends to the server. A view id outside these three does nothing.
	 */
	public void ClickItem(View v){
		Bundle bd=new Bundle();
		switch(v.getId()){
			case R.id.coupon_item1:
				bd.putInt("type", 1);
				HelpUtils.gotoActivity(this, CouponListActivity.class, bd);
			break;
			case R.id.coupon_item2:
				bd.putInt("type", 2);
				HelpUtils.gotoActivity(this, CouponListActivity.class, bd);
			break;
			case R.id.coupon_item3:
				bd.putInt("type", 3);
				HelpUtils.gotoActivity(this, CouponListActivity.class, bd);
				break;
		}
	}
	/**
	 * Only defers to the superclass, so nothing reloads here, unlike WalletActivity, which
	 * requests in onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
