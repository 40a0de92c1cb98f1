/*
 * Drives the home tab of MainActivity under Robolectric and checks each tap through the intent it
 * records or the text that appears. A goods cell and a category row must start their screens with
 * the right extras. A news row written straight into the server's store must appear after a
 * pull-down on the list. The announcements header leads to a list and then to one article's text.
 * The inherited helpers (home, tap, scrollTo, pullDown, waitFor, next, texts, find) do the view
 * lookups and waiting.
 */
package com.elrenia.shop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.TopShopActivity;
import com.elrenia.shop.activity.shop.TopShopDetailActivity;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;

import org.junit.Test;

public class HomeTest extends BrowseTestBase {

	/** A goods cell opens its detail, a theme hall item the goods of its category; pulling down loads the stand-in's news. */
	@Test
	public void homeTapsAndPullToRefresh() {
		MainActivity main = home();
		View root = main.getWindow().getDecorView();
		tap(root, "明前西湖龙井 特级绿茶");
		// getNextStartedActivity removes the intent it returns, so the later call gets the
		// category tap's intent and not this one.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1010", detail.getStringExtra("spid"));

		ListView list = (ListView) main.findViewById(R.id.tabhost_spec1_xlistview);
		// The category row may lie below the visible rows, so the list is scrolled until a view
		// with that text exists; tap can only find views that have been laid out.
		scrollTo(list, "茶叶");
		tap(root, "茶叶");
		Intent type = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsTypeActivity.class.getName(), type.getComponent().getClassName());
		assertEquals("221", type.getStringExtra("id"));
		assertEquals(1, type.getIntExtra("type", 0));
		assertEquals("茶叶", type.getStringExtra("title"));

		// The row is added while holding the store object's lock, the same lock the other tests
		// take around store reads and writes.
		synchronized (server.store()) {
			server.store().list("articles").add(JSONObject.parseObject(
					"{id:'9', sslx:0, bt:'新店入驻', content:'欢迎新店', ccsj:'2099-01-01 08:00:00'}"));
		}
		// Back to the first row, and settled, so the pull-down starts from the top of the list.
		list.setSelection(0);
		settle();
		pullDown(list);
		waitFor(() -> find(root, "新店入驻") != null);
	}

	/** The home tab's news header lists the mall announcements; one opens with its text. */
	@Test
	public void announcements() {
		MainActivity main = home();
		tap(main.getWindow().getDecorView(), "商城公告");
		TopShopActivity notices = next(main, TopShopActivity.class);
		View root = notices.getWindow().getDecorView();
		waitFor(() -> find(root, "每日签到功能上线") != null);
		// The first title must come earlier than the second in the joined view text, which checks
		// the list order as well as the content.
		assertTrue(texts(root).indexOf("夏季大促开幕") < texts(root).indexOf("端午节期间"));
		// The end-of-list text must also be shown after the first load.
		assertTrue(texts(root).contains("已经全部加载完毕"));
		tap(root, "端午节期间物流发货安排");
		TopShopDetailActivity detail = next(notices, TopShopDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("节后第一个工作日起按下单顺序发货"));
	}
}
