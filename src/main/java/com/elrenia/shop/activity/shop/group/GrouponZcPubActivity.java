/*
 * Lets the user submit a crowd-funding request for one product. The intent supplies the product
 * name, merchantId and productId, and the pub button validates the entered discount before saveZc
 * posts it. Only a JSON response counts as success, which shows a toast and closes the screen.
 */
package com.elrenia.shop.activity.shop.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class GrouponZcPubActivity extends BaseActivity{
	private TextView customProName,pub;
	private EditText discountRate;
	private String merchantId,productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_zc_pub);
		customProName=(TextView) findViewById(R.id.customProName);
		pub=(TextView) findViewById(R.id.pub);
		discountRate=(EditText) findViewById(R.id.discountRate);
		customProName.setText(getIntent().getStringExtra("customproname"));
		merchantId=getIntent().getStringExtra("merchantId");
		productId=getIntent().getStringExtra("productId");
		
		pub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sdr=discountRate.getText().toString();
				if(StringUtils.isEmpty(sdr))
					CustomerToast.showToast(getApplicationContext(), "请填写几折优惠");
				else{
					// Non-numeric input throws and gets its own message. Accepted values lie
					// strictly between 0 and 10, so 8.5 passes while 0 and 10 are rejected.
					try {
						if(Double.parseDouble(sdr)<=0||Double.parseDouble(sdr)>=10){
							CustomerToast.showToast(getApplicationContext(), "请填写0~10的优惠折扣");
							return;
						}
					} catch (Exception e) {
						CustomerToast.showToast(getApplicationContext(), "请填写正确优惠折扣");
						return;
					}
					saveZc();
				}
			}
		});
	}
	
	private void saveZc(){
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// The rate is sent with two decimals: 8.5 becomes "8.50", and because "#" makes the
		// integer digit optional, 0.5 becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		hashmap.put("discountRate", df.format(Double.parseDouble(discountRate.getText().toString())));
		hashmap.put("merchantId", merchantId);
		hashmap.put("productId", productId);
		utils.sendQequest("http://203.0.113.10/shop/customer/app/addCrowdFund.shtml","" ,hashmap, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean isJson) {
				// The non-JSON, removal and error callbacks do nothing, leaving the screen open
				// for another try.
				if(isJson){
					CustomerToast.showToast(getApplicationContext(), "申请已经提交，请等待后台审核");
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
}
