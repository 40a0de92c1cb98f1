/*
 * Exercises the buying path of the shop app under Robolectric against the server's in-memory
 * store. It covers the spec popup on a goods page and its stock limits, then the cart with its
 * ticks, totals and deletion. It also covers placing an order with a delivery day, an invoice,
 * points, a coupon and full-cut discounts. Address management is tested for a user who has none,
 * and paying is tested through the WeChat request. Tests seed cart rows directly with line and
 * then assert both the shown texts and the store rows the app produced. The static helpers walk
 * the view tree so tests can find views by text or id.
 */
package com.elrenia.shop.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.AddressEditActivity;
import com.elrenia.shop.activity.shop.PayActivity;
import com.elrenia.shop.activity.shop.PlaceOrderActivity;
import com.elrenia.shop.activity.shop.PlaceOrderCouponActivity;
import com.elrenia.shop.activity.shop.ShoppingCartActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.order.AddressManageActivity;
import com.elrenia.shop.activity.shop.order.ReceiptActivity;
import com.elrenia.shop.activity.shop.order.TotalOrder2Activity;
import com.elrenia.shop.view.wheel.WheelView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.Store;

/** Buying as a user reaches it: spec popup, cart, checkout, addresses, pay. */
public class BuyTest extends ShopTestBase {

	/**
	 * Picks a colour and a size and raises the count from 1 to 3 with two plus taps. One cart row
	 * must result, with sku 100106, count 3 and cartId 10001-20001 (uid, a dash, then the shop).
	 */
	@Test
	public void specPopupAddsChosenSkuToCart() {
		loginAs("10001");
		ShopInfoActivity goods = goods("1001");
		goods.findViewById(R.id.shopinfo_addgoods).performClick();
		// The spec chooser is a PopupWindow, reached through the application shadow's latest popup
		// rather than through the activity's views.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop, "蓝色碎花");
		click(pop, "L");
		pop.findViewById(R.id.pop_gp_add).performClick();
		pop.findViewById(R.id.pop_gp_add).performClick();
		assertEquals("3", ((TextView) pop.findViewById(R.id.pop_gp_num)).getText().toString());
		pop.findViewById(R.id.pop_gp_buygoods).performClick();
		// The cart screen is not recorded at the moment of the click, so the test waits until an
		// intent has been recorded before next consumes it.
		waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
		ShoppingCartActivity cart = next(goods, ShoppingCartActivity.class);
		waitFor(() -> texts(cart.getWindow().getDecorView()).contains("蓝色碎花－L"));
		synchronized (server.store()) {
			JSONObject line = server.store().list("carts").getJSONObject(0);
			// The three fields are joined into one string so that a single assertion shows all of
			// them on failure.
			assertEquals("100106 3 10001-20001", line.getString("productId") + " " + line.get("count") + " " + line.getString("cartId"));
		}
	}

	/**
	 * Pink L is raised from 1 to 7 with six taps. Switching to blue, which has 6 in stock, must
	 * pull the shown count down to 6 rather than keep 7.
	 */
	@Test
	public void theCountFollowsTheStockOfTheSpecChosenNext() {
		loginAs("10001");
		ShopInfoActivity goods = goods("1001");
		goods.findViewById(R.id.shopinfo_addgoods).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop, "粉色碎花");
		click(pop, "L");
		for (int i = 0; i < 6; i++) {
			pop.findViewById(R.id.pop_gp_add).performClick();
		}
		click(pop, "蓝色碎花"); // 6 in stock
		assertEquals("6", ((TextView) pop.findViewById(R.id.pop_gp_num)).getText().toString());
	}

	/**
	 * Blue M has no stock, so buying now must end in the failure toast, with no cart row written
	 * and no screen started.
	 */
	@Test
	public void buyNowOfASkuOutOfStockIsRefused() {
		loginAs("10001");
		ShopInfoActivity goods = goods("1001");
		goods.findViewById(R.id.shopinfo_buygoods).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop, "蓝色碎花");
		click(pop, "M");
		pop.findViewById(R.id.pop_gp_buygoods).performClick();
		waitFor(() -> "加入失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().list("carts").isEmpty());
		assertNull(shadowOf(goods).peekNextStartedActivity());
	}

	/**
	 * The cart holds the dress 100102 x1, sku 101301 x2 and the kettle 101601 x1. Ticking all
	 * gives 346. One plus on the dress gives 505, so the dress costs 159 each. Unticking the
	 * second shop leaves 318 = 2 × 159. Checkout then passes only the dress line.
	 */
	@Test
	public void cartCountsTicksDeleteAndCheckout() {
		loginAs("10001");
		String dress = line("100102", 1);
		line("101301", 2);
		String kettle = line("101601", 1);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		View root = cart.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("304不锈钢电水壶"));
		cart.findViewById(R.id.chebox_all).performClick();
		// Runs the posts queued on the main looper, so the sum text is updated before it is read.
		idle();
		assertEquals("¥ 346.00", text(cart, R.id.shop_sumPrice));
		views(root, R.id.add).get(0).performClick();
		waitFor(() -> text(cart, R.id.shop_sumPrice).equals("¥ 505.00"));
		assertEquals(2, count(dress));
		// Shop rows follow layout order: row 0 is shop 20001 with the dress, and row 1 is shop
		// 20004 with the other two lines (see line's shop rule).
		shopBox(root, 1).performClick();
		idle();
		assertEquals("¥ 318.00", text(cart, R.id.shop_sumPrice));
		assertEquals("去结算(1)", text(cart, R.id.cart_topay));
		cart.findViewById(R.id.cart_topay).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
		// The items extra holds comma-joined cartDetailIds, which is the form the order tests
		// build by hand. Here it holds only the dress's id.
		assertEquals(dress, order.getStringExtra("items"));

		// The delete buttons follow row order, so the third one belongs to the kettle.
		views(root, R.id.delete).get(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		waitFor(() -> count(kettle) == 0 && !texts(root).contains("304不锈钢电水壶"));
		// The shop header stays because sku 101301 still belongs to that shop.
		assertTrue(texts(root).contains("数码优品专营店"));
	}

	/**
	 * A 1600dp-tall screen keeps both shop sections laid out, so views() can find the second
	 * shop's coupon row. The next test shows that the second section is missing at the default
	 * size.
	 */
	@Test
	@Config(qualifiers = "w360dp-h1600dp-mdpi")
	public void placeOrderWithDayInvoicePointsCouponAndFullCut() {
		loginAs("10001");
		String items = line("100102", 2) + "," + line("101301", 2);
		String kettle = line("101601", 1);
		PlaceOrderActivity place = Robolectric.buildActivity(PlaceOrderActivity.class,
				new Intent().putExtra("items", items)).setup().get();
		View root = place.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("数码优品专营店"));
		// Advances the main looper clock by one second, so posts delayed while the page loads have
		// run before the address and total are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(texts(root).contains("收货人：张小明   13800138001\n浙江省杭州市西湖区文三路"));
		// 2 × 159 less a full cut of 20 gives 298 for the dress shop, and 2 × 49 plus 10 shipping
		// gives 108 for the other shop; 298 + 108 = 406.
		assertEquals("¥ 406.0", text(place, R.id.total_money));

		place.findViewById(R.id.paytype).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_reason)).setCurrentItem(1);
		assertEquals("仅工作日", text(place, R.id.typedetail));

		place.findViewById(R.id.receipt).performClick();
		ReceiptActivity receipt = next(place, ReceiptActivity.class);
		((RadioGroup) receipt.findViewById(R.id.group_receipttype)).check(R.id.receipt_company);
		((EditText) receipt.findViewById(R.id.receipt_body)).setText("杭州某某科技有限公司");
		// onBackPressed sets the result. Robolectric does not hand it back to the caller, so
		// returnResult delivers it to place's onActivityResult.
		receipt.onBackPressed();
		returnResult(place, receipt);
		assertEquals("公司\n办公用品", text(place, R.id.receipt_info));

		// quan_A_view and quan_B_view are listed once per shop. The first A row is points on the
		// dress shop, and the second B row is a coupon on the other shop.
		views(root, R.id.quan_A_view).get(0).performClick();
		PlaceOrderCouponActivity points = next(place, PlaceOrderCouponActivity.class);
		((EditText) points.findViewById(R.id.edit_jifen)).setText("30");
		points.findViewById(R.id.btn_submit).performClick();
		returnResult(place, points);
		views(root, R.id.quan_B_view).get(1).performClick();
		PlaceOrderCouponActivity coupon = next(place, PlaceOrderCouponActivity.class);
		assertEquals("本单可用:14.7", text(coupon, R.id.txt_zhekou_canuse));
		coupon.findViewById(R.id.check_use2).performClick();
		((EditText) coupon.findViewById(R.id.edit_money_zhekou)).setText("10");
		coupon.findViewById(R.id.btn_submit).performClick();
		returnResult(place, coupon);
		idle();
		// 298 − 30 points = 268 and 108 − 10 coupon = 98, so the total is 268 + 98 = 366.
		assertEquals("¥ 366.0", text(place, R.id.total_money));
		assertTrue(texts(root).contains("¥ 268.0 (积分:30.0)") && texts(root).contains("¥ 98.0 (优惠券:10.0)"));

		place.findViewById(R.id.order_create).performClick();
		waitFor(place::isFinishing);
		assertEquals(TotalOrder2Activity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
		synchronized (server.store()) {
			List<JSONObject> orders = Store.objects(server.store().list("orders"));
			// The two new orders are the last two in the list, in shop order, and take ids 300001
			// and 300002.
			JSONObject dress = orders.get(orders.size() - 2);
			JSONObject charger = orders.get(orders.size() - 1);
			assertEquals("杭州丝语服饰旗舰店 300001 数码优品专营店 300002", dress.getString("shopname") + " " + dress.getString("orderid") + " "
					+ charger.getString("shopname") + " " + charger.getString("orderid"));
			// The dress order used no coupon, so its usebmoney field is empty, which gives the
			// double space. 318 − 20 − 30 = 268.
			assertEquals("318.00 20.00 30.00  268.00", dress.getString("totalmoney") + " " + dress.getString("fullcutmoney") + " "
					+ dress.getString("useamoney") + " " + dress.getString("usebmoney") + " " + dress.getString("ordermoney"));
			// 98 goods + 10 shipping − 10 coupon = 98 for the other shop's order.
			assertEquals("98.00 10.00 10.00 98.00", charger.getString("totalmoney") + " " + charger.getString("shipping") + " "
					+ charger.getString("usebmoney") + " " + charger.getString("ordermoney"));
			// shipaddress joins province, city, county and street with dashes.
			assertEquals("0 仅工作日 0 杭州某某科技有限公司 浙江省-杭州市-西湖区-文三路 90 号 3 幢 501 室", dress.getString("orderstate") + " "
					+ dress.getString("shipday") + " " + dress.getString("receipttype") + " " + dress.getString("receipttitle") + " " + dress.getString("shipaddress"));
			JSONObject me = server.store().member("10001");
			// The member's two balances must show the points and the coupon as spent.
			assertEquals("270.00 40.00", me.getString("balancea") + " " + me.getString("balanceb"));
			// Only the kettle row, which was not in items, is left in carts.
			assertEquals(1, server.store().list("carts").size());
		}
		assertEquals(1, count(kettle));
	}

	@Test
	public void theOrderGetsEveryFullCutTheShownTotalCountsThoughItsRowIsBelowTheFold() {
		loginAs("10001");
		String items = line("100102", 2) + "," + line("101301", 4);
		PlaceOrderActivity place = Robolectric.buildActivity(PlaceOrderActivity.class,
				new Intent().putExtra("items", items)).setup().get();
		View root = place.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("杭州丝语服饰旗舰店"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Confirms the second shop's section is not in the view tree at this screen size.
		assertFalse(texts(root).contains("数码优品专营店"));
		String shown = text(place, R.id.total_money);
		place.findViewById(R.id.order_create).performClick();
		waitFor(place::isFinishing);
		synchronized (server.store()) {
			List<JSONObject> orders = Store.objects(server.store().list("orders"));
			JSONObject charger = orders.get(orders.size() - 1);
			assertEquals("15.00", charger.getString("fullcutmoney"));
			// Adding as BigDecimal and then printing the double gives the same form as the total
			// text, for example "¥ 366.0".
			assertEquals(shown, "¥ " + orders.get(orders.size() - 2).getBigDecimal("ordermoney").add(charger.getBigDecimal("ordermoney")).doubleValue());
		}
	}

	@Test
	public void newUserAddsEditsDefaultsDeletesAndPicksAddress() {
		loginAs("10002");
		PlaceOrderActivity place = Robolectric.buildActivity(PlaceOrderActivity.class,
				new Intent().putExtra("items", line("10002", "101301", 1))).setup().get();
		waitFor(() -> texts(place.getWindow().getDecorView()).contains("数码优品专营店"));
		place.findViewById(R.id.order_create).performClick();
		assertEquals("请填写收货地址、收货人姓名等信息！", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			server.store().list("addresses").add(new JSONObject().fluentPut("id", "2").fluentPut("uid", "10002").fluentPut("isDefault", 0)
					.fluentPut("fullname", "李芳").fluentPut("mobile", "13800138002").fluentPut("province", "上海市")
					.fluentPut("city", "上海市").fluentPut("county", "徐汇区").fluentPut("address", "漕溪北路 88 号"));
		}
		place.findViewById(R.id.addressLin).performClick();
		// The manager is built from the intent that place started, so its result can be handed
		// back to place later.
		ActivityController<AddressManageActivity> control = Robolectric.buildActivity(AddressManageActivity.class,
				shadowOf(place).getNextStartedActivity()).setup();
		AddressManageActivity manage = control.get();
		View list = manage.getWindow().getDecorView();
		waitFor(() -> texts(list).contains("漕溪北路"));

		click(list, "添加");
		AddressEditActivity add = next(manage, AddressEditActivity.class);
		((EditText) add.findViewById(R.id.shr)).setText("李芳");
		((EditText) add.findViewById(R.id.dz)).setText("文一西路 100 号");
		((View) add.findViewById(R.id.p).getParent()).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.first)).setCurrentItem(4);
		String city = text(add, R.id.c);
		// This holds only if the province text is that province and the city text ends with the
		// city suffix, which checks both without fixing which city comes first.
		assertEquals("浙江省 " + city.substring(city.length() - 1), text(add, R.id.p) + " 市");
		click(add.getWindow().getDecorView(), "保存");
		// Saving without a phone number is refused with a toast.
		assertEquals("电话号码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.sjh)).setText("13900001111");
		click(add.getWindow().getDecorView(), "保存");
		waitFor(add::isFinishing);
		// Pausing and resuming the manager makes it load its list again, so the new address shows
		// up.
		control.pause().resume();
		waitFor(() -> texts(list).contains("文一西路"));
		JSONObject added = server.store().find("addresses", "address", "文一西路 100 号");
		// The new address keeps the province, city and county the wheels chose, and it is not the
		// default.
		assertEquals("浙江省 " + city + " " + text(add, R.id.d) + " 0", added.getString("province") + " " + added.getString("city") + " "
				+ added.getString("county") + " " + added.get("isDefault"));

		// The second checkbox belongs to the new address. Making it default must set its isDefault
		// to 1 in the store and leave address 2 at 0.
		views(list, R.id.checkBox).get(1).performClick();
		waitFor(() -> added.getIntValue("isDefault") == 1);
		assertEquals(0, server.store().find("addresses", "id", "2").getIntValue("isDefault"));
		// Row 0 is still address 2, as the store check on its mobile number shows.
		views(list, R.id.edit).get(0).performClick();
		AddressEditActivity edit = next(manage, AddressEditActivity.class);
		((EditText) edit.findViewById(R.id.sjh)).setText("13800000000");
		click(edit.getWindow().getDecorView(), "保存");
		waitFor(edit::isFinishing);
		assertEquals("13800000000", server.store().find("addresses", "id", "2").getString("mobile"));
		views(list, R.id.delete).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		waitFor(() -> !texts(list).contains("漕溪北路"));
		assertNull(server.store().find("addresses", "id", "2"));

		((View) views(list, R.id.address_name).get(0).getParent()).performClick();
		// Clicking a row picks that address, and returnResult hands the pick to place.
		returnResult(place, manage);
		assertTrue(texts(place.getWindow().getDecorView()).contains("收货人：李芳   13900001111\n浙江省" + city));
		place.findViewById(R.id.order_create).performClick();
		waitFor(place::isFinishing);
		List<JSONObject> orders = Store.objects(server.store().list("orders"));
		// The order's address starts with the picked province and city, joined with dashes.
		assertTrue(orders.get(orders.size() - 1).getString("shipaddress").startsWith("浙江省-" + city + "-"));
	}

	@Test
	public void payAsksWeChatWithASignedRequestAndTheOrderStaysUnpaid() {
		loginAs("10001");
		JSONObject order = new JSONObject().fluentPut("orderid", "300009").fluentPut("uid", "10001").fluentPut("orderstate", 0)
				.fluentPut("totalmoney", "318.00").fluentPut("shipping", "0.00").fluentPut("ordermoney", "268.00");
		synchronized (server.store()) {
			server.store().list("orders").add(order);
		}
		Bundle extras = new Bundle();
		extras.putString("jsonObj", order.toJSONString());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtras(extras)).setup().get();
		assertTrue(texts(pay.getWindow().getDecorView()).contains("¥268.00\n¥318.00"));
		// lastReq is cleared first, so the wait only sees the request made by this tap.
		WXAPIFactory.lastReq = null;
		pay.findViewById(R.id.pay_submit).performClick();
		waitFor(() -> WXAPIFactory.lastReq != null);
		PayReq req = WXAPIFactory.lastReq;
		assertTrue(req.prepayId.endsWith("300009") && req.sign.matches("[0-9A-F]{32}"));
		assertEquals(0, order.getIntValue("orderstate"));

		// The same JSONObject sits in the store's list, so this marks the stored order as paid.
		order.put("orderstate", 1);
		WXAPIFactory.lastReq = null;
		pay.findViewById(R.id.pay_submit).performClick();
		waitFor(() -> "订单不存在或已支付".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(WXAPIFactory.lastReq);
	}

	/** The goods detail page of a goods, loaded. */
	ShopInfoActivity goods(String spid) {
		// The detail page reads its goods id from the spid extra, and the wait for the store's
		// name makes sure the page has loaded.
		Bundle extras = new Bundle();
		extras.putString("spid", spid);
		ShopInfoActivity goods = Robolectric.buildActivity(ShopInfoActivity.class, new Intent().putExtras(extras)).setup().get();
		waitFor(() -> texts(goods.getWindow().getDecorView()).contains(server.store().goods(spid).getString("customproname")));
		return goods;
	}

	/** Clicks the shown view under root whose text is the text. */
	static void click(View root, String text) {
		// views with id 0 returns every shown view, parent before children, so the first matching
		// text in layout order is clicked and an AssertionError follows if none matches.
		for (View v : views(root, 0)) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Puts a sku into a cart as cart/add.shtml keeps it; its cartDetailId. */
	String line(String sku, int count) {
		return line("10001", sku, count);
	}

	String line(String uid, String sku, int count) {
		synchronized (server.store()) {
			// Ids count up from the current row count, so the first line added to an empty cart
			// gets "1".
			String id = String.valueOf(server.store().list("carts").size() + 1);
			// Skus starting with 1013 or 1016 go to shop 20004, and all others go to shop 20001.
			String shop = sku.startsWith("1013") || sku.startsWith("1016") ? "20004" : "20001";
			server.store().list("carts").add(new JSONObject().fluentPut("cartDetailId", id).fluentPut("cartId", uid + "-" + shop)
					.fluentPut("uid", uid).fluentPut("supplierId", shop).fluentPut("productId", sku).fluentPut("count", count)
					.fluentPut("createDate", "2025-07-01 10:00:00"));
			return id;
		}
	}

	/** The count of a cart line, 0 when it is gone. */
	int count(String cartDetailId) {
		synchronized (server.store()) {
			JSONObject line = server.store().find("carts", "cartDetailId", cartDetailId);
			// find returns null once the line has been deleted, and that is reported as a count of
			// 0.
			return line == null ? 0 : line.getIntValue("count");
		}
	}

	/** Hands the result the child set back to the activity that started it for a result. */
	static void returnResult(Activity from, Activity child) {
		// The child's own intent, result code and result intent are passed to the starting
		// activity's shadow, which calls its onActivityResult with them.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void idle() {
		// Runs whatever is queued on the main looper now, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The check box of the n-th shop row of the cart. */
	static View shopBox(View root, int n) {
		// The shop name view's parent is the shop row, and the row's checkbox is the one returned.
		return ((View) views(root, R.id.business).get(n).getParent()).findViewById(R.id.checkBox);
	}

	/** Shown views with the id (0: any) under root, in layout order. */
	static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		// A view that is not VISIBLE is skipped together with all its children, so views hidden by
		// a parent are never returned.
		if (root.getVisibility() == View.VISIBLE) {
			if (id == 0 || root.getId() == id) {
				found.add(root);
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					found.addAll(views(((ViewGroup) root).getChildAt(i), id));
				}
			}
		}
		return found;
	}
}
