/*
 * Drives the my tab's secondary screens end to end under Robolectric: each test logs a member in
 * through the base class, clicks through real activities, and checks both what the screens show
 * and what the server store recorded. The helpers chain: main builds a logged-in MainActivity,
 * scan hands a bitmap to the camera device, routes the my tab's scan request through a real
 * CaptureActivity and returns that screen's result to MainActivity, and account reads a copy of a
 * member record under the store's lock. The database singleton is cleared before each test, so
 * each test opens its own local chat database.
 */
package com.elrenia.shop.my;

import static com.elrenia.shop.my.MyTabTest.myTab;
import static com.elrenia.shop.my.MyTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.device.DeviceCamera;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.menu.ComplainActivity;
import com.elrenia.shop.activity.shop.menu.CouponActivity;
import com.elrenia.shop.activity.shop.menu.CouponListActivity;
import com.elrenia.shop.activity.shop.menu.MessageListActivity;
import com.elrenia.shop.activity.shop.menu.NotificationActivity;
import com.elrenia.shop.activity.shop.menu.WalletActivity;
import com.elrenia.shop.activity.shop.userinfo.EncodingHandler;
import com.elrenia.shop.activity.shop.userinfo.QrcodeActivity;
import com.elrenia.shop.activity.shop.userinfo.UserInfoActivity;
import com.elrenia.shop.activity.shop.wallet.AuthenticationActivity;
import com.elrenia.shop.activity.shop.wallet.BalanceActivity;
import com.elrenia.shop.activity.shop.wallet.BankcardActivity;
import com.elrenia.shop.activity.shop.wallet.PaypasswordActivity;
import com.elrenia.shop.activity.shop.wallet.RechargeActivity;
import com.elrenia.shop.activity.shop.wallet.VantagesActivity;
import com.elrenia.shop.chat.ChatBean;
import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.chat.XmppGlobals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.capture.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The my tab's jobs past the profile: invite code, scan, wallet, recharge, coupons, points, feedback, messages, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJobsTest extends ShopTestBase {

	@Before
	public void freshDatabase() {
		// Clearing the static singleton makes the next getInstance build a new helper on this
		// test's application instead of reusing one bound to an earlier test's context.
		ReflectionHelpers.setStaticField(DataBaseUtils.class, "utils", null);
	}

	/**
	 * The login comes before the build, so the activity starts already as that member.
	 */
	MainActivity main(String uid) {
		loginAs(uid);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	JSONObject account(String uid) {
		// Takes the store's own monitor, the same one a test holds when it edits store lists
		// directly, and returns a clone, so later assertions work on a copy and not on the live
		// record the server keeps changing.
		synchronized (server.store()) {
			return server.store().member(uid).clone();
		}
	}

	/**
	 * Reads the bitmap the QR screen put into its image view; the cast assumes the drawable is a
	 * BitmapDrawable.
	 */
	static Bitmap qrImage(QrcodeActivity qr) {
		return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
	}

	/** The my tab's scan icon: the camera stand-in sees the picture, CaptureActivity decodes it and MainActivity gets its result. */
	static void scan(MainActivity main, Bitmap picture) {
		// The picture is set before the click so that the capture screen the click starts finds it
		// as its scene.
		DeviceCamera.setScene(picture);
		myTab(main).findViewById(R.id.titlebar_right).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Clearing the queue leaves only what the result handling starts for later
		// getNextStartedActivity calls, so the capture request itself is not seen again.
		shadowOf(main).clearNextStartedActivities();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// Idling the main looper lets the capture screen run its queued work and finish; the
		// assert confirms it closed on its own.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
		// The capture screen's own result code and intent go back through the original request
		// intent, as the system would deliver them to onActivityResult.
		shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	static Bitmap code(String text) throws Exception {
		// 400 is the edge size handed to the encoder.
		return EncodingHandler.createQRCode(text, 400);
	}

	@Test
	public void inviteCodeDecodesToTheInviteLink() throws Exception {
		loginAs("10002");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.item_qrcode).performClick();
		Bitmap qr = qrImage(next(info, QrcodeActivity.class));
		// Copies the ARGB pixels with a stride equal to the width into the layout
		// RGBLuminanceSource takes; HybridBinarizer then turns them black and white for
		// MultiFormatReader.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// The expected link ends in the logged-in member's id, so a match shows the id was encoded
		// into the code.
		assertEquals("http://www.shop.example/shop/customer/invite10002.shtml", new MultiFormatReader().decode(bitmap).getText());
	}

	@Test
	public void scanningAnInviteCodeJoinsTheDistributor() {
		loginAs("10002");
		// The invite image is made while 10002 is logged in; main then logs in as 10001, so a
		// different member scans it.
		Bitmap invite = qrImage(Robolectric.buildActivity(QrcodeActivity.class).setup().get());
		MainActivity main = main("10001");
		scan(main, invite);
		waitFor(() -> ShadowToast.showedToast("加入成功"));
		// Checks both the locally cached user info and the server record: the scanner becomes type
		// 2 with the inviter as superior.
		assertEquals("2", UserInfoUtils.getUserValueByKey(main, "merchanttype"));
		assertEquals(2, account("10001").getIntValue("merchanttype"));
		assertEquals("10002", account("10001").getString("superior"));

		MainActivity other = main("10003"); // already a distributor
		scan(other, invite);
		waitFor(() -> ShadowToast.showedToast("加入失败,您已经是分销商了"));
	}

	@Test
	public void goodsAndMerchantCodesOpenTheirScreensOthersNothing() throws Exception {
		MainActivity main = main("10001");
		scan(main, code("http://www.shop.example/shop/product1001.shtml"));
		Intent goods = shadowOf(main).getNextStartedActivity();
		// The regex strips everything up to the last dot, so a short name such as
		// ".activity.ShopInfoActivity" becomes "ShopInfoActivity".
		assertEquals("ShopInfoActivity", goods.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("1001", goods.getStringExtra("spid"));
		// The same product link without the .shtml suffix still yields id 1001.
		scan(main, code("http://www.shop.example/shop/product1001"));
		assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("spid"));
		// A merchant code opens the payment screen, and the payment it creates carries that
		// merchant's id.
		scan(main, code("CJHMERCHANT_20001"));
		RechargeActivity pay = next(main, RechargeActivity.class);
		((EditText) pay.findViewById(R.id.recharge_edit)).setText("30");
		pay.findViewById(R.id.recharge_btn).performClick();
		// Waits because the payment is stored only when the asynchronous request reaches the
		// server.
		waitFor(() -> server.store().list("payments").size() == 1);
		assertEquals("20001", server.store().list("payments").getJSONObject(0).getString("merchantId"));
		// Text that is neither a product link nor a merchant code starts nothing.
		scan(main, code("你好，世界"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// After logout, a valid product code only shows the not-logged-in toast; the idle lets the
		// posted toast appear before it is read.
		UserInfoUtils.loginOut(main);
		scan(main, code("http://www.shop.example/shop/product1001.shtml"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void walletShowsBalanceAndOpensItsScreens() {
		MainActivity main = main("10001");
		myTab(main).findViewById(R.id.menu_action_wallet).performClick();
		WalletActivity wallet = next(main, WalletActivity.class);
		// The balance arrives asynchronously and is shown with two decimals; the balance screen
		// shows the same value with a currency sign.
		waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.wallet_money).equals("128.50"));
		wallet.findViewById(R.id.wallet_yue).performClick();
		BalanceActivity balance = next(wallet, BalanceActivity.class);
		waitFor(() -> text(balance.getWindow().getDecorView(), R.id.balance_money).equals("¥128.50"));
		wallet.findViewById(R.id.wallet_yhk).performClick();
		// The bank card screen lists the member's stored card by bank name.
		assertTrue(texts(next(wallet, BankcardActivity.class).getWindow().getDecorView()).contains("工商银行"));
		wallet.findViewById(R.id.wallet_payword).performClick();
		next(wallet, PaypasswordActivity.class);
		wallet.findViewById(R.id.wallet_shiming).performClick();
		next(wallet, AuthenticationActivity.class);
	}

	@Test
	public void rechargeByWeChatStaysUnpaid() {
		// lastReq is static, so a request left by an earlier test would satisfy the wait below.
		WXAPIFactory.lastReq = null;
		loginAs("10001");
		BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		balance.findViewById(R.id.balance_cz).performClick();
		RechargeActivity recharge = next(balance, RechargeActivity.class);
		EditText amount = (EditText) recharge.findViewById(R.id.recharge_edit);
		// Typing a leading point and then a digit is accepted as ".5"; setText then replaces the
		// whole field.
		amount.append(".");
		amount.append("5");
		assertEquals(".5", amount.getText().toString());
		amount.setText("50");
		recharge.findViewById(R.id.recharge_btn).performClick();
		// The payment request handed to the WeChat API carries the prepay id the server stored;
		// without a payment callback the payment stays unpaid and the balance unchanged.
		waitFor(() -> WXAPIFactory.lastReq != null);
		JSONObject payment = server.store().list("payments").getJSONObject(0);
		assertEquals(payment.getString("prepay_id"), WXAPIFactory.lastReq.prepayId);
		assertEquals("50 unpaid", payment.getString("amount") + " " + payment.getString("state"));
		assertEquals("128.50", account("10001").getBigDecimal("balance").toPlainString());
	}

	@Test
	public void couponsListedAndVouchersConvertedToPoints() {
		MainActivity main = main("10001");
		myTab(main).findViewById(R.id.menu_action_coupon).performClick();
		CouponActivity coupons = next(main, CouponActivity.class);
		// 300 points, 20 vouchers and 50 in discount coupons are shown once the answer arrives.
		waitFor(() -> text(coupons.getWindow().getDecorView(), R.id.jifen).equals("300"));
		assertEquals("20 50", text(coupons.getWindow().getDecorView(), R.id.duihuan) + " " + text(coupons.getWindow().getDecorView(), R.id.zhekou));
		coupons.findViewById(R.id.coupon_item1).performClick();
		CouponListActivity list = next(coupons, CouponListActivity.class);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("邀请好友送兑换券"));
		assertTrue(texts(list.getWindow().getDecorView()).contains("¥10.0"));

		// Logs in again before building VantagesActivity directly, outside MainActivity.
		loginAs("10001");
		VantagesActivity points = Robolectric.buildActivity(VantagesActivity.class).setup().get();
		waitFor(() -> text(points.getWindow().getDecorView(), R.id.van_sumdhq).equals("20"));
		points.findViewById(R.id.van_zh).performClick();
		// Converting adds the 20 vouchers to the 300 points, 300 + 20 = 320, and leaves 0 vouchers
		// both on screen and in the account's balancea.
		waitFor(() -> text(points.getWindow().getDecorView(), R.id.van_sumvan).equals("320"));
		assertEquals("0", text(points.getWindow().getDecorView(), R.id.van_sumdhq));
		assertEquals("320", account("10001").getString("balancea"));
	}

	@Test
	public void noConversionBeyondTheVouchersHeld() {
		loginAs("10001");
		VantagesActivity points = Robolectric.buildActivity(VantagesActivity.class).setup().get();
		waitFor(() -> text(points.getWindow().getDecorView(), R.id.van_sumdhq).equals("20"));
		synchronized (server.store()) { // the vouchers are spent elsewhere meanwhile
			// Dropping the type 1 bonus entries leaves the screen still showing 20 vouchers while
			// the server holds none, so the server refuses the conversion.
			server.store().list("bonus").removeIf(b -> ((JSONObject) b).getIntValue("type") == 1);
		}
		points.findViewById(R.id.van_zh).performClick();
		waitFor(() -> "转换失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed conversion leaves the points at 300.
		assertEquals("300", account("10001").getString("balancea"));

		VantagesActivity none = Robolectric.buildActivity(VantagesActivity.class).setup().get();
		waitFor(() -> text(none.getWindow().getDecorView(), R.id.van_sumvan).equals("300")); // the layout shows 0 vouchers before the answer too
		assertEquals("0", text(none.getWindow().getDecorView(), R.id.van_sumdhq));
		none.findViewById(R.id.van_zh).performClick();
		// No waitFor here: with 0 vouchers on screen the refusal toast is already shown when the
		// click returns.
		assertEquals("兑换券数量不足,无法转换!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsKept() {
		MainActivity main = main("10001");
		myTab(main).findViewById(R.id.menu_action_tousu).performClick();
		ComplainActivity complain = next(main, ComplainActivity.class);
		complain.findViewById(R.id.complain_item).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.complain_list);
		// Picks the entry at position 2; the label is shown in the complaint field and 2 is stored
		// as feedbackType.
		shadowOf(types).performItemClick(2);
		// Idling lets the dialog's click handling finish before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的新需求", text(complain.getWindow().getDecorView(), R.id.complain_complaintxt));
		((EditText) complain.findViewById(R.id.complain_editData)).setText("希望能按价格筛选");
		((EditText) complain.findViewById(R.id.complain_editphone)).setText("13800138001");
		complain.findViewById(R.id.complain_right).performClick();
		waitFor(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject kept = server.store().list("feedbacks").getJSONObject(0);
		// Joining five fields into one string checks them in a single assertion.
		assertEquals("10001 张小明 2 希望能按价格筛选 13800138001", kept.getString("userId") + " " + kept.getString("userName") + " "
				+ kept.getString("feedbackType") + " " + kept.getString("content") + " " + kept.getString("tel"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// No login: the empty content is refused by the screen itself and nothing reaches the
		// server.
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		complain.findViewById(R.id.complain_right).performClick();
		assertEquals("反馈意见不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().list("feedbacks").size());
	}

	/**
	 * Wraps a ChatBean, serialized to JSON, in a ChatMsgBean whose topic comes from XmppGlobals
	 * for the sender and receiver pair, as stored in the local chat table.
	 */
	static ChatMsgBean message(String from, String to, String fromName, String toName, String text, int msgType) {
		ChatBean chat = new ChatBean();
		chat.setFromUserId(from);
		chat.setToUserId(to);
		chat.setFromNickname(fromName);
		chat.setToNickName(toName);
		chat.setMsgContet(text);
		chat.setTimeStamp("2025-06-20 10:00:00");
		ChatMsgBean bean = new ChatMsgBean();
		bean.setChatTopic(XmppGlobals.getChatTopic(from, to));
		bean.setMsgContent(JSONObject.toJSONString(chat));
		bean.setMsgType(msgType);
		return bean;
	}

	@Test
	public void messageListShowsConversationsOpensAndDeletesThem() throws Exception {
		MainActivity main = main("10001");
		// Two conversations: one sent by the member and one received from another member.
		DataBaseUtils.getInstance(main).getChatMsgDAO().create(message("10001", "20001", "张小明", "杭州丝语服饰旗舰店", "有现货吗", 0));
		DataBaseUtils.getInstance(main).getChatMsgDAO().create(message("10002", "10001", "李芳的小铺", "张小明", "欢迎关注", 1));
		myTab(main).findViewById(R.id.menu_action_message).performClick();
		MessageListActivity messages = next(main, MessageListActivity.class);
		String shown = texts(messages.getWindow().getDecorView());
		assertTrue(shown, shown.contains("杭州丝语服饰旗舰店") && shown.contains("有现货吗") && shown.contains("李芳的小铺"));
		ListView list = (ListView) messages.findViewById(R.id.message_xlist);
		// populateItems lays out the list rows so that getChildAt returns real views.
		shadowOf(list).populateItems();
		// The row order is not fixed, so the row is chosen by its shown text.
		int row = texts(list.getChildAt(0)).contains("李芳的小铺") ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		// Opening a conversation passes the other party's id, here the sender 10002.
		assertEquals("10002", shadowOf(messages).getNextStartedActivity().getStringExtra("toUserId"));
		// Deleting needs the confirm dialog; afterwards one row is left both in the adapter and in
		// the database.
		list.getChildAt(row).findViewById(R.id.txt_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DataBaseUtils.getInstance(main).getChatMsgDAO().countOf());

		NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		assertTrue(texts(notes.getWindow().getDecorView()).contains("菜单0"));
	}

	@Test
	public void shareEntrySharesTheAppDownload() {
		MainActivity main = main("10001");
		myTab(main).findViewById(R.id.menu_action_tuijian).performClick();
		// The share entry hands the download link and the share title to the one-key share panel.
		assertEquals("http://www.shop.example/shop/customer/appDownload.shtml", OnekeyShare.lastShown.params.get("url"));
		assertEquals("乐享购物商城，注册，签到送积分，免费购物！", OnekeyShare.lastShown.params.get("title"));
	}
}
