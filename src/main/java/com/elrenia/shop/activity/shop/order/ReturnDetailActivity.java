/*
 * Shows one refund or return request, named by the "id" extra, and lets the buyer cancel it.
 * onCreate binds the views, wires the buttons and calls requestData. A successful response is
 * parsed into jsonObj and passed to initView. initView picks a state table by refundtype (initAll
 * for return-and-refund, initTuiKuan for refund only), then fills in reason, date, amount,
 * explanation and the credential thumbnails. The cancel button opens a confirmation dialog whose
 * positive click calls requestCancle, which toasts the outcome and closes the screen.
 */
package com.elrenia.shop.activity.shop.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ImageAdapter;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;

import java.util.HashMap;

public class ReturnDetailActivity extends BaseActivity {
	/**
	 * The request id from the launching intent. It is the only parameter sent by both requestData
	 * and requestCancle.
	 */
	String id = "";
	private TextView detail_statetxt;
	private TextView constract_shopper;
	private TextView detail_stateproduce;
	private TextView detail_qxtk;
	private TextView detail_typetxt;
	private TextView detail_reason;
	private TextView detail_date;
	private TextView detail_price;
	private TextView detail_produce;
	ForListGridView returndetail_imggrid;
	
	/**
	 * The three progress dots. A reached step gets the red circle and any other step gets the gray
	 * one, as set by initAll and initTuiKuan.
	 */
	private TextView position1;
	private TextView position2;
	private TextView position3;

	/**
	 * Holds the last successfully parsed detail response. It is left untouched when a request
	 * fails.
	 */
	private JSONObject jsonObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returndetail);
		// The launching intent must carry an extras bundle. Otherwise getExtras() returns null and
		// this line throws.
		id =  getIntent().getExtras().getString("id");
		System.out.println("id:"+id);
		detail_statetxt = (TextView) findViewById(R.id.detail_statetxt);
		constract_shopper = (TextView) findViewById(R.id.constract_shopper);
		detail_stateproduce = (TextView) findViewById(R.id.detail_stateproduce);
		detail_qxtk = (TextView) findViewById(R.id.detail_qxtk);
		detail_typetxt = (TextView) findViewById(R.id.detail_typetxt);
		constract_shopper = (TextView) findViewById(R.id.constract_shopper);
		detail_reason = (TextView) findViewById(R.id.detail_reason);
		detail_date = (TextView) findViewById(R.id.detail_date);
		detail_price = (TextView) findViewById(R.id.detail_price);
		detail_produce = (TextView) findViewById(R.id.detail_produce);
		returndetail_imggrid = (ForListGridView) findViewById(R.id.returndetail_imggrid);
		position1 = (TextView) findViewById(R.id.position_1);
		position2 = (TextView) findViewById(R.id.position_2);
		position3 = (TextView) findViewById(R.id.position_3);
		requestData();
		constract_shopper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomerToast.showToast(ReturnDetailActivity.this, "联系商家");
			}
		});
		// Cancelling needs confirmation: only the dialog's positive click sends the cancel
		// request.
		detail_qxtk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ConfirmRelDialog dialog = new ConfirmRelDialog(
						ReturnDetailActivity.this);
				dialog.showDialog("确定取消退货申请?",
						new ConfirmRelDialog.DialogCallback() {

							@Override
							public void onPositiveClick() {
								requestCancle();
							}
						});

			}
		});
	}
	
	private void requestData(){
		String url = "http://203.0.113.10/shop/customer/app/refund/detail.shtml";
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Only a success result updates the screen. The failure branch and onErrorResponese do
		// nothing, so the layout keeps its default texts.
		utils.sendQequest(url, url, params, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				System.out.println(strResponse);
				if(success){
					jsonObj = JSONObject.parseObject(strResponse);
					initView(jsonObj);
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
	
	private void requestCancle(){
		String url = "http://203.0.113.10/shop/customer/app/refund_closed.shtml";
		WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
		utils.setDialogEnable(true, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// The same id goes to the cancel endpoint. A success or failure result both toast and then
		// finish. onErrorResponese neither toasts nor finishes, so the screen stays open in that
		// case.
		utils.sendQequest(url, url, params, new WebserviceUtil.ResponeseListener() {
			
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				System.out.println(strResponse);
				if(success){
					CustomerToast.showToast(getApplicationContext(), "取消退款成功！");
				}else{
					CustomerToast.showToast(getApplicationContext(), "取消退款失败！");
				}
				finish();
			}
			
			@Override
			public void onRemoveListener() {
				
			}
			
			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				
			}
		});
	}

	private void initOrderData() {

	}
	
	private void initView(JSONObject obj){
			// fastjson's getIntValue yields 0 for a missing key. So only an explicit refundtype of
			// 1 selects the return-and-refund table, and any other value falls to the refund-only
			// one.
			if(obj.getIntValue("refundtype") == 1){
				initAll(obj);
				detail_typetxt.setText("买家申请了退货并退款");
			}else{
				detail_typetxt.setText("买家申请了退款");
				initTuiKuan(obj);
			}
		
			String reason;
			// Only the reason is null-checked. An absent refundamount or rebackcause is
			// concatenated as is after its label.
			if (obj.getString("refundinstructions") == null) {
				reason = "";
			} else {
				reason = obj.getString("refundinstructions");
			}
			detail_reason.setText("退款原因："+reason);
			String date = obj.getString("rebackdate");
			detail_date.setText(date);
			String price = obj.getString("refundamount");
			detail_price.setText("退款金额：¥"+price);
			String produce= obj.getString("rebackcause");
			detail_produce.setText("退款说明："+produce);
			
			// credentials is a JSON array of relative image paths. Each path is prefixed with the
			// image host and passed through GlobalUtil.getImgUrl50_50. For example, two paths give
			// a two-entry imgAry for the grid adapter. With a null or empty array, no adapter is
			// set.
			String aryStr = obj.getString("credentials");
			JSONArray jsonary = JSONArray.parseArray(aryStr);
			if(jsonary!=null&&jsonary.size()>0){
				String[] imgAry = new String[jsonary.size()];
				
			for(int i=0;i<jsonary.size();i++){
				String url = jsonary.getString(i);
				String imgHost = "http://203.0.113.10:8080/";
				String relUrl=GlobalUtil.getImgUrl50_50(imgHost+url);
				imgAry[i] = relUrl;
			}
			ImageAdapter adapter = new ImageAdapter(getApplicationContext(), imgAry);
			returndetail_imggrid.setAdapter(adapter);
			}
			
		
		
	}
	
	/**
	 * Maps rebackstate for a return-and-refund request. States 0, 1 and 2 show the cancel button
	 * with only the first dot red. State 3 hides it with the first two dots red. State 9 hides it
	 * with every dot gray. Any other state leaves the views unchanged.
	 */
	private void initAll(JSONObject obj){
		int refundstate = obj.getIntValue("rebackstate");
		switch (refundstate) {
		case 0:
			detail_statetxt.setText("等待商家审核");
			detail_stateproduce.setText("商家在规定时间内未处理，将自动同意！");
			detail_qxtk.setVisibility(View.VISIBLE);
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;
		case 1:
			detail_statetxt.setText("请买家退货");
			detail_qxtk.setVisibility(View.VISIBLE);
			detail_stateproduce.setText("请买家退货");
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		case 2:
			detail_statetxt.setText("待商家收货");
			detail_qxtk.setVisibility(View.VISIBLE);
			detail_stateproduce.setText("买家在规定时间内未发货，将关闭申请");
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		case 3:
			detail_statetxt.setText("退款已完成");
			detail_stateproduce.setText("退款已完成");
			detail_qxtk.setVisibility(View.GONE);
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_red);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		case 9:
			detail_statetxt.setText("退款已取消");
			detail_stateproduce.setText("退款已取消");
			detail_qxtk.setVisibility(View.GONE);
			position1.setBackgroundResource(R.drawable.shape_circle_gray);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		}
	}
	
	/**
	 * Maps rebackstate for a refund-only request. Only states 0, 3 and 9 are handled. State 3
	 * turns all three dots red, and any other state leaves the views unchanged.
	 */
	private void initTuiKuan(JSONObject obj){
		int refundstate = obj.getIntValue("rebackstate");
		switch (refundstate) {
		case 0:
			detail_statetxt.setText("等待商家处理");
			detail_stateproduce.setText("商家在规定时间内未处理，将自动同意！");
			detail_qxtk.setVisibility(View.VISIBLE);
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		case 3:
			detail_statetxt.setText("商家已退款");
			detail_stateproduce.setText("商家已退款");
			detail_qxtk.setVisibility(View.GONE);
			position1.setBackgroundResource(R.drawable.shape_circle_red);
			position2.setBackgroundResource(R.drawable.shape_circle_red);
			position3.setBackgroundResource(R.drawable.shape_circle_red);
			break;

		case 9:
			detail_statetxt.setText("退款已取消");
			detail_stateproduce.setText("退款已取消");
			detail_qxtk.setVisibility(View.GONE);
			position1.setBackgroundResource(R.drawable.shape_circle_gray);
			position2.setBackgroundResource(R.drawable.shape_circle_gray);
			position3.setBackgroundResource(R.drawable.shape_circle_gray);
			break;

		}
	}

}
