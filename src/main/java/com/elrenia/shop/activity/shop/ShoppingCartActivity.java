/*
 * Shows the shopping cart, reloads it on every onResume, and keeps a select-all checkbox, a total
 * price and a checkout count in step with the adapter. The adapter reports selection changes
 * through UpdateCheckStatusListener. Changes to the select-all box call adapter.checkAll or
 * cancleAll. istouchFlag marks select-all changes made by code so that its listener ignores them.
 * toPay passes the selected item ids to PlaceOrderActivity.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.ShoppingCartAdapter;
import com.elrenia.shop.adapter.shop.ShoppingCartAdapter.UpdateCheckStatusListener;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;
import com.elrenia.shop.view.xlist.XListView.IXListViewListener;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 购物车
 * 
 * @ClassName: ShoppingCartActivity
 * @Description: 购物车
 * 
 */
public class ShoppingCartActivity extends BaseActivity {
	private LinearLayout emptyCart;
	private RelativeLayout goodsRel;
	CheckBox checkBoxaLL; // 全选按钮
	TextView shop_sumPrice, toPay; // 合计和支付按钮
	private XListView xListView;
	JSONArray shopAry;
	private ShoppingCartAdapter adapter;
	/**
	 * Set to false just before code calls setChecked on the select-all box. The listener consumes
	 * it by resetting it to true and returns. It is set only when the checked state actually
	 * changes, so the reset always happens.
	 */
	volatile boolean istouchFlag = true; // 是否进行全选的控制变量
	/**
	 * Total of the selected items, taken from the adapter's callback or checkAll.
	 */
	double sumPrice = 0; // 总价格，从子控件传递过来
	DecimalFormat df = new DecimalFormat("#0.00"); // 创建decimal对象， 格式化价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_cart);

		emptyCart = (LinearLayout) findViewById(R.id.emptyCart);
		goodsRel = (RelativeLayout) findViewById(R.id.goodsRel);

		xListView = (XListView) findViewById(R.id.xListView);
		checkBoxaLL = (CheckBox) findViewById(R.id.chebox_all);
		shop_sumPrice = (TextView) findViewById(R.id.shop_sumPrice);
		toPay = (TextView) findViewById(R.id.cart_topay);
		shop_sumPrice.setText("¥" + sumPrice);
		emptyCart.setVisibility(View.GONE);
		goodsRel.setVisibility(View.VISIBLE);

		checkBoxaLL.setOnCheckedChangeListener(new myOnCheckChangeListener());
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull refresh reloads without the dialog.
				requestData(false);
			}

			@Override
			public void onLoadMore() {

			}
		});
		shopAry = new JSONArray();
		adapter = new ShoppingCartAdapter(this, shopAry);
		xListView.setAdapter(adapter);
		adapter.setUpdateCheckStatusListener(new UpdateCheckStatusListener() {

			@Override
			public void updateCheckStatus(boolean isAllCheck, double price) {
				sumPrice = price;
				// 子项改变时，和全选按钮对应
				if (checkBoxaLL.isChecked() != isAllCheck) {
					istouchFlag = false;
					checkBoxaLL.setChecked(isAllCheck);
				}
				shop_sumPrice.setText("¥ " + df.format(sumPrice));
				int size = adapter.getSize();
				toPay.setText("去结算(" + size + ")");
			}

			@Override
			public void updateData() {
				// The adapter asks for a full reload, shown with the dialog.
				requestData(true);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from another screen shows the current cart.
		requestData(true);
		super.onResume();
	}

	private void requestData(boolean flag) {
		WebserviceUtil util = WebserviceUtil.getInstance(getApplicationContext());
		util.setDialogEnable(flag, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		util.sendQequest("http://203.0.113.10/shop/customer/app/cart.shtml",
				"http://203.0.113.10/shop/customer/app/cart.shtml", params, new ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse, boolean success) {
				System.out.println(strResponse + "");
				xListView.stopRefresh();
				if (shopAry != null) {
					shopAry.clear();
				}
				if (success) {
					// The body is expected to be a JSON array of cart entries; a null or empty
					// array shows the empty-cart layout.
					shopAry = JSONArray.parseArray(strResponse);
					if (shopAry == null || shopAry.size() == 0) {
						emptyCart.setVisibility(View.VISIBLE);
						goodsRel.setVisibility(View.GONE);
					} else {
						emptyCart.setVisibility(View.GONE);
						goodsRel.setVisibility(View.VISIBLE);
					}
					adapter.update(shopAry);
					// After a reload nothing is selected: the select-all box is cleared without
					// running its listener, and the total and count are reset to zero.
					if (checkBoxaLL.isChecked()) {
						istouchFlag = false;
						checkBoxaLL.setChecked(false);
					}
					sumPrice = 0;
					shop_sumPrice.setText("¥ " + sumPrice);
					toPay.setText("去结算(0)");
				} else {
					CustomerToast.showToast(getApplicationContext(), "获取数据失败！");
				}
			}

			@Override
			public void onRemoveListener() {
				xListView.stopRefresh();
			}

			@Override
			public void onErrorResponese(ErrorCode error) {
				xListView.stopRefresh();
			}
		});
	}

	private class myOnCheckChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A change made by code: the flag is consumed and the list is left as it is.
			if (!istouchFlag) { // false 不能更改列表数据
				istouchFlag = true;
				return;
			}

			if (isChecked) { // 全选按钮
				// checkAll returns the total price of all items, for example 12.5 plus 30
				// displayed as "¥ 42.50".
				sumPrice = adapter.checkAll();
				shop_sumPrice.setText("¥ " + df.format(sumPrice));
			} else {
				adapter.cancleAll();
				sumPrice = 0;
				shop_sumPrice.setText("¥ " + sumPrice);
			}
			int size = adapter.getSize();
			toPay.setText("去结算(" + size + ")");
		}
	}

	public void toShopping(View v) { // 去逛逛
		// sp comes from BaseActivity; the stored currMain value 2 picks the tab that MainActivity
		// opens on.
		sp.edit().putInt("currMain", 2).commit(); // 设置进入主页时显示的 tab
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void toPay(View v) { // 去支付
		// An empty string means nothing is selected, so the user gets a toast instead of the order
		// screen.
		String str = adapter.getCheckListDetailIds();
		if (str.equals("")) {
			CustomerToast.showToast(this, "请选择商品！");
		} else {
			Intent intent = new Intent();
			intent.putExtra("items", str);
			intent.setClass(getApplicationContext(), PlaceOrderActivity.class);
			startActivity(intent);
		}

	}

}
