/*
 * Walks the deals hub and the goods and shop lists it opens. Sort orders are judged by where two
 * known titles fall in the screen's text, not by reading rows. Each step clicks a sort or entry
 * view, then waits until the expected pair order appears, because the reloaded data arrives
 * through the main looper.
 */
package com.elrenia.shop.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.JUYOUActivity;
import com.elrenia.shop.activity.shop.JUYOUbktjActivity;
import com.elrenia.shop.activity.shop.JUYOUfqActivity;
import com.elrenia.shop.activity.shop.JUYOUmjActivity;
import com.elrenia.shop.activity.shop.JUYOUzkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.Store;

public class DealsHubTest extends DealsTestBase {

	/**
	 * True only when first is shown and its first index is below second's. If second is absent,
	 * its index is -1 and the result is false, so a list that has not reloaded yet never passes.
	 */
	private static boolean before(String shown, String first, String second) {
		return shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second);
	}

	/** Home tab -> deals hub -> discounted goods: newest first, by price both ways, back to sales, then the next page. */
	@Test
	public void hubOpensDiscountedGoodsWithSortAndPaging() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A click before the tab view exists or has its listener would do nothing, so the test
		// waits for both.
		waitUntil(() -> main.findViewById(R.id.tab1_jyh) != null && main.findViewById(R.id.tab1_jyh).hasOnClickListeners());
		main.findViewById(R.id.tab1_jyh).performClick();
		JUYOUActivity hub = next(main, JUYOUActivity.class);
		waitShown(hub, "满300减30");
		assertTrue(shown(hub).contains("立省 ¥100.0"));
		assertTrue(shown(hub).contains("最高返券10%"));
		hub.findViewById(R.id.spzkRel).performClick();

		JUYOUzkActivity zk = next(hub, JUYOUzkActivity.class);
		waitShown(zk, "¥");
		assertTrue(before(shown(zk), "优品 智能预约电饭煲 4L", "手工核桃酥"));
		// The price sort toggles its direction. The first click gives one order. Switching to
		// sales and back restarts at that same order, and a second consecutive click reverses it.
		zk.findViewById(R.id.price).performClick();
		waitUntil(() -> before(shown(zk), "手工核桃酥", "优品 20W PD快充充电器"));
		// back from the price order to another one
		zk.findViewById(R.id.salesCount_desc).performClick();
		waitUntil(() -> before(shown(zk), "临安手剥山核桃仁", "丝语 纯棉圆领短袖T恤"));
		zk.findViewById(R.id.price).performClick();
		waitUntil(() -> before(shown(zk), "手工核桃酥", "优品 20W PD快充充电器"));
		zk.findViewById(R.id.price).performClick();
		waitUntil(() -> before(shown(zk), "优品 智能预约电饭煲 4L", "明前西湖龙井"));
		// Counts goods by occurrences of the savings label, one per row. Splitting on it gives n+1
		// parts for n occurrences, for example "a立省b立省c" gives 3 parts, so 2. The first page holds
		// 12 goods and the footer adds 4, for 16.
		assertEquals(12, shown(zk).split("立省").length - 1);
		loadMore(zk, R.id.mxlistview);
		waitUntil(() -> shown(zk).split("立省").length - 1 == 16);
		// the list's order stays on the app's later requests; the hub opened again still loads
		JUYOUActivity again = Robolectric.buildActivity(JUYOUActivity.class).setup().get();
		waitShown(again, "满300减30");
	}

	/** Full-cut and coupon-return shops: by fans, by sales and back; a shop opens its page. */
	@Test
	public void shopListsSortByFansOrSales() {
		// Every account follows merchant 20003 before any list loads. This is done under the
		// store's lock, and it lifts that merchant's fan count for the fans order.
		synchronized (server.store()) {
			for (JSONObject account : Store.objects(server.store().list("accounts"))) {
				Store.array(account, "follows").add("20003");
			}
		}
		JUYOUActivity hub = Robolectric.buildActivity(JUYOUActivity.class).setup().get();
		waitShown(hub, "满300减30");
		hub.findViewById(R.id.dpcxRel).performClick();
		JUYOUmjActivity mj = next(hub, JUYOUmjActivity.class);
		waitUntil(() -> before(shown(mj), "西湖茶庄", "数码优品专营店"));
		assertTrue(shown(mj).contains("满300减30"));
		// The sales order is checked as a chain of three shops, using two pairwise before() calls.
		// praiseCount_desc then returns to the starting order.
		mj.findViewById(R.id.salesCount_desc).performClick();
		waitUntil(() -> before(shown(mj), "数码优品专营店", "杭州丝语服饰旗舰店") && before(shown(mj), "杭州丝语服饰旗舰店", "西湖茶庄"));
		mj.findViewById(R.id.praiseCount_desc).performClick();
		waitUntil(() -> before(shown(mj), "西湖茶庄", "数码优品专营店"));

		hub.findViewById(R.id.fqRel).performClick();
		JUYOUfqActivity fq = next(hub, JUYOUfqActivity.class);
		waitUntil(() -> before(shown(fq), "西湖茶庄", "山里人家特产店"));
		fq.findViewById(R.id.salesCount_desc).performClick();
		waitUntil(() -> before(shown(fq), "数码优品专营店", "山里人家特产店") && before(shown(fq), "山里人家特产店", "西湖茶庄"));
		click(fq, "数码优品专营店");
		// Only the started intent is read: a shop click starts its page with the shop's id as the
		// merchantId extra.
		assertEquals("20004", shadowOf(fq).getNextStartedActivity().getStringExtra("merchantId"));
	}

	/** The picks list (started by the host): recommended goods, newest first; a cell opens its goods. */
	@Test
	public void picksListRecommendedGoods() {
		JUYOUbktjActivity picks = Robolectric.buildActivity(JUYOUbktjActivity.class).setup().get();
		// Newest recommended goods come first, and a goods that is not among the picks stays off
		// the list.
		waitUntil(() -> before(shown(picks), "丝语 碎花雪纺连衣裙 夏季新款", "优品 真无线蓝牙耳机 降噪版"));
		assertTrue(!shown(picks).contains("优品 智能预约电饭煲 4L"));
		click(picks, "明前西湖龙井");
		// Tapping a cell starts its goods with the goods id in the spid extra.
		assertEquals("1010", shadowOf(picks).getNextStartedActivity().getStringExtra("spid"));
	}
}
