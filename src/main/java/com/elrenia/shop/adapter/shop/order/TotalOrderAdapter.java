/*
 * Lists a customer's orders from a JSON array, showing in each row the order number, date, state
 * label, total, shipping or pickup label, and a grid of the order's goods. The numeric order state
 * drives both the action button's text and style (getState) and what a tap on it does
 * (MyOnClickListener): open payment, show a toast, confirm receipt through a dialog and a server
 * request, or open evaluation. Tapping the row or any goods cell opens the detail screen with the
 * whole order serialized as JSON. After a successful receipt confirmation the registered
 * OrdercallBak is notified, so the host can reload and pass new data to updateData.
 */
package com.elrenia.shop.adapter.shop.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.PayActivity;
import com.elrenia.shop.activity.shop.order.EvaluationActivity;
import com.elrenia.shop.activity.shop.order.OrderDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;

import java.util.HashMap;

public class TotalOrderAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	JSONArray jsonArray;
	OrdercallBak ordercallBak;

	public TotalOrderAdapter(Activity mContext, JSONArray jsonArray) {
		this.mContext = mContext;
		this.jsonArray = jsonArray;
	}

	public void updateData(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArray == null ? 0 : jsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public void setOrdercallBak(OrdercallBak ordercallBak) {
		this.ordercallBak = ordercallBak;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners created below capture this row's order object.
		final JSONObject jsonObj = jsonArray.getJSONObject(position);

		// ViewHolder.get inflates or reuses convertView and caches the child views looked up
		// through getView.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_totalorder, position);

		// 订单状态
		TextView order_type = (TextView) holder.getView(R.id.order_type);
		// 订单时间
		TextView order_time = (TextView) holder.getView(R.id.order_time);
		// 订单号
		TextView order_businessName = (TextView) holder
				.getView(R.id.order_businessName);
		// 订单总价
		TextView total_price = (TextView) holder.getView(R.id.total_price);
		// 操作按钮
		TextView order_submit = (TextView) holder.getView(R.id.order_submit);

		// 运费
		TextView yunfei_price = (TextView) holder.getView(R.id.yunfei_price);

		String orderid = jsonObj.getString("orderid") == null ? "" : jsonObj
				.getString("orderid");
		order_businessName.setText("订单号:" + orderid);

		String time = jsonObj.getString("orderdate") == null ? "" : jsonObj
				.getString("orderdate");
		order_time.setText(time);

		// A missing state is treated as 0, the unpaid state; a non-numeric value makes parseInt
		// throw NumberFormatException.
		String orderstate = jsonObj.getString("orderstate") == null ? "0"
				: jsonObj.getString("orderstate");
		int state = Integer.parseInt(orderstate);
		jsonObj.getIntValue("dcommentstate");
		int ismentioning=jsonObj.getIntValue("ismentioning");
		
		// Besides returning the label, this call sets the button's text, background and text
		// color.
		String stateStr = getState(state, order_submit, jsonObj);
		order_type.setText(stateStr);
		
		if(state==1){
			//判断是否是上门自提
			if(ismentioning==1){
				order_submit.setOnClickListener(null);
			}else{
				order_submit.setOnClickListener(new MyOnClickListener(state,
						jsonObj));
			}
			
		}else{
			order_submit.setOnClickListener(new MyOnClickListener(state,
					jsonObj));
		}
		

		String ordermoney = jsonObj.getString("ordermoney") == null ? "0"
				: jsonObj.getString("ordermoney");

		String moneystr = BigDecimalCompute.priceDoubleString(ordermoney);

		total_price.setText("¥ " + moneystr);
		System.out.println("money:"+moneystr);
		
		
		String shipping = jsonObj.getString("shipping") == null ? "0" : jsonObj
				.getString("shipping");
		// A non-numeric shipping value makes parseDouble throw.
		double dshipping = Double.parseDouble(shipping);

		// Only delivery orders show a fee or free-shipping label; pickup orders show the pickup
		// label whatever their fee is.
		if(ismentioning==0){
			if (dshipping == 0) {
				yunfei_price.setText("免运费");
			} else {
				yunfei_price.setText("¥" + dshipping);
			}
		}else{
			yunfei_price.setText("上门自提");
		}
		

		JSONArray orderdetail = jsonObj.getJSONArray("orderdetail");

		ForListGridView gridview = (ForListGridView) holder
				.getView(R.id.totalorder_grid);
		// A new goods adapter is built on every bind, with the row position.
		TotalOrderGridAdapter goodsAdapter = new TotalOrderGridAdapter(
				mContext, orderdetail, position);
		gridview.setAdapter(goodsAdapter);
		View view = holder.getConvertView();
		// Both the row and its goods grid open the same detail screen, under the key "jsonData".
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("jsonData", jsonObj.toJSONString());
				HelpUtils.gotoActivity(mContext, OrderDetailActivity.class, bd);
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bd = new Bundle();
				bd.putString("jsonData", jsonObj.toJSONString());
				HelpUtils.gotoActivity(mContext, OrderDetailActivity.class, bd);
			}
		});

		return view;
	}

	/**
	 * Maps the state to a label and styles the button as a side effect. For example, state 3 with
	 * commentstate 0 and dcommentstate 0 gives a red "evaluate now" button, and any state outside
	 * 0 to 5 gives a gray "transaction closed" one.
	 */
	private String getState(int orderstate, TextView order_submit,
			JSONObject jsonObj) {
		String orderstateStr="";
		int dcommentState=jsonObj.getIntValue("dcommentstate");
		int commentState=jsonObj.getIntValue("commentstate");
		
		switch (orderstate) {
		case 0: // 待付款
			orderstateStr="待付款";
			order_submit.setText("立即支付");
			order_submit.setBackgroundResource(R.drawable.shape_btn_red);
			order_submit.setTextColor(mContext.getResources().getColor(
					R.color.white));
			break;
		case 1:
			int ismentioning=jsonObj.getIntValue("ismentioning");
			orderstateStr="已付款";
			if(ismentioning==0){ //货运
				order_submit.setText("提醒卖家发货");
				order_submit.setBackgroundResource(R.drawable.shape_btn_red);
				order_submit.setTextColor(mContext.getResources().getColor(
						R.color.white));
			}else{
				String codeStr=jsonObj.getString("mentioningcode") == null ? "" : jsonObj.getString("mentioningcode");
				order_submit.setText("提货码:"+codeStr);
				order_submit.setBackgroundResource(R.drawable.shape_btn_red);
				order_submit.setTextColor(mContext.getResources().getColor(R.color.white));
				
			}
			
			break;
		case 2: // 已发货
			orderstateStr="已发货";
			order_submit.setText("确认收货");
			order_submit.setBackgroundResource(R.drawable.shape_btn_red);
			order_submit.setTextColor(mContext.getResources().getColor(
					R.color.white));
			break;
		case 3: // 已收货
			orderstateStr="已收货";
			// With commentstate 0, dcommentstate 0 invites a first review; otherwise,
			// dcommentstate 2 means finished and 1 invites a follow-up review.
			if(commentState==0){
				if(dcommentState==0){
					order_submit.setText("立即评价");
					order_submit.setBackgroundResource(R.drawable.shape_btn_red);
					order_submit.setTextColor(mContext.getResources().getColor(
							R.color.white));
				}else{
					order_submit.setText("交易完成");
					order_submit.setBackgroundResource(R.drawable.shape_bg_white);
					order_submit.setTextColor(mContext.getResources().getColor(
							R.color.font_gray));
				}
				break;
			}else{
				if(dcommentState==2){
					order_submit.setText("交易完成");
					order_submit.setBackgroundResource(R.drawable.shape_bg_white);
					order_submit.setTextColor(mContext.getResources().getColor(R.color.font_gray));
				}else if(dcommentState==1){
					order_submit.setText("追加评价");
					order_submit.setBackgroundResource(R.drawable.shape_btn_red);
					order_submit.setTextColor(mContext.getResources().getColor(
							R.color.white));
				}
			}
			
			break;
		case 4: // 退货
			orderstateStr="已退货";
			order_submit.setText("已退货");
			order_submit.setBackgroundResource(R.drawable.shape_btn_red);
			order_submit.setTextColor(mContext.getResources().getColor(
					R.color.white));
			break;
		case 5: // 已退款
			orderstateStr="已退款";
			order_submit.setText("查看详情");
			order_submit.setBackgroundResource(R.drawable.shape_btn_red);
			order_submit.setTextColor(mContext.getResources().getColor(
					R.color.white));
			break;
		default: // 交易关闭
			orderstateStr="交易关闭";
			order_submit.setBackgroundResource(R.drawable.shape_bg_white);
			order_submit.setTextColor(mContext.getResources().getColor(
					R.color.font_gray));
			order_submit.setText("交易关闭");
			break;
		}

		return orderstateStr;
	}

	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Captures the state and order at bind time; the switch has no default branch, so a tap in
		 * any state outside 0 to 5 does nothing.
		 */
		int status = 0;
		JSONObject jsonobj;

		public MyOnClickListener(int status, JSONObject jsonobj) {
			this.status = status;
			this.jsonobj = jsonobj;
		}

		@Override
		public void onClick(View v) {
			switch (status) {
			case 0: // 待付款--立即支付
				Bundle bd = new Bundle();
				bd.putString("jsonObj", jsonobj.toJSONString());
				HelpUtils.gotoActivity(mContext, PayActivity.class, bd);
				break;
			case 1: // 已付款 --提醒卖家发货

				CustomerToast.showToast(mContext, "提醒卖家发货");

				break;
			case 2: // 已发货--确认收货
				ConfirmRelDialog dialg = new ConfirmRelDialog(mContext);
				dialg.showDialog("请您收到货后再点击“确定”，否则可能钱货两空！",
						new ConfirmRelDialog.DialogCallback() {

							@Override
							public void onPositiveClick() {
								// A missing order id becomes empty, and requstPositive then sends
								// nothing.
								String s = jsonobj.getString("orderid") == null ? ""
										: jsonobj.getString("orderid");
								requstPositive(s);
							}
						});

				break;
			case 3: // 已收货--评价
				// Mirrors the branches in getState, so evaluation opens only in the cases where
				// the button invites a first or follow-up review.
				int dcommentState=jsonobj.getIntValue("dcommentstate");
				int commentState=jsonobj.getIntValue("commentstate");
				if(commentState==0){
					if(dcommentState==0){
						EvaluationAction(jsonobj);
					}
				}else{
					if(dcommentState==2){
						
					}else if(dcommentState==1){
						EvaluationAction(jsonobj);
					}
				}
				
				break;
			case 4: // 退货
				CustomerToast.showToast(mContext, "退货状态");
				break;
			case 5: // 已退款
				CustomerToast.showToast(mContext, "已退款");
				break;

			}
		}
	}

	/**
	 * Skips empty ids. Otherwise it posts the id with a progress dialog enabled, and only when the
	 * response flag is true does it notify the callback, if one is set, and show the success
	 * toast.
	 */
	private void requstPositive(String orderId) {
		if (!orderId.equals("")) {
			WebserviceUtil util = WebserviceUtil.getInstance(mContext);
			String url = "http://203.0.113.1/shop/customer/app/order/confirm_receipt.shtml";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("orderId", orderId);
			util.setDialogEnable(true, mContext);
			util.sendQequest(url, url, params,
					new WebserviceUtil.ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse,
								boolean flag) {
							if(flag){
								if(ordercallBak!=null){
									ordercallBak.confirmCallBack();
								}
								CustomerToast.showToast(mContext, "确认收货成功!");
							}
						}

						@Override
						public void onRemoveListener() {

						}

						@Override
						public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {

						}
					});
		}
	}

	private void EvaluationAction(JSONObject jsonObj) {
		Bundle bd=new Bundle();
		// The evaluation screen gets the whole order under "jsonObj", the same key the payment
		// screen receives.
		bd.putString("jsonObj", jsonObj.toJSONString());
		HelpUtils.gotoActivity(mContext, EvaluationActivity.class, bd);
	}
	
	/**
	 * Optional hook set through setOrdercallBak; when it is null, a confirmed receipt only shows
	 * the toast.
	 */
	public interface OrdercallBak{
		public void confirmCallBack();
	}
}
