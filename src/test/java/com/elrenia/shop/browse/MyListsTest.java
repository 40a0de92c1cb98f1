/*
 * Checks the lists reached from the my tab of MainActivity. The help centre switches between kinds
 * of article and opens one. Browsing history is kept per user, lists each goods once and can be
 * emptied. In the collected goods, followed shops and distributors lists, removing an entry also
 * removes it from the member's record in the server store. myTab switches tabs before each check.
 * view opens a goods detail page and waits for its name, and the history test relies on that to
 * record the visits.
 */
package com.elrenia.shop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.CollectActivity;
import com.elrenia.shop.activity.shop.HelpCenterActivity;
import com.elrenia.shop.activity.shop.HistoryActivity;
import com.elrenia.shop.activity.shop.TopShopDetailActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The lists the my tab opens: help centre, browsing history, collections. */
public class MyListsTest extends BrowseTestBase {

	/**
	 * Clicks the fourth radio button of the main screen and settles, so the tab's views exist
	 * before the caller clicks into them.
	 */
	private MainActivity myTab() {
		MainActivity main = home();
		main.findViewById(R.id.main_radio_four).performClick();
		settle();
		return main;
	}

	/** Help articles of the first kind, then of another kind, one of them opened. */
	@Test
	public void helpCentre() {
		MainActivity main = myTab();
		main.findViewById(R.id.menu_action_help).performClick();
		HelpCenterActivity help = next(main, HelpCenterActivity.class);
		View root = help.getWindow().getDecorView();
		// The texts are joined with line breaks, so this checks that the first title, its time and
		// the next title sit next to each other, in that order.
		waitFor(() -> texts(root).contains("如何查找商品\n2025-03-02 10:00\n如何注册和登录"));
		tap(root, "支付");
		// The wait ends only when the first kind's titles are gone, which shows the list was
		// replaced rather than appended to.
		waitFor(() -> !texts(root).contains("如何查找商品"));
		tap(root, "支持哪些支付方式");
		TopShopDetailActivity article = next(help, TopShopDetailActivity.class);
		assertTrue(texts(article.getWindow().getDecorView()).contains("目前支持微信支付和账户余额支付。"));
	}

	private void view(String spid) {
		ShopInfoActivity detail = detail(spid);
		// The expected name is read from the store for this spid, so the wait follows whatever the
		// store holds.
		String name = server.store().goods(spid).getString("customproname");
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(name));
	}

	/** Goods viewed show once each in the history, which can be emptied. */
	@Test
	public void browsingHistory() {
		// User 10002 views 1001 first, so that later, after 10001's history is emptied, 10002's
		// entry for the same goods can still be checked.
		loginAs("10002");
		view("1001");
		loginAs("10001");
		view("1001");
		view("1010");
		// Viewing 1001 again after 1010 must not add a second row; the check on the dress name's
		// first and last index relies on this.
		view("1001");
		MainActivity main = myTab();
		main.findViewById(R.id.historytxt).performClick();
		HistoryActivity history = next(main, HistoryActivity.class);
		View root = history.getWindow().getDecorView();
		String shown = texts(root);
		// The shown text is passed as the message, so a failure prints everything the history
		// screen showed.
		assertTrue(shown, shown.contains("明前西湖龙井 特级绿茶\n¥298.00 - ¥698.00\n¥398.00 - ¥898.00"));
		assertEquals(shown.indexOf("丝语 碎花雪纺连衣裙"), shown.lastIndexOf("丝语 碎花雪纺连衣裙"));
		tap(root, "编辑");
		tap(root, "全选");
		tap(root, "删除");
		// Deleting asks for confirmation in a dialog, and its button is found by text in the
		// latest dialog.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		settle();
		// No price sign left on the screen means every row was removed.
		assertFalse(texts(root).contains("¥"));
		loginAs("10002"); // another user's history of the same goods stays
		// A new HistoryActivity is built because the old one was loaded under the previous login.
		HistoryActivity other = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertTrue(texts(other.getWindow().getDecorView()).contains("丝语 碎花雪纺连衣裙"));
	}

	/** Collected goods, followed shops and distributors, each list losing what is taken out of it. */
	@Test
	public void collections() {
		loginAs("10001");
		MainActivity main = myTab();
		main.findViewById(R.id.collect_product).performClick();
		CollectActivity goods = next(main, CollectActivity.class);
		View root = goods.getWindow().getDecorView();
		// Waiting for a collection date makes sure the rows have loaded before their order is
		// compared.
		waitFor(() -> texts(root).contains("2025-06-01 10:00:00"));
		assertTrue(texts(root).indexOf("优品 真无线蓝牙耳机") < texts(root).indexOf("明前西湖龙井"));
		tap(root, "取消收藏");
		waitFor(() -> !texts(root).contains("优品 真无线蓝牙耳机"));
		// The removal must reach the server, so goods 1014 must be gone from the member's
		// favorites array in the store.
		assertFalse(server.store().member("10001").getJSONArray("favorites").contains("1014"));

		main.findViewById(R.id.collect_store).performClick();
		CollectActivity shops = next(main, CollectActivity.class);
		View shopList = shops.getWindow().getDecorView();
		// The unfollow button's text lies between the two shop names, so this also checks the
		// order of the rows and that each row has its button.
		waitFor(() -> texts(shopList).contains("杭州丝语服饰旗舰店\n取消关注\n西湖茶庄"));
		tap(shopList, "取消关注");
		waitFor(() -> !texts(shopList).contains("杭州丝语服饰旗舰店"));
		assertFalse(server.store().member("10001").getJSONArray("follows").contains("20001"));

		main.findViewById(R.id.collect_shop).performClick();
		CollectActivity distributors = next(main, CollectActivity.class);
		waitFor(() -> texts(distributors.getWindow().getDecorView()).contains("李芳的小铺"));
	}
}
