/*
 * Exercises the seller's goods screens under Robolectric. It toggles edit mode in both tabs of the
 * goods screen and follows the share sheet to the preview, the store and the editor. It also adds
 * goods with photos and labels. The album and label screens hand their results back through
 * answer, which copies the result intent through a Parcel before receiveResult. So only data that
 * survives parcelling reaches the adding screen. Views are judged by their visibility after idle()
 * has run the main looper's queued work.
 */
package com.elrenia.shop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrenia.device.DeviceGallery;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.ShareActivity;
import com.elrenia.shop.activity.store.StoreAtivity;
import com.elrenia.shop.activity.store.goods.AddGoodsActivity;
import com.elrenia.shop.activity.store.goods.GoodsActivity;
import com.elrenia.shop.activity.store.goods.GoodsInfoActivity;
import com.elrenia.shop.activity.store.goods.LableActivity;
import com.elrenia.shop.view.album.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Goods management: its two tabs in and out of edit mode, adding goods with photos and labels, the action sheet and the preview. */
public class GoodsTest extends ShopTestBase {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * In the first tab, edit mode swaps title1 for title2 and shows the edit menu, and cancelling
	 * reverses all three. In the second tab it also swaps each row's share image for a checkbox.
	 */
	@Test
	public void editModeOnAndOffInBothTabs() {
		GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		idle();
		View title1 = goods.findViewById(R.id.order_title1);
		View title2 = goods.findViewById(R.id.order_title2);
		View menu = goods.findViewById(R.id.tab_goods_insale_editmenu);
		goods.findViewById(R.id.store_goods_title_edit).performClick();
		assertTrue(!shown(title1) && shown(title2) && shown(menu));
		goods.findViewById(R.id.order_title2_cancle).performClick();
		assertTrue(shown(title1) && !shown(title2) && !shown(menu));

		goods.findViewById(R.id.store_goods_title_radio2).performClick();
		idle();
		ListView list = goods.findViewById(R.id.store_goods_recommend_xlistview);
		// The first order row is the child right after the header views. It is fetched again after
		// each idle because the list can rebuild its child views.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(shown(row.findViewById(R.id.goods_recommend_shareimg)) && !shown(row.findViewById(R.id.goods_recommend_checkbox)));
		goods.findViewById(R.id.store_goods_title_edit).performClick();
		idle();
		row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(!shown(row.findViewById(R.id.goods_recommend_shareimg)) && shown(row.findViewById(R.id.goods_recommend_checkbox)));
		assertTrue(shown(goods.findViewById(R.id.store_goods_recommend_editmenu)) && shown(title2));
		goods.findViewById(R.id.order_title2_cancle).performClick();
		idle();
		row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(shown(row.findViewById(R.id.goods_recommend_shareimg)) && !shown(row.findViewById(R.id.goods_recommend_checkbox)));
		assertTrue(!shown(goods.findViewById(R.id.store_goods_recommend_editmenu)) && shown(title1));
	}

	@Test
	public void actionSheetOpensThePreviewTheStoreAndTheEditor() {
		GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		goods.findViewById(R.id.store_goods_title_radio2).performClick();
		idle();
		ListView list = goods.findViewById(R.id.store_goods_recommend_xlistview);
		// The recommend tab has exactly 2 goods once headers and footers are left out.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.goods_recommend_shareimg).performClick();
		ShareActivity share = next(goods, ShareActivity.class);

		share.findViewById(R.id.share_layout_review).performClick();
		assertEquals("预览", ShadowToast.getTextOfLatestToast());
		GoodsInfoActivity info = next(share, GoodsInfoActivity.class);
		// Waiting 200 ms lets the preview's image pager set its index text, here the first of 6
		// images.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("1/6", ((TextView) info.findViewById(R.id.activity_shopinfo_viewindex)).getText().toString());
		info.findViewById(R.id.activity_shopinfo_tostore).performClick();
		StoreAtivity store = next(info, StoreAtivity.class);
		idle();
		GridView grid = store.findViewById(R.id.activity_store_gridview);
		// The store grid shows 4 goods, and clicking the fourth opens that goods' preview.
		assertEquals(4, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		next(store, GoodsInfoActivity.class);

		// The share sheet is still driven after the screens it opened. Delete asks through a
		// dialog before its toast appears, and edit opens the adding screen.
		share.findViewById(R.id.share_layout_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		assertEquals("删除", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_layout_edit).performClick();
		next(share, AddGoodsActivity.class);
	}

	@Test
	public void addGoodsWithPhotosAndTwoLabels() {
		GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		goods.findViewById(R.id.store_goods_title_add).performClick();
		AddGoodsActivity add = next(goods, AddGoodsActivity.class);
		idle();
		GridView photos = add.findViewById(R.id.show_goods_imggrid);
		// The photo grid starts with a single tile, whose centre image opens the album.
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.adapter_showgoods_centerimg).performClick();
		MultiImageSelectorActivity album = next(add, MultiImageSelectorActivity.class);
		idle();
		GridView pictures = album.findViewById(R.id.grid);
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		pictures.performItemClick(pictures.getChildAt(2), 2, 2);
		album.findViewById(R.id.album_right).performClick();
		answer(add, album);
		idle();
		List<String> gallery = DeviceGallery.queryImages(add);
		// Two pictures picked in the album make 3 tiles, and deleting the first leaves 2.
		assertEquals(3, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.adapter_showgoods_delete).performClick();
		idle();
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).findViewById(R.id.adapter_showgoods_centerimg).performClick();
		// Reopening the album from the remaining tile has to preselect, in default_list, only
		// gallery entry 1.
		assertEquals(Arrays.asList(gallery.get(1)), shadowOf(add).getNextStartedActivityForResult().intent.getStringArrayListExtra("default_list"));

		add.findViewById(R.id.showgoods_layout_lable).performClick();
		LableActivity lables = next(add, LableActivity.class);
		// Each label is typed and then added, giving 3 labels in the grid.
		for (String lable : new String[] {"新品", "包邮", "现货"}) {
			((EditText) lables.findViewById(R.id.lable_editor)).setText(lable);
			lables.findViewById(R.id.lable_add).performClick();
		}
		idle();
		GridView grid = lables.findViewById(R.id.lable_gridView);
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(2).performClick(); // a picked label removed
		lables.findViewById(R.id.lable_title_right).performClick();
		// The labels come back as one comma-joined text in the order they were added, without the
		// removed one.
		answer(add, lables);
		TextView shown = add.findViewById(R.id.showgoods_lable);
		assertEquals("新品,包邮", shown.getText().toString());

		add.findViewById(R.id.showgoods_layout_lable).performClick();
		lables = next(add, LableActivity.class);
		idle();
		grid = lables.findViewById(R.id.lable_gridView);
		// Reopening the label screen shows the 2 labels already chosen, and removing the first
		// leaves only "包邮".
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(0).performClick();
		lables.findViewById(R.id.lable_title_right).performClick();
		answer(add, lables);
		assertEquals("包邮", shown.getText().toString());

		// Going back with unsaved input asks through a dialog, and only confirming it finishes the
		// screen.
		add.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt_enter).performClick();
		assertTrue(add.isFinishing());
	}

	/** Hands the result of a finished screen back to the one that asked for it, through a parcel as Android does. */
	private static void answer(Activity to, Activity finished) {
		// The finished screen must have called finish, and the requester's next for-result request
		// is the one being answered.
		assertTrue(finished.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(asked.intent, shadowOf(finished).getResultCode(), parcelled(shadowOf(finished).getResultIntent()));
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 after writing, or reading would start at its end. It
		// is recycled once the copy is made.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
