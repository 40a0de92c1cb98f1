/*
 * Renders one order, passed as JSON in the jsonData extra, and turns its bottom button into the
 * next step for that order. onCreate fills in the goods grid, receiver, delivery day, invoice,
 * shop, shipping, totals and discount breakdown. It then sets the button label and colours from
 * orderstate and, for orders awaiting review, from commentstate and dcommentstate. orderstate is
 * also copied into ordertype, which toPay later reads to choose between the payment screen, a
 * reminder toast, a confirm-receipt dialog or the review screen. Confirming receipt goes through
 * requstPositive, which posts the order id and closes the screen when the server reports success.
 */
package com.elrenia.shop.activity.shop.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.PayActivity;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.adapter.shop.order.OrderDetailGridAdapter;
import com.elrenia.shop.popupDialog.dialog.ConfirmDialogPup;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ForListGridView;

import java.util.HashMap;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity {
	private JSONObject jsonObj;
	TextView orderDetail;
	private ForListGridView listView;
	private OrderDetailGridAdapter goodsAdapter;
	private View addressLin;

	JSONArray orderdetail;

	/**
	 * Copy of orderstate kept for toPay, which runs after onCreate and cannot see onCreate's local
	 * variable.
	 */
	int ordertype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		String jsonData = getIntent().getStringExtra("jsonData");
		jsonObj = JSONObject.parseObject(jsonData);
		System.out.println(jsonObj);
		listView = (ForListGridView) findViewById(R.id.listView);
		orderDetail = (TextView) findViewById(R.id.detail_btn);

		// 1-待发货,2-待收货,3-待评价
		String orderstatestr = jsonObj.getString("orderstate") == null ? "0"
				: jsonObj.getString("orderstate");
		// A missing orderstate becomes "0", so the order is treated as unpaid and the button
		// offers payment; a non-numeric value would make parseInt throw NumberFormatException.
		int orderstate = Integer.parseInt(orderstatestr);
		ordertype = orderstate;
		orderdetail = jsonObj.getJSONArray("orderdetail");
		goodsAdapter = new OrderDetailGridAdapter(this, orderdetail, orderstate);
		listView.setAdapter(goodsAdapter);

		// 收货人与电话
		TextView nickmobile = (TextView) findViewById(R.id.nickmobile);
		// 收货地址
		TextView shipaddress = (TextView) findViewById(R.id.addressinfo);

		// 库存识别号
		String inventoryidStr = jsonObj.getString("inventoryid") == null ? "0"
				: jsonObj.getString("inventoryid");
		// 收货地址
		String shipaddressStr = jsonObj.getString("shipaddress") == null ? ""
				: jsonObj.getString("shipaddress");
		String receiver = jsonObj.getString("receiver");
		String receiverphone = jsonObj.getString("receiverphone");

		nickmobile.setText("收货人：" + receiver + "    " + receiverphone);
		shipaddress.setText("收货地址：" + shipaddressStr);

		// 送货日期
		TextView paytype = (TextView) findViewById(R.id.typedetail);
		String shipday = jsonObj.getString("shipday") == null ? ""
				: jsonObj.getString("shipday");

		// An empty or absent shipday is shown as 任意日期, the same default that the delivery-date
		// screen starts with.
		if (!shipday.equals("")) {
			paytype.setText(shipday);
		} else {
			paytype.setText("任意日期");
		}

		// 发票抬头
		String receiptcontent = jsonObj.getString("receiptcontent") == null ? ""
				: jsonObj.getString("receiptcontent");
		TextView receipt_info = (TextView) findViewById(R.id.receipt_info);
		String receipttype = jsonObj.getString("receipttype") == null ? ""
				: jsonObj.getString("receipttype");
		// receipttype "0" shows the company label above the invoice title. Any other value except
		// "1", including an absent one, shows 无需发票, and "1" leaves the text view as the layout
		// defines it.
		if (!"1".equals(receipttype)) {
			if ("0".equals(receipttype)) {
				// 公司
				String repetype = "公司";
				receipt_info.setText(repetype + "\n" + receiptcontent);
			} else {
				// 无需发票
				String repetype = "无需发票";
				receipt_info.setText(repetype);

			}
		}

		TextView business_name = (TextView) findViewById(R.id.business_name);

		LinearLayout chatin = (LinearLayout) findViewById(R.id.chatin);

		String shopname = jsonObj.getString("shopname") == null ? ""
				: jsonObj.getString("shopname");
		final String supplierid = jsonObj.getString("supplierid") == null ? ""
				: jsonObj.getString("supplierid");
		business_name.setText(shopname);
		// Final copies let the click listener pass the shop's supplier id and name to the chat
		// screen as the person being messaged.
		final String toUserId = supplierid;
		final String toNickName = shopname;
		chatin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("toUserId", toUserId);
				bd.putString("toNickName", toNickName);
				bd.putString("toUserImg", "");
				HelpUtils.gotoActivity(OrderDetailActivity.this, ChatActivity.class, bd);

			}
		});

		// 运费
		TextView orderdetail_youfei = (TextView) findViewById(R.id.orderdetail_youfei);
		String shipping = jsonObj.getString("shipping") == null ? "0"
				: jsonObj.getString("shipping");
		// A missing shipping value counts as 0 and shows 免运费; otherwise the parsed double is
		// printed as is, so "12.50" shows as ¥12.5.
		double dshipping = Double.parseDouble(shipping);
		if (dshipping == 0.0d) {
			orderdetail_youfei.setText("免运费");

		} else {
			orderdetail_youfei.setText("¥" + dshipping);

		}

		// 总价
		TextView orderdetail_priceall = (TextView) findViewById(R.id.orderdetail_priceall);
		String ordermoney = jsonObj.getString("ordermoney");
		orderdetail_priceall.setText("¥"
				+ BigDecimalCompute.priceDoubleString(ordermoney));

		// 实付金额明细
		TextView orderdetail_pricedetail = (TextView) findViewById(R.id.orderdetail_pricedetail);

		String useAmoney = jsonObj.getString("useamoney");
		String usebmoney = jsonObj.getString("usebmoney");
		String fullcutmoney = jsonObj.getString("fullcutmoney");

		// Each non-empty deduction adds a segment ending in a semicolon. For example, useamoney 5
		// and fullcutmoney 3 with usebmoney absent give ( 使用积分:¥5; 店铺优惠:¥3;). When none is
		// present, the line is set to the empty string.
		String detailPayStr = "";
		if (useAmoney != null && !useAmoney.equals("")) {
			detailPayStr += " 使用积分:¥" + useAmoney + ";";
		}
		if (usebmoney != null && !usebmoney.equals("")) {
			detailPayStr += " 使用兑换券:¥" + usebmoney + ";";
		}
		if (fullcutmoney != null && !fullcutmoney.equals("")) {
			detailPayStr += " 店铺优惠:¥" + fullcutmoney + ";";
		}

		if (!detailPayStr.equals("")) {
			orderdetail_pricedetail.setText("(" + detailPayStr + ")");
		} else {
			orderdetail_pricedetail.setText(detailPayStr);
		}

		// 订单编号
		TextView orderidtxt = (TextView) findViewById(R.id.orderdetail_orderid);
		String orderid = jsonObj.getString("orderid") == null ? "" : jsonObj
				.getString("orderid");

		orderidtxt.setText("订单编号:  " + orderid);
		
		// 提交时间
		TextView orderdetail_orderdate = (TextView) findViewById(R.id.orderdetail_orderdate);
		String orderdate = jsonObj.getString("orderdate") == null ? ""
				: jsonObj.getString("orderdate");

		orderdetail_orderdate.setText("提交时间:  " + orderdate);

		
		// 是否自提
		int ismentioning = jsonObj.getIntValue("ismentioning");
		// 交易评价状态
		int commentState = jsonObj.getIntValue("commentstate");

		// State 0 gets the pay label, states 4 and 5 keep the label from the layout, and any value
		// outside 0 to 5 is shown in grey as 交易关闭.
		switch (orderstate) {
		case 0:
			// 款项直接支付
			orderDetail.setText("立即支付");
			break;

		case 1:
			String mentioningcode = jsonObj.getString("mentioningcode") == null ? ""
					: jsonObj.getString("mentioningcode");
			// Self-pickup orders show their pickup code here instead of the reminder label, and
			// the click handler set further down is cleared for this case.
			if (ismentioning == 1) {

				orderDetail.setText("提货码:" + mentioningcode);
			} else {
				orderDetail.setText("提醒卖家发货");
			}

			break;
		case 2:
			orderDetail.setText("确认收货");
			break;
		case 3:

			int dcommentState = jsonObj.getInteger("dcommentstate");

			// Red 立即评价 is shown for 0/0 and red 追加评价 for a nonzero commentstate with dcommentstate
			// 1. Grey 交易完成 is shown for commentstate 0 with a nonzero dcommentstate, or for a
			// nonzero commentstate with dcommentstate 2.
			if (commentState == 0) {

				if (dcommentState == 0) {
					orderDetail.setText("立即评价");
					orderDetail.setBackgroundResource(R.drawable.shape_btn_red);
					orderDetail.setTextColor(getResources().getColor(
							R.color.white));

				} else {
					orderDetail.setText("交易完成");
					orderDetail.setBackgroundResource(R.drawable.shape_bg_white);
					orderDetail.setTextColor(getResources().getColor(
							R.color.font_gray));

				}
			} else {
				if (dcommentState == 2) {
					orderDetail.setText("交易完成");
					orderDetail.setBackgroundResource(R.drawable.shape_bg_white);
					orderDetail.setTextColor(getResources().getColor(
							R.color.font_gray));

				} else if (dcommentState == 1) {
					orderDetail.setText("追加评价");
					orderDetail.setBackgroundResource(R.drawable.shape_btn_red);
					orderDetail.setTextColor(getResources().getColor(
							R.color.white));

				}
			}

			break;
		case 4:
		case 5:

			break;
		default:
			orderDetail.setBackgroundResource(R.drawable.shape_bg_white);
			orderDetail.setTextColor(getResources().getColor(
					R.color.font_gray));
			orderDetail.setText("交易关闭");
			break;
		}

		// Every state except self-pickup awaiting shipment routes clicks to toPay, which does
		// nothing for states it has no case for.
		if (orderstate == 1) {
			if (ismentioning == 1) {
				orderDetail.setOnClickListener(null);

			} else {
				orderDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPay(v);
					}
				});

			}

		} else {

			orderDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPay(v);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 按订单状态处理底部按钮点击
	 * 
	 * @param v
	 */
	public void toPay(View v) {

		Bundle bd = new Bundle();
		// The whole order is forwarded under the jsonObj key, which is the extra
		// EvaluationActivity parses on start.
		bd.putString("jsonObj", jsonObj.toJSONString());
		int dcommentState;
		int commentState;
		switch (ordertype) {
		case 0:
			HelpUtils.gotoActivity(this, PayActivity.class, bd);
			break;
		case 1:
			// 仅提示催商家发货
			CustomerToast.showToast(this, "催商家发货");
			break;
		case 2:
			// 确认收货
			ConfirmDialogPup pup = new ConfirmDialogPup(this);
			// The order id is read only once the user confirms; an absent id becomes empty, so
			// requstPositive sends nothing.
			pup.showDialog("请您收到货后再点击“确定”，否则可能钱货两空！");
			pup.setOnPositiveClickListener(new ConfirmDialogPup.OnPositiveClickListener() {
				@Override
				public void onPositiveClick() {
					String orderId = jsonObj.getString("orderid") == null ? ""
							: jsonObj.getString("orderid");
					requstPositive(orderId);
				}
			});

			break;
		case 3:
			// These are read again here because onCreate kept them only as locals. Only 0/0 and
			// nonzero/1 open the review screen, the same pairs for which EvaluationActivity builds
			// its form.
			commentState = jsonObj.getIntValue("commentstate");
			dcommentState = jsonObj.getIntValue("dcommentstate");
			// 交易评价状态
			if (commentState == 0) {
				// 订单评价
				if (dcommentState == 0) {
					HelpUtils.gotoActivity(this, EvaluationActivity.class, bd);
				}
			} else {
				// 追加评价
				if (dcommentState == 2) {
				} else if (dcommentState == 1) {
					HelpUtils.gotoActivity(this, EvaluationActivity.class, bd);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 设置 确认事件处理
	 * 
	 * @param orderId
	 */
	private void requstPositive(String orderId) {
		// An empty id sends no request and shows no message.
		if (!orderId.equals("")) {
			WebserviceUtil util = WebserviceUtil.getInstance(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("orderId", orderId);
			util.setDialogEnable(true, this);
			util.sendQequest("http://203.0.113.10/shop/customer/app/order/confirm_receipt.shtml",
					"http://203.0.113.10/shop/customer/app/order/confirm_receipt.shtml", params,
					new WebserviceUtil.ResponeseListener() {

						@Override
						public void onRemoveListener() {
						}

						@Override
						public void onResultResponese(String strResponse,
                                                      boolean isSuccess) {
							if (isSuccess) {
								CustomerToast.showToast(OrderDetailActivity.this,
										"确认收货成功!");
								// Closing on success returns the user to the previous screen
								// instead of leaving this order shown in its old awaiting-receipt
								// state.
								finish();

							} else {
								CustomerToast.showToast(OrderDetailActivity.this,
										"确认收货失败!");
							}

						}

						@Override
						public void onErrorResponese(WebserviceUtil.ErrorCode error) {
						}
					});
		}

	}
}
