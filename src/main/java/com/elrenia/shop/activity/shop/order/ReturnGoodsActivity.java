/*
 * Lets the user choose between return-with-refund and refund-only for one order item. Both choices
 * forward the item's orderDetailId and price, with a type code, to ReturnShowActivity. Each then
 * finishes this screen, which removes the chooser from the back stack.
 */
package com.elrenia.shop.activity.shop.order;

import android.os.Bundle;
import android.view.View;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.HelpUtils;

public class ReturnGoodsActivity extends BaseActivity {
	
	View returndetail_tuihuo;
	
	View returndetail_tuikuan;
	
	String orderDetailId = "";
	String price = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returngoods);
		returndetail_tuihuo = findViewById(R.id.returndetail_tuihuo);
		returndetail_tuikuan = findViewById(R.id.returndetail_tuikuan);
		// Both extras are read once here and reused by both buttons. The intent must carry an
		// extras bundle, or getExtras() returns null and this throws.
		orderDetailId = getIntent().getExtras().getString("orderDetailId");
		price = getIntent().getExtras().getString("price");
		
		returndetail_tuihuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退货
				Bundle bd = new Bundle();
				bd.putString("orderDetailId", orderDetailId);
				bd.putString("price", price);
				// Type "1" marks a return of goods with refund.
				bd.putString("type", "1");
				HelpUtils.gotoActivity(ReturnGoodsActivity.this, ReturnShowActivity.class, bd);
				
				finish();
			}
		});
		
		returndetail_tuikuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退款
				Bundle bd = new Bundle();
				bd.putString("orderDetailId", orderDetailId);
				bd.putString("price", price);
				// Type "2" marks a refund without returning goods.
				bd.putString("type", "2");
				HelpUtils.gotoActivity(ReturnGoodsActivity.this, ReturnShowActivity.class, bd);
				
				finish();
			}
		});
		
		requestData();
	}
	
	private void requestData(){
		
	}
			
}
