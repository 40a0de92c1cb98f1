/*
 * Checks the shop owner's sales orders screen, logged in as shop 20001, and the sales list screen
 * with its sorts and a sale's detail. The order tabs are read from the activity's private page
 * list by reflection. pullDown sends a synthetic drag that makes a list refresh. The first order
 * test adds an order to the server's store, and only a refresh of tab 0 shows it, while tabs 1 to
 * 3 have fixed counts. The sort helper picks from the popup opened by the title's third child.
 */
package com.elrenia.shop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.store.order.OrderActivity;
import com.elrenia.shop.activity.store.sale.SaleActivity;
import com.elrenia.shop.activity.store.sale.SaleDeatilActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The shop's sales orders in four tabs, from the stand-in, and the sales list with its sorts and a sale's detail. */
public class SalesTest extends ShopTestBase {

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ListView tab(OrderActivity orders, int i) {
		// This depends on the private field mPageList of OrderActivity.
		List<View> pages = ReflectionHelpers.getField(orders, "mPageList");
		return pages.get(i).findViewById(R.id.pager_customer_item_xlist);
	}

	/** Drags the list down from its top and lets go. */
	private static void pullDown(View list) {
		// All four events share one down time t at x 100. The y position goes from 10 to 160 to
		// 310, and the release comes at 310, a 300-pixel drag.
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_MOVE, 310}, {MotionEvent.ACTION_UP, 310}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
		}
	}

	@Test
	public void ordersTabsShowTheShopsSales() {
		loginAs("20001");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor(() -> rows(tab(orders, 0)) == 3); // 200004-200006 of the seeded orders are shop 20001's
		// The store is changed under its lock. The copy of 200005 with the new id 300100 makes a
		// fourth order of the shop.
		synchronized (server.store()) {
			JSONObject order = server.store().find("orders", "orderid", "200005").clone();
			order.put("orderid", "300100");
			server.store().list("orders").add(order);
		}
		// These are the expected rows of tabs 1 to 3. Entry 0 is never read, since the loop starts
		// at 1.
		int[] fixed = {0, 6, 10, 10};
		int[] radios = {R.id.tab_order_radiobtn1, R.id.tab_order_radiobtn2, R.id.tab_order_radiobtn3, R.id.tab_order_radiobtn4};
		for (int i = 1; i < 4; i++) {
			orders.findViewById(radios[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Clicking a tab's radio button must also move the pager to that page.
			assertEquals(i, ((ViewPager) orders.findViewById(R.id.tab_order_viewpager)).getCurrentItem());
			assertEquals(fixed[i], rows(tab(orders, i)));
		}
		orders.findViewById(radios[0]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only after this refresh does tab 0 show the added order, going from 3 to 4 rows.
		pullDown(tab(orders, 0));
		waitFor(() -> rows(tab(orders, 0)) == 4);
	}

	@Test
	public void ordersNeedALogin() {
		// Without a login the screen shows a toast asking the user to log in, no rows and the
		// empty-list text.
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(tab(orders, 0)));
		assertTrue(texts(tab(orders, 0)).contains("你还没有相关订单\n分享店铺，获得更多成交机会"));
	}

	@Test
	public void salesListSortsInBothTabsAndOpensASale() {
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = sale.findViewById(R.id.market_tab1_xlist);
		// The first tab lists 120 sales, and its first row's joined text must match exactly.
		assertEquals(120, rows(list));
		assertEquals("价格：\n0\n添加\n", texts(list.getChildAt(list.getHeaderViewsCount())));
		// Each sort type 1 to 4 is confirmed by a toast with the first tab's prefix.
		for (int type = 1; type <= 4; type++) {
			sort(sale, type);
			assertEquals("1111当前排序类型：" + type, ShadowToast.getTextOfLatestToast());
		}
		sale.findViewById(R.id.store_market_title_radio2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second tab's list is found in the fragment at index 1 of the fragment manager. It
		// starts with 3 rows, and its sort toast uses a different prefix.
		ListView list2 = sale.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.market_tab1_xlist);
		assertEquals(3, rows(list2));
		sort(sale, 2);
		assertEquals("222当前排序类型：2", ShadowToast.getTextOfLatestToast());
		pullDown(list2);
		// After the pull-down, 2 seconds of idling let the refresh finish, giving 10 rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(10, rows(list2));
		// Clicking the first item after the headers opens the sale's detail, whose index reads 1/6
		// after 200 ms.
		list2.performItemClick(list2.getChildAt(list2.getHeaderViewsCount()), list2.getHeaderViewsCount(), 0);
		SaleDeatilActivity detail = next(sale, SaleDeatilActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("1/6", ((TextView) detail.findViewById(R.id.activity_saledetail_viewindex)).getText().toString());

		sale.findViewById(R.id.store_market_title_radio1).performClick();
		((ViewGroup) sale.findViewById(R.id.maeket_title)).getChildAt(2).performClick(); // the first tab kept its own sort
		// Type 4 was the last sort picked in the first tab and type 2 the last in the second, so a
		// checked sort_type4 shows that each tab keeps its own sort.
		assertTrue(((RadioButton) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_type4)).isChecked());
	}

	/** Opens the sort popup from the title and picks the type. */
	private static void sort(SaleActivity sale, int type) {
		((ViewGroup) sale.findViewById(R.id.maeket_title)).getChildAt(2).performClick();
		// Types 1 to 4 map to indexes 0 to 3, so any other type throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.sort_type1, R.id.sort_type2, R.id.sort_type3, R.id.sort_type4};
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ids[type - 1]).performClick();
	}
}
