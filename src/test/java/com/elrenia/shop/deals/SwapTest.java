/*
 * Exercises the swap screens: joining a swap activity with a new item and photos, commenting on
 * and deleting one's own item, and a delete refused under another login. Dialogs are answered
 * through ShadowDialog's latest dialog. A screen started for a result is built from the caller's
 * intent, and its result is handed back by hand. Outcomes are checked in the server's store, read
 * under its lock.
 */
package com.elrenia.shop.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.ReplacementActivity;
import com.elrenia.shop.activity.shop.ReplacementDetailActivity;
import com.elrenia.shop.activity.shop.ReplacementEditActivity;
import com.elrenia.shop.activity.shop.ReplacementGoodsActivity;
import com.elrenia.shop.activity.shop.ReplacementGoodsCommentActivity;
import com.elrenia.shop.activity.shop.ReplacementGoodsDetailActivity;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Store;

public class SwapTest extends DealsTestBase {

	/** Swap activities (started by the host), by type -> one activity with its items -> submit an item with two photos. */
	@Test
	public void submitItemWithPhotosToActivity() {
		loginAs("10001");
		ReplacementActivity swaps = Robolectric.buildActivity(ReplacementActivity.class).setup().get();
		waitShown(swaps, "换季衣物交换集市");
		assertTrue(shown(swaps).contains("闲置数码换换乐"));
		// Picking a type reloads the list. The wait for an activity of another type to disappear
		// shows the filter took effect before an activity is tapped.
		click(swaps, "数码");
		waitUntil(() -> !shown(swaps).contains("换季衣物交换集市"));
		click(swaps, "闲置数码换换乐");

		ReplacementDetailActivity detail = next(swaps, ReplacementDetailActivity.class);
		waitShown(detail, "机械键盘 青轴");
		assertTrue(shown(detail).contains("参与物品(2)"));
		detail.findViewById(R.id.join).performClick();

		ReplacementEditActivity edit = next(detail, ReplacementEditActivity.class);
		assertTrue(shown(edit).contains("闲置数码换换乐"));
		((EditText) edit.findViewById(R.id.name)).setText("蓝牙音箱");
		((EditText) edit.findViewById(R.id.type)).setText("数码");
		((EditText) edit.findViewById(R.id.description)).setText("低音足，九成新");
		((EditText) edit.findViewById(R.id.requirements)).setText("换耳机");
		// Each of these fields opens a picker dialog, and confirming its default choice fills the
		// field. That is why the stored values are later checked only by length.
		edit.findViewById(R.id.buyTime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		edit.findViewById(R.id.newness).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		((GridView) edit.findViewById(R.id.show_goods_imggrid)).getChildAt(0).findViewById(R.id.adapter_showgoods_centerimg).performClick();

		// The photo tile started the album for a result. The album is built from that exact
		// intent, so the result fed back below matches the request.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		MultiImageSelectorActivity album = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		GridView photos = (GridView) album.findViewById(R.id.grid);
		// Selects the grid cells at positions 1 and 2, giving two photos.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		photos.performItemClick(photos.getChildAt(2), 2, 2);
		album.findViewById(R.id.album_right).performClick();
		// Robolectric does not return results between activities on its own, so the album's result
		// intent is handed to the edit screen as RESULT_OK.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());

		edit.findViewById(R.id.save).performClick();
		// Saving goes through the server. The screen finishing marks the submit as done.
		waitUntil(edit::isFinishing);
		JSONObject item;
		synchronized (server.store()) {
			item = server.store().find("replacementItems", "name", "蓝牙音箱");
		}
		// The item belongs to activity 1 and to the logged-in user, and it keeps both photos.
		assertEquals("1 10001 2", item.getString("activityId") + " " + item.getString("userid") + " " + item.getJSONArray("imgurl").size());
		// The dialogs' defaults are not fixed by the test, so only the lengths are checked: one
		// character for newness and ten for the buy time.
		assertEquals(1, item.getString("newness").length());
		assertEquals(10, item.getString("buytime").length());
	}

	/**
	 * Returns a swap item by id while holding the store's lock, or null once the item is deleted.
	 */
	private JSONObject swapItem(String id) {
		synchronized (server.store()) {
			return server.store().find("replacementItems", "id", id);
		}
	}

	private ReplacementGoodsActivity openMySwapItems() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fourth tab's menu entry exists only after its fragment is built, so the test waits
		// for it before clicking.
		main.findViewById(R.id.main_radio_four).performClick();
		waitUntil(() -> main.findViewById(R.id.menu_action_replacement) != null);
		main.findViewById(R.id.menu_action_replacement).performClick();
		ReplacementGoodsActivity mine = next(main, ReplacementGoodsActivity.class);
		waitShown(mine, "《百年孤独》精装");
		return mine;
	}

	/** My tab -> my swap items -> an item's detail -> its comments: a comment, a reply to another's; then delete the item. */
	@Test
	public void mySwapItemCommentsAndDelete() {
		loginAs("10001");
		ReplacementGoodsActivity mine = openMySwapItems();
		assertTrue(shown(mine).startsWith("返回\n我的置换物品"));
		assertTrue(shown(mine).contains("旧书漂流 以书换书  9成新"));
		// A goods that is not among this user's items stays out of the list.
		assertFalse(shown(mine).contains("Kindle"));
		click(mine, "《百年孤独》精装");

		ReplacementGoodsDetailActivity detail = next(mine, ReplacementGoodsDetailActivity.class);
		waitShown(detail, "有《活着》可以换吗？");
		assertTrue(shown(detail).contains("读过一遍，无笔记。"));
		detail.findViewById(R.id.commentMore).performClick();

		ReplacementGoodsCommentActivity comments = next(detail, ReplacementGoodsCommentActivity.class);
		waitShown(comments, "有《活着》可以换吗？");
		((EditText) comments.findViewById(R.id.editText)).setText("周末可以面交");
		comments.findViewById(R.id.pub).performClick();
		waitShown(comments, "周末可以面交");
		ListView list = (ListView) comments.findViewById(R.id.mxlistview);
		// Clicking an existing comment makes the next post a reply to its author, which the input
		// box shows as its hint.
		View asked = row(list, "有《活着》可以换吗？");
		list.performItemClick(asked, list.getPositionForView(asked), 0);
		assertEquals("回复王磊数码生活：", ((EditText) comments.findViewById(R.id.editText)).getHint().toString());
		((EditText) comments.findViewById(R.id.editText)).setText("可以，带来吧");
		comments.findViewById(R.id.pub).performClick();
		waitShown(comments, "张小明 回复 王磊数码生活");
		// Item 3 now has three comments, the one already there plus the two posted here. The reply
		// records the id of the user it answers.
		synchronized (server.store()) {
			assertEquals(3, Store.objects(server.store().list("replacementComments")).stream()
					.filter(c -> c.getString("itemId").equals("3")).count());
			assertTrue(server.store().find("replacementComments", "content", "可以，带来吧").getString("replyUserId").equals("10003"));
		}

		// The my-items screen is still alive beneath the detail and comment screens. Its row's
		// delete asks for confirmation before sending.
		row((ListView) mine.findViewById(R.id.xlistview), "《百年孤独》精装").findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		waitUntil(() -> !shown(mine).contains("《百年孤独》精装"));
		assertNull(swapItem("3"));
	}

	/** Deleting an item of another user (the list of one login, the delete sent as another) is refused and the item stays. */
	@Test
	public void deletingAnotherUsersItemRefused() {
		loginAs("10001");
		ReplacementGoodsActivity mine = openMySwapItems();
		// The login changes after the list is loaded, so the delete request goes out as 10002
		// against an item of 10001.
		loginAs("10002");
		row((ListView) mine.findViewById(R.id.xlistview), "《百年孤独》精装").findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		waitUntil(() -> "只能删除自己的置换物品".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(mine).contains("《百年孤独》精装"));
		// The refused delete leaves the item in the store under its original owner.
		assertEquals("10001", swapItem("3").getString("userid"));
	}
}
