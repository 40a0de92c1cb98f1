/*
 * Drives the customer's after-sale screens under Robolectric against the test server of
 * ShopTestBase, logged in as customer 10001, and checks both what the screens show and what the
 * server's store holds afterwards. Each test builds or reaches activities, clicks their views and
 * uses waitFor to poll until asynchronous answers have arrived. It then reads records back through
 * order or server.store().find. The private helpers treat the ListView order_view1_list as the
 * order list, counting and searching its items without header and footer views. Confirmation
 * dialogs are answered through the latest dialog's enter button, so confirm has to come right
 * after the click that opened the dialog.
 */
package com.elrenia.shop.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.PayActivity;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.activity.shop.order.EvaluationActivity;
import com.elrenia.shop.activity.shop.order.OrderDetailActivity;
import com.elrenia.shop.activity.shop.order.ReturnDetailActivity;
import com.elrenia.shop.activity.shop.order.ReturnGoodsActivity;
import com.elrenia.shop.activity.shop.order.ReturnShowActivity;
import com.elrenia.shop.activity.shop.order.TotalOrder2Activity;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;
import com.elrenia.shop.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** After the purchase: my orders, order detail, reviews, returns and refunds of the seeded customer 10001. */
public class AfterPurchaseTest extends ShopTestBase {

	@Test
	public void myTabListsTheOrdersByStateWithTheirButtons() {
		loginAs("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth bottom tab is selected first, and idling the main looper runs its posted work
		// so that the order menu entry exists before it is clicked.
		main.findViewById(R.id.main_radio_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menu_action_order).performClick();
		TotalOrder2Activity list = loaded(next(main, TotalOrder2Activity.class));
		// Each triple is an order id, the state text the row must show and the button label it
		// must show.
		String[][] rows = {{"200001", "待付款", "立即支付"}, {"200002", "已付款", "提醒卖家发货"}, {"200003", "已发货", "确认收货"},
				{"200004", "已收货", "立即评价"}, {"200005", "已收货", "追加评价"}, {"200006", "已退货", "已退货"}, {"200007", "交易关闭", "交易关闭"}};
		for (String[] row : rows) {
			String shown = texts(row(list, row[0]));
			// The state has to be followed by a line break in the row's joined text, while the
			// button label may appear anywhere in it.
			assertTrue(shown, shown.contains(row[1] + "\n") && shown.contains(row[2]));
		}
		// The unpaid order's button must open payment with that order passed as JSON in the
		// "jsonObj" extra.
		row(list, "200001").findViewById(R.id.order_submit).performClick();
		Intent pay = shadowOf(list).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("200001", JSONObject.parseObject(pay.getStringExtra("jsonObj")).getString("orderid"));

		// The shipped order's button asks through a dialog before it confirms receipt. Once the
		// server answers, the same row offers the review and the stored orderstate becomes 3.
		row(list, "200003").findViewById(R.id.order_submit).performClick();
		confirm();
		waitFor(() -> texts(row(list, "200003")).contains("立即评价"));
		assertEquals(3, order("200003").getIntValue("orderstate"));

		// Tab 1 narrows the list to unpaid orders, and of the seeded ones only 200001 is unpaid.
		tab(list, 1);
		assertEquals(1, rows(list));
		assertTrue(texts(row(list, "200001")).contains("待付款"));
		// The refund tab fills in only after its request returns, so the test waits for one entry
		// before checking the other.
		tab(list, 5);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("退款已完成"));
		assertTrue(texts(list.getWindow().getDecorView()).contains("审核中"));
	}

	/**
	 * The list is taken through pause, stop, restart and resume, as happens when the user comes
	 * back from an order's detail. The tab must fetch its orders again on that return.
	 */
	@Test
	public void tabsAfterComingBackFromAnOrderKeepTheirOrdersAndConfirmingReceiptMovesTheRow() {
		loginAs("10001");
		ActivityController<TotalOrder2Activity> screen = Robolectric.buildActivity(TotalOrder2Activity.class).setup();
		TotalOrder2Activity list = loaded(screen.get());
		tab(list, 1);
		row(list, "200001").performClick();
		next(list, OrderDetailActivity.class);
		ListAdapter filtered = list(list).getAdapter();
		screen.pause().stop().restart().resume();
		// The adapter must be a new instance, not just show the same count, so a list that kept
		// its old adapter would not pass.
		waitFor(() -> list(list).getAdapter() != filtered && rows(list) == 1); // the tab's orders fetched again
		tab(list, 0);
		waitFor(() -> rows(list) == 7);
		// In tab 3 only 200003 is listed, so confirming its receipt empties the tab. The order
		// then shows up in tab 4 with the two received orders, 200004 and 200005, for 3 rows.
		tab(list, 3);
		row(list, "200003").findViewById(R.id.order_submit).performClick();
		confirm();
		waitFor(() -> rows(list) == 0);
		tab(list, 4);
		waitFor(() -> rows(list) == 3);
		assertTrue(texts(row(list, "200003")).contains("立即评价"));
	}

	/**
	 * On an unpaid order, the detail screen's chat button opens a chat with the seller 20003. Its
	 * tuihuo button cancels the order after a confirmation, which stores orderstate 9 and closes
	 * the screen.
	 */
	@Test
	public void orderDetailCancelsAnUnpaidOrderAndOpensTheSellerChat() {
		TotalOrder2Activity list = openOrders();
		row(list, "200001").performClick();
		OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("收货人：张小明") && shown.contains("西湖茶庄") && shown.contains("明前西湖龙井") && shown.contains("立即支付"));
		detail.findViewById(R.id.chatin).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20003", chat.getStringExtra("toUserId"));
		detail.findViewById(R.id.tuihuo).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(9, order("200001").getIntValue("orderstate"));
	}

	/**
	 * The same detail_btn confirms receipt on a shipped order and opens the review on a received
	 * one.
	 */
	@Test
	public void orderDetailConfirmsReceiptThenOffersTheReview() {
		TotalOrder2Activity list = openOrders();
		row(list, "200003").performClick();
		OrderDetailActivity shipped = next(list, OrderDetailActivity.class);
		shipped.findViewById(R.id.detail_btn).performClick();
		confirm();
		waitFor(shipped::isFinishing);
		assertEquals(3, order("200003").getIntValue("orderstate"));
		// The first detail screen has finished, so a fresh list is opened to reach the order in
		// its new state.
		list = openOrders();
		row(list, "200003").performClick();
		OrderDetailActivity received = next(list, OrderDetailActivity.class);
		assertTrue(texts(received.getWindow().getDecorView()).contains("立即评价"));
		received.findViewById(R.id.detail_btn).performClick();
		EvaluationActivity review = next(received, EvaluationActivity.class);
		assertTrue(texts(review.getWindow().getDecorView()).contains("优品 真无线蓝牙耳机 降噪版"));
	}

	/**
	 * The review of order 200004 is stored under orderdetailid "200004-1", and its img_url must be
	 * a key of the server's pictures map. The order's dcommentstate becomes 1.
	 */
	@Test
	public void aReviewWithAPhotoIsKeptAndLaterRequestsSendTheirOwnParams() {
		TotalOrder2Activity list = openOrders();
		row(list, "200004").findViewById(R.id.order_submit).performClick();
		EvaluationActivity review = next(list, EvaluationActivity.class);
		review.findViewById(R.id.adapter_showgoods_centerimg).performClick();
		pickPhoto(review);
		write(review.findViewById(R.id.eva_edit), "纯棉的，很透气，洗了不变形");
		review.findViewById(R.id.eva_submit).performClick();
		waitFor(review::isFinishing);
		JSONObject kept = server.store().find("reviews", "orderdetailid", "200004-1");
		assertEquals("1003", kept.getString("pkid"));
		assertEquals("纯棉的，很透气，洗了不变形", kept.getString("content"));
		assertTrue(server.store().root().getJSONObject("pictures").containsKey(kept.getString("img_url")));
		assertEquals(1, order("200004").getIntValue("dcommentstate"));
		// A list opened after the review has to load its own orders and offer a follow-up for
		// 200004.
		TotalOrder2Activity again = openOrders();
		assertTrue(texts(row(again, "200004")).contains("追加评价"));
	}

	/**
	 * An empty review is refused, and so is one with text but a 0-star rating passed to the
	 * listener as a user change. Neither refusal closes the screen or changes commentstate.
	 */
	@Test
	public void aReviewWithoutTextOrStarsIsRefusedAndAFollowUpClosesTheOrder() {
		loginAs("10001");
		EvaluationActivity review = evaluate("200004");
		review.findViewById(R.id.eva_submit).performClick();
		waitFor(() -> "评价失败!".equals(ShadowToast.getTextOfLatestToast()));
		write(review.findViewById(R.id.eva_edit), "还行");
		RatingBar stars = review.findViewById(R.id.miaoshu_ratingBar);
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 0, true);
		ShadowToast.reset(); // the first refusal's toast is still the latest
		review.findViewById(R.id.eva_submit).performClick();
		waitFor(() -> "评价失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(review.isFinishing());
		assertEquals(0, order("200004").getIntValue("commentstate"));

		// Order 200005 already has a review, so its screen is in follow-up mode. The text is
		// stored as zjcontent on review 802, dcommentstate becomes 2 and the list row then reads
		// as a completed deal.
		EvaluationActivity followUp = evaluate("200005");
		assertTrue(texts(followUp.getWindow().getDecorView()).contains("追加评论"));
		write(followUp.findViewById(R.id.eva_edit), "穿了一个月，没有起球");
		followUp.findViewById(R.id.eva_submit).performClick();
		waitFor(followUp::isFinishing);
		assertEquals("穿了一个月，没有起球", server.store().find("reviews", "id", "802").getString("zjcontent"));
		assertEquals(2, order("200005").getIntValue("dcommentstate"));
		assertTrue(texts(row(openOrders(), "200005")).contains("交易完成"));
	}

	@Test
	public void aReviewLeftBeforeItsAnswerLeavesLaterRequestsTheirOwnParams() {
		loginAs("10001");
		EvaluationActivity review = evaluate("200004");
		write(review.findViewById(R.id.eva_edit), "不等了");
		TotalOrder2Activity list;
		synchronized (server.store()) { // the server answers only after the user has gone back to the orders
			review.findViewById(R.id.eva_submit).performClick();
			review.finish();
			list = Robolectric.buildActivity(TotalOrder2Activity.class).setup().get();
		}
		// The list waits for its orders only after the lock is released, so the review's answer
		// and the list's own request are handled side by side. The paid row proves that the list
		// got its own results.
		loaded(list);
		assertTrue(texts(row(list, "200002")).contains("已付款"));
	}

	/**
	 * A refund-only request on paid order 200002 goes from the detail screen through the
	 * return-kind chooser to the form. The form is prefilled with the amount 68.00.
	 */
	@Test
	public void aRefundIsAskedForWithAReasonAndAPhoto() {
		TotalOrder2Activity list = openOrders();
		row(list, "200002").performClick();
		OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		detail.findViewById(R.id.tuihuo).performClick();
		ReturnGoodsActivity kind = next(detail, ReturnGoodsActivity.class);
		kind.findViewById(R.id.returndetail_tuikuan).performClick();
		ReturnShowActivity form = next(kind, ReturnShowActivity.class);
		assertEquals("68.00", ((EditText) form.findViewById(R.id.edit_second)).getText().toString());
		// Clicking the reason field opens a wheel dialog. Item 7 of that wheel has to put the
		// reason asserted next into the field.
		form.findViewById(R.id.edit_first).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_reason)).setCurrentItem(7);
		assertEquals("商品质量问题", ((EditText) form.findViewById(R.id.edit_first)).getText().toString());
		((EditText) form.findViewById(R.id.edit_third)).setText("核桃仁有哈喇味");
		form.findViewById(R.id.adapter_showgoods_centerimg).performClick();
		pickPhoto(form);
		form.findViewById(R.id.return_submit).performClick();
		waitFor(form::isFinishing);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// The stored refund has refundtype 0 and rebackstate 0. It holds the picked reason as
		// refundinstructions, the typed text as rebackcause and the one photo in credentials.
		JSONObject refund = server.store().find("refunds", "orderdetailid", "200002-1");
		assertEquals(0, refund.getIntValue("refundtype"));
		assertEquals(0, refund.getIntValue("rebackstate"));
		assertEquals("商品质量问题", refund.getString("refundinstructions"));
		assertEquals("核桃仁有哈喇味", refund.getString("rebackcause"));
		assertEquals(1, refund.getJSONArray("credentials").size());
	}

	/**
	 * Two detail screens are opened on the same refund before it is cancelled. The second still
	 * shows the cancel button, so cancelling from it has to fail on the server and leave
	 * rebackstate at 9.
	 */
	@Test
	public void aRefundRequestIsShownAndCancelledOnlyOnce() {
		TotalOrder2Activity list = openOrders();
		tab(list, 5);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("审核中"));
		// row returns the first row containing the text, so this is the first refund still under
		// review.
		row(list, "审核中").findViewById(R.id.order_submit).performClick();
		ReturnDetailActivity detail = next(list, ReturnDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("等待商家处理"));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("退款原因：未收到货") && shown.contains("退款金额：¥199.00"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_qxtk).getVisibility());
		ReturnDetailActivity stale = Robolectric.buildActivity(ReturnDetailActivity.class, detail.getIntent()).setup().get();
		waitFor(() -> texts(stale.getWindow().getDecorView()).contains("等待商家处理"));
		detail.findViewById(R.id.detail_qxtk).performClick();
		confirm();
		waitFor(() -> "取消退款成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, server.store().find("refunds", "pkid", "2").getIntValue("rebackstate"));
		stale.findViewById(R.id.detail_qxtk).performClick();
		confirm();
		waitFor(() -> "取消退款失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, server.store().find("refunds", "pkid", "2").getIntValue("rebackstate"));
		// Opened after the cancellation, a screen shows the cancelled state and hides the cancel
		// button.
		ReturnDetailActivity reopened = Robolectric.buildActivity(ReturnDetailActivity.class, detail.getIntent()).setup().get();
		waitFor(() -> texts(reopened.getWindow().getDecorView()).contains("退款已取消"));
		assertEquals(View.GONE, reopened.findViewById(R.id.detail_qxtk).getVisibility());
	}

	private TotalOrder2Activity openOrders() {
		loginAs("10001");
		return loaded(Robolectric.buildActivity(TotalOrder2Activity.class).setup().get());
	}

	/**
	 * This waits on the raw adapter count, headers and footers included, being more than 2, so it
	 * never returns for a list that stays at 2 or fewer items.
	 */
	private static TotalOrder2Activity loaded(TotalOrder2Activity list) {
		waitFor(() -> list(list).getAdapter().getCount() > 2);
		return list;
	}

	private static int rows(Activity list) {
		// For example, 9 adapter items with 1 header and 1 footer give 7 order rows.
		return list(list).getAdapter().getCount() - list(list).getHeaderViewsCount() - list(list).getFooterViewsCount();
	}

	private static ListView list(Activity list) {
		return list.findViewById(R.id.order_view1_list);
	}

	/** The list row (as the list's adapter makes it) showing the given text. */
	private static View row(Activity list, String text) {
		ListView view = list(list);
		// Headers at the start and footers at the end are skipped, so positions index only the
		// adapter's order items.
		for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a new row, so the text reflects the
			// adapter's current data rather than what is on screen.
			View row = view.getAdapter().getView(i, null, view);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// Failing here names the missing text, instead of a later null view failing.
		throw new AssertionError("no row " + text);
	}

	private static void tab(Activity list, int position) {
		// The tab's view id is 0x11 plus the position, so position 5 clicks id 0x16. Idling
		// afterwards runs the work the click posted.
		list.findViewById(0x11 + position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EvaluationActivity evaluate(String orderid) {
		// The review screen is built directly from the stored order, sent as JSON in "jsonObj",
		// without going through the list.
		Intent intent = new Intent().putExtra("jsonObj", order(orderid).toJSONString());
		return Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
	}

	private JSONObject order(String orderid) {
		return server.store().find("orders", "orderid", orderid);
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
	}

	private static void write(EditText edit, String text) {
		edit.requestFocus();
		edit.setText(text);
	}

	/** Picks the gallery's first picture in the album the screen opened and hands the choice back to the screen. */
	private static void pickPhoto(Activity screen) {
		// The request is only peeked, so next can still take it. Its intent is kept to pair the
		// album's result with the request.
		Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
		MultiImageSelectorActivity album = next(screen, MultiImageSelectorActivity.class);
		GridView grid = album.findViewById(R.id.grid);
		// Idling lets the album grid create its children before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The grid's item at position 1 is the one picked, not position 0.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		album.findViewById(R.id.album_right).performClick();
		// The album's result code and intent go back to the screen as the answer to that same
		// request, and idling lets the screen handle it.
		shadowOf(screen).receiveResult(started, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
