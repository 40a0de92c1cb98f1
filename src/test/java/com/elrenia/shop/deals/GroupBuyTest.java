/*
 * Follows the group-buy hall into an activity's more-list, the flash sale and the daily picks,
 * checking shown text against the store's goods. The flash test derives the current slot from the
 * clock, so its expectations hold whatever hour it runs. The more-list test ends by stopping the
 * server to see how a failed refresh leaves the list.
 */
package com.elrenia.shop.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.group.GroupBuyActivity;
import com.elrenia.shop.activity.shop.group.GroupEverydayActivity;
import com.elrenia.shop.activity.shop.group.GroupMoreActivity;
import com.elrenia.shop.activity.shop.group.GroupSuperValueActivity;
import com.elrenia.shop.view.xlist.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;

public class GroupBuyTest extends DealsTestBase {

	/** Home tab -> group-buy hall (six goods per activity) -> the activity's more-list, paged. */
	@Test
	public void hallOpensMoreListOfOneActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.tab1_tgh) != null && main.findViewById(R.id.tab1_tgh).hasOnClickListeners());
		main.findViewById(R.id.tab1_tgh).performClick();
		GroupBuyActivity hall = next(main, GroupBuyActivity.class);
		waitShown(hall, "全场超值团");
		assertTrue(shown(hall).contains("轻跑 透气网面跑步鞋 男女同款\n¥199.00\n¥399.00"));
		assertFalse(shown(hall).contains("每日坚果混合装"));
		click(hall, "全场超值团");

		GroupMoreActivity more = next(hall, GroupMoreActivity.class);
		waitShown(more, "丝语 碎花雪纺连衣裙 夏季新款\n¥129.00\n¥259.00");
		// The screen's text begins with the back label followed by the title of the hall entry
		// that was clicked.
		assertTrue(shown(more).startsWith("返回\n全场超值团"));
		click(more, "丝语 碎花雪纺连衣裙 夏季新款");
		// Only the intent is checked: tapping a goods starts its detail with the goods id as the
		// spid extra.
		assertEquals("1001", shadowOf(more).getNextStartedActivity().getStringExtra("spid"));
		loadMore(more, R.id.groupmore_xlistview);
		// After the footer click, a goods from the second page must turn up when the list is
		// scrolled, which shows the page was appended.
		waitUntil(() -> scrolledTo(more, R.id.groupmore_xlistview, "优品 304不锈钢电水壶 1.7L"));

		// a refresh that fails stops its header, or the list never refreshes again
		server.stop();
		XListView list = (XListView) more.findViewById(R.id.groupmore_xlistview);
		// refrashbymine starts a refresh from code, as a pull would. With the server stopped, the
		// request fails.
		list.refrashbymine();
		waitUntil(() -> ShadowToast.showedToast("请求服务器异常"));
		// mPullRefreshing is a private field, read by reflection. It must be false once the error
		// toast has shown.
		assertFalse((Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));
	}

	/** The hall's 限时抢: today's slots with the current one selling; another slot shows its goods at the original price. */
	@Test
	public void flashSaleBySlot() {
		GroupBuyActivity hall = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		click(hall, "限时抢");
		GroupSuperValueActivity flash = next(hall, GroupSuperValueActivity.class);
		// Slots start at 0, 8, 12, 16 and 20 o'clock. Hours 0 to 7 map to slot 0, and later hours
		// map to hour/4 - 1. For example, 13 gives 3 - 1 = 2, the 12:00 slot, and 23 gives 5 - 1 =
		// 4, the 20:00 slot.
		int now = LocalTime.now().getHour() < 8 ? 0 : LocalTime.now().getHour() / 4 - 1;
		String[] goods = {"手工核桃酥", "优品 20W PD快充充电器", "丝语 纯棉圆领短袖T恤", "优品 真无线蓝牙耳机", "每日坚果混合装"};
		String[] starts = {"00:00", "08:00", "12:00", "16:00", "20:00"};
		waitShown(flash, goods[now]);
		assertTrue(shown(flash).contains(starts[now] + "\n抢购中"));
		assertTrue(shown(flash).contains("距离结束还有"));
		// The next slot, wrapping from the last slot back to the first (4 to 0), is not the one
		// selling now, so it offers buying at the original price.
		int other = (now + 1) % 5;
		((RadioGroup) flash.findViewById(R.id.timeRadioGroup)).getChildAt(other).performClick();
		waitShown(flash, goods[other]);
		assertTrue(shown(flash).contains("原价购买"));
	}

	/** The hall's 每日推荐: time left today and the day's group buys; a sold-out one is bought at the original price. */
	@Test
	public void dailyGroupBuy() {
		GroupBuyActivity hall = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		click(hall, "每日推荐");
		GroupEverydayActivity daily = next(hall, GroupEverydayActivity.class);
		waitShown(daily, "本日时间还剩");
		// A goods with stock left shows its remaining count and the buy-now button.
		assertTrue(shown(daily).contains("临安手剥山核桃仁 椒盐味\n¥61.6\n¥88.00\n已抢购188件\n仅剩112件\n立即抢购"));
		// A goods with no remaining count shown offers buying at the original price instead.
		assertTrue(shown(daily).contains("安吉白茶 雨前一级 罐装\n¥182.4\n¥228.00\n已抢购100件\n原价购买"));
	}
}
