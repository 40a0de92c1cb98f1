/*
 * Tests the recommendation feed, the distributor lists and profiles, a recommendation's comments
 * and the distributor centre. Each test drives the activities and checks results both on screen
 * and in the server's store. Rows are read through the list's unwrapped adapter, binding a fresh
 * view for a position instead of using what is laid out on screen. The helpers list and openFeed
 * wait for data before a test reads it, and pick chains the publish screen to its goods picker by
 * handing the picker's result back by hand.
 */
package com.elrenia.shop.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.BusinessYHActivity;
import com.elrenia.shop.activity.shop.CommentDetailActivity;
import com.elrenia.shop.activity.shop.DistributorActivity;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.DistributorMenuActivity;
import com.elrenia.shop.activity.shop.DistributorMyGoodsActivity;
import com.elrenia.shop.activity.shop.DistributorMyRecommendActivity;
import com.elrenia.shop.activity.shop.DistributorPubRecommendActivity;
import com.elrenia.shop.activity.shop.DistributorTongji;
import com.elrenia.shop.activity.shop.LowerDistributorActivity;
import com.elrenia.shop.fragment.shop.TabFragmentSpec2;
import com.elrenia.shop.fragment.shop.TabFragmentSpec4New;
import com.elrenia.shop.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;
import shopserver.Store;

public class FeedTest extends ShopTestBase {

	/** The adapter behind a list, without the list's header and footer views. */
	static Adapter adapter(AbsListView list) {
		// Lists with header or footer views wrap their adapter in a HeaderViewListAdapter.
		// Unwrapping it makes counts and positions cover only data rows, so position 0 is the
		// first data item.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row the list's own adapter binds for the position. */
	static View row(AbsListView list, int position) {
		// Passing a null convertView binds a new, detached row from the adapter's current data.
		// Calling this again after a change reads the new state, whereas a row bound earlier is
		// never rebound.
		return adapter(list).getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	JSONObject post(String reId) {
		// Finds a recommendation by its re_id. This is read without the store's lock.
		return server.store().find("recommends", "re_id", reId);
	}

	JSONArray array(String member, String key) {
		// Returns the array stored under key on the member record with that id, for example one
		// member's follows.
		return Store.array(server.store().member(member), key);
	}

	static <T extends Activity> T start(Class<T> type, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
		// Builds and starts the activity with one string extra, as another screen would launch it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AbsListView list(Activity activity, int id) {
		AbsListView list = (AbsListView) activity.findViewById(id);
		// Waits until the list has an adapter with at least one item. For that reason it cannot be
		// used on a list expected to stay empty.
		waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);
		return list;
	}

	/** The tile of the distributor centre's menu at the position, clicked. */
	static void tile(DistributorMenuActivity menu, int position) {
		((GridView) menu.findViewById(R.id.distributormenu_girdview)).getChildAt(position).performClick();
	}

	/** The feed tab as a user opens it from the main screen. */
	static AbsListView openFeed(MainActivity main) {
		main.findViewById(R.id.main_radio_two).performClick();
		// Idling the main looper runs the fragment transaction from the tab click, so the tab's
		// fragment and view exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		TabFragmentSpec2 tab = (TabFragmentSpec2) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof TabFragmentSpec2).findFirst().get();
		AbsListView list = (AbsListView) tab.getView().findViewById(R.id.tabhost_spec2_xlistview);
		// Returns only after the first page has loaded into the adapter.
		waitFor(() -> adapter(list).getCount() > 0);
		return list;
	}

	@Test
	public void feedPagesFollowsAndLikes() {
		synchronized (server.store()) {
			// Adds eight copies of post 505 with ids "600" to "607", each dated a day later than
			// the one before. This is done under the store's lock before the app loads anything,
			// so the feed has more posts than one page.
			for (int i = 0; i < 8; i++) {
				JSONObject old = post("505").clone();
				old.put("re_id", "60" + i);
				old.put("re_time", "2025-01-0" + (i + 1) + " 10:00:00");
				server.store().list("recommends").add(old);
			}
		}
		loginAs("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView list = openFeed(main);
		// The first page holds 12 posts. The 13th arrives only through the footer below.
		assertEquals(12, adapter(list).getCount());
		View first = row(list, 0);
		assertEquals("实测这款降噪耳机地铁里效果不错，续航也够一周通勤。", text(first, R.id.re_content));
		assertEquals("查看所有3条评论", text(first, R.id.tab2_commentnum));

		// mFooterContent is the list's private footer view, read by reflection and clicked as a
		// user would tap "more".
		View more = ReflectionHelpers.getField(list, "mFooterContent");
		more.performClick();
		waitFor(() -> adapter(list).getCount() == 13);

		first.findViewById(R.id.tab2_like).performClick();
		// The like count is read from a freshly bound row 0, which is post 503, and the store's
		// like list is checked after each toggle.
		waitFor(() -> "1".equals(text(row(list, 0), R.id.tab2_like)));
		assertTrue(post("503").getJSONArray("likes").contains("10001"));
		row(list, 0).findViewById(R.id.tab2_like).performClick();
		waitFor(() -> "0".equals(text(row(list, 0), R.id.tab2_like)));
		assertFalse(post("503").getJSONArray("likes").contains("10001"));

		row(list, 0).findViewById(R.id.gz).performClick();
		waitFor(() -> "已关注".equals(text(row(list, 0), R.id.gz)));
		assertTrue(array("10001", "follows").contains("10003"));
		// The follow state is shown per author, so another post by the same author also reads
		// followed.
		assertEquals("已关注", text(row(list, 3), R.id.gz)); // 10003's other post
		row(list, 0).findViewById(R.id.gz).performClick();
		waitFor(() -> "+关注".equals(text(row(list, 0), R.id.gz)));
		assertFalse(array("10001", "follows").contains("10003"));

		list.getRootView().findViewById(R.id.hotRel).performClick();
		DistributorActivity distributors = next(main, DistributorActivity.class);
		// The hot entry opens the distributor list with "Hot" as the order extra.
		assertEquals("Hot", distributors.getIntent().getStringExtra("order"));
	}

	@Test
	public void distributorsNewestOrByFans() {
		DistributorActivity a = start(DistributorActivity.class, "order", "New");
		// Waits for the list's data. The grid that holds the distributors is then looked up once
		// it exists.
		list(a, R.id.mxlistview);
		waitFor(() -> a.findViewById(R.id.goodstype_grid) != null);
		GridView grid = (GridView) a.findViewById(R.id.goodstype_grid);
		assertEquals("王磊数码生活", text(grid.getChildAt(0), R.id.nickname));
		a.findViewById(R.id.orderHot).performClick();
		// The fans order puts the distributor with the most fans first: 2 fans, then 1.
		waitFor(() -> "李芳的小铺".equals(text(grid.getChildAt(0), R.id.nickname)));
		assertEquals("粉丝2人", text(grid.getChildAt(0), R.id.create_date));
		assertEquals("粉丝1人", text(grid.getChildAt(1), R.id.create_date));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Tapping a grid cell opens that distributor's profile with its id as the merchantId
		// extra.
		assertEquals("10002", next(a, DistributorInfoActivity.class).getIntent().getStringExtra("merchantId"));
	}

	@Test
	public void profileShowsGoodsAndRecommendationsFollowsAndJoins() {
		loginAs("10001");
		DistributorInfoActivity a = start(DistributorInfoActivity.class, "merchantId", "10002");
		// Row 0 of the profile list holds both inner lists, the distributor's goods grid and its
		// recommendations list.
		View content = row(list(a, R.id.xlistview), 0);
		assertEquals(2, ((AbsListView) content.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(3, ((AbsListView) content.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("李芳的小铺", text(a.getWindow().getDecorView(), R.id.nickname));
		assertEquals("3", text(a.getWindow().getDecorView(), R.id.salecount));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.fans));

		TextView gz = (TextView) a.findViewById(R.id.gz);
		// Member 10001 already follows 10002 here, so the button starts as followed. One click
		// unfollows, and the store drops 10002 from the follows.
		assertEquals("已关注", gz.getText().toString());
		gz.performClick();
		waitFor(() -> "+关注".equals(gz.getText().toString()));
		assertFalse(array("10001", "follows").contains("10002"));

		a.findViewById(R.id.join).performClick();
		// Joining asks for confirmation. Once confirmed, the join button is hidden, the store
		// records 10002 as the superior of 10001, and the app treats the user as a distributor.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		waitFor(() -> a.findViewById(R.id.join).getVisibility() == View.GONE);
		assertEquals("10002", server.store().member("10001").getString("superior"));
		assertTrue(UserInfoUtils.isDistributor(a));
		synchronized (server.store()) {
			array("10003", "follows").add("10001"); // a fan, so that the centre's figures tell its reply from the layout's 0
		}
		DistributorMenuActivity centre = Robolectric.buildActivity(DistributorMenuActivity.class).setup().get();
		waitFor(() -> "粉丝：1".equals(text(centre.getWindow().getDecorView(), R.id.fans_num)));
		// As a distributor, the centre hides its dis_info view.
		assertEquals(View.GONE, centre.findViewById(R.id.dis_info).getVisibility());
	}

	@Test
	public void followingTwiceCountsOnce() {
		loginAs("10001");
		TextView[] gz = new TextView[2];
		// Both profiles load before either follow is sent, so each button starts unfollowed and
		// both clicks reach the server.
		for (int i = 0; i < 2; i++) { // two profiles opened before either follows
			DistributorInfoActivity a = start(DistributorInfoActivity.class, "merchantId", "10003");
			waitFor(() -> a.findViewById(R.id.gz) != null);
			gz[i] = (TextView) a.findViewById(R.id.gz);
		}
		for (TextView button : gz) {
			assertEquals("+关注", button.getText().toString());
			button.performClick();
			waitFor(() -> "已关注".equals(button.getText().toString()));
		}
		// Two follows of the same distributor leave a single entry in the follows array.
		assertEquals(1, array("10001", "follows").stream().filter("10003"::equals).count());
		DistributorInfoActivity again = start(DistributorInfoActivity.class, "merchantId", "10003");
		waitFor(() -> again.findViewById(R.id.fans) != null);
		// A profile opened afterwards reads fans from the server, which counts this follower once.
		assertEquals("2", text(again.getWindow().getDecorView(), R.id.fans));
	}

	@Test
	public void recommendationDetailLikesFollowsCommentsAndReplies() {
		loginAs("10001");
		CommentDetailActivity a = start(CommentDetailActivity.class, "reid", "503");
		AbsListView list = list(a, R.id.mxlistview);
		// The adapter holds the post as row 0 followed by its three comments.
		assertEquals(4, adapter(list).getCount());
		row(list, 0).findViewById(R.id.like).performClick();
		waitFor(() -> "1".equals(text(row(list, 0), R.id.like)));
		row(list, 0).findViewById(R.id.gz).performClick();
		waitFor(() -> "已关注".equals(text(row(list, 0), R.id.gz)));
		assertTrue(post("503").getJSONArray("likes").contains("10001") && array("10001", "follows").contains("10003"));

		EditText edit = (EditText) a.findViewById(R.id.editText);
		edit.setText("降噪深度怎么样？");
		a.findViewById(R.id.pub).performClick();
		// The new comment adds a row, and it is shown at row 1, straight after the post.
		waitFor(() -> adapter(list).getCount() == 5);
		assertEquals("降噪深度怎么样？", text(row(list, 1), R.id.content));
		assertEquals("张小明", text(row(list, 1), R.id.nickName));

		// Clicking a comment row makes the next post a reply to that comment's author, which the
		// box shows as its hint.
		row(list, 4).performClick(); // 李芳的小铺's comment
		assertEquals("回复 李芳的小铺:", edit.getHint().toString());
		edit.setText("和大牌差不多");
		a.findViewById(R.id.pub).performClick();
		// The reply is shown under the comment it answers, in that row's own reply list, and not
		// as a new top-level row.
		waitFor(() -> ((AbsListView) row(list, 4).findViewById(R.id.replyList)).getAdapter().getCount() == 1);
		AbsListView shown = (AbsListView) row(list, 4).findViewById(R.id.replyList);
		assertEquals("张小明 回复 李芳的小铺:和大牌差不多", ((TextView) shown.getAdapter().getView(0, null, shown)).getText().toString());
		// The reply is appended as the fifth stored comment. Its parentId is the answered comment
		// and replyUser is that comment's author.
		JSONObject reply = post("503").getJSONArray("comments").getJSONObject(4);
		assertEquals("9005", reply.getString("parentId"));
		assertEquals("10002", reply.getString("replyUser"));
		// A freshly opened detail shows the reply again, so it was read back from the server and
		// not only shown locally.
		CommentDetailActivity again = start(CommentDetailActivity.class, "reid", "503");
		AbsListView replies = (AbsListView) row(list(again, R.id.mxlistview), 4).findViewById(R.id.replyList);
		assertEquals("张小明 回复 李芳的小铺:和大牌差不多", ((TextView) replies.getAdapter().getView(0, null, replies)).getText().toString());
	}

	@Test
	public void emptyCommentIsNotSent() {
		loginAs("10001");
		CommentDetailActivity a = start(CommentDetailActivity.class, "reid", "503");
		list(a, R.id.mxlistview);
		a.findViewById(R.id.pub).performClick();
		// The empty-text check happens before any request, so the toast is already up right after
		// the click.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// Idling lets any queued work run before the store is read, so a request sent anyway would
		// show up as a fourth comment.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, post("503").getJSONArray("comments").size());
	}

	@Test
	public void distributorCentreFiguresCommissionsLowerDistributorsAndInvite() {
		loginAs("10002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_radio_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab four's fragment is found by its type, and its store entry opens the distributor
		// centre.
		main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TabFragmentSpec4New)
				.findFirst().get().getView().findViewById(R.id.menu_action_store).performClick();
		DistributorMenuActivity menu = next(main, DistributorMenuActivity.class);
		waitFor(() -> "销量：3".equals(text(menu.getWindow().getDecorView(), R.id.sale_count)));
		assertEquals("粉丝：2", text(menu.getWindow().getDecorView(), R.id.fans_num));

		// The tiles sit in a fixed order: position 0 is commissions, 1 is lower distributors, 2 is
		// my recommendations, 3 is publish and 4 is invite.
		tile(menu, 0);
		DistributorTongji tongji = next(menu, DistributorTongji.class);
		AbsListView commissions = list(tongji, R.id.tongji_list);
		// The figure at the top is the sum the commissions screen shows, and the list holds 3
		// commission rows.
		assertEquals("42.6", text(tongji.getWindow().getDecorView(), R.id.tongji_money));
		assertEquals(3, adapter(commissions).getCount());
		assertEquals("19.90", text(row(commissions, 0), R.id.tongji_ipmoney));

		tile(menu, 1);
		AbsListView lower = list(next(menu, LowerDistributorActivity.class), R.id.group_xlistview);
		assertEquals(1, adapter(lower).getCount());
		assertEquals("王磊数码生活", text(row(lower, 0), R.id.nickname));

		tile(menu, 4);
		// The invite tile shares a url built from the logged-in distributor's id.
		assertEquals("http://www.shop.example/shop/customer/invite10002.shtml", OnekeyShare.lastShown.params.get("url"));
	}

	/** Picks the first n goods of the picker the publish screen opens, and completes. */
	DistributorMyGoodsActivity pick(DistributorPubRecommendActivity pub, int n) {
		// The picker is opened from the publish screen and its list is waited for before boxes are
		// ticked.
		pub.findViewById(R.id.add).performClick();
		DistributorMyGoodsActivity picker = next(pub, DistributorMyGoodsActivity.class);
		AbsListView goods = list(picker, R.id.group_xlistview);
		for (int i = 0; i < n; i++) {
			// Ticks the first n goods. The adapter must hold at least n goods, or binding row i
			// fails.
			row(goods, i).findViewById(R.id.checkBox).performClick();
		}
		picker.findViewById(R.id.complate).performClick();
		// The picker's result is handed to the publish screen by hand, using the picker's own
		// intent as the request.
		shadowOf(pub).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void publishedRecommendationShowsInMyRecommendationsAndTheFeed() {
		loginAs("10002");
		DistributorMenuActivity menu = Robolectric.buildActivity(DistributorMenuActivity.class).setup().get();
		tile(menu, 3);
		DistributorPubRecommendActivity pub = next(menu, DistributorPubRecommendActivity.class);
		// Picks two goods so that the published post carries two products.
		pick(pub, 2);
		((EditText) pub.findViewById(R.id.content)).setText("周末露营清单，轻便又好看");
		pub.findViewById(R.id.pub).performClick();
		waitFor(pub::isFinishing);
		// The published post is stored as re_id 506 under the logged-in distributor, with both
		// picked goods.
		JSONObject post = post("506");
		assertEquals("10002", post.getString("merchant_id"));
		assertEquals(2, post.getJSONArray("products").size());

		tile(menu, 2);
		AbsListView mine = list(next(menu, DistributorMyRecommendActivity.class), R.id.group_xlistview);
		// The new post shows first among this distributor's four recommendations.
		assertEquals(4, adapter(mine).getCount());
		assertEquals("周末露营清单，轻便又好看", text(row(mine, 0), R.id.re_content));

		// A new main screen loads the feed afresh, and the post is first there as well, with its
		// two goods in its grid.
		AbsListView feed = openFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
		View first = row(feed, 0);
		assertEquals("周末露营清单，轻便又好看", text(first, R.id.re_content));
		assertEquals(2, ((AbsListView) first.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void aTenthGoodsIsNotPicked() {
		synchronized (server.store()) {
			// Adds eight favorites under the store's lock so the picker offers at least ten goods
			// to tick.
			array("10002", "favorites").addAll(java.util.Arrays.asList("1001", "1003", "1004", "1005", "1006", "1008", "1009", "1010"));
		}
		loginAs("10002");
		DistributorPubRecommendActivity pub = Robolectric.buildActivity(DistributorPubRecommendActivity.class).setup().get();
		DistributorMyGoodsActivity picker = pick(pub, 10);
		// The tenth tick is refused with a toast. The picker's button shows the count stopped at
		// 9, and the publish grid receives only 9 goods.
		assertEquals("最多只能选择9个商品", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(9/9)", text(picker.getWindow().getDecorView(), R.id.complate));
		assertEquals(9, adapter((AbsListView) pub.findViewById(R.id.gridView)).getCount());
	}

	@Test
	public void merchantDiscountsOpenEmpty() {
		BusinessYHActivity a = Robolectric.buildActivity(BusinessYHActivity.class).setup().get();
		assertTrue(texts(a.getWindow().getDecorView()).contains("商家优惠"));
		// The adapter is read directly because list() would wait for a row that never comes: the
		// list opens empty.
		assertEquals(0, adapter((AbsListView) a.findViewById(R.id.xListView)).getCount());
	}
}
