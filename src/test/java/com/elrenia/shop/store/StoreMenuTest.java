/*
 * Robolectric tests that drive the shop's store screens as a user would. The menu test builds
 * StoreMenuActivity, lets its grid fill, then for each of the seven cells checks its label and
 * badge, clicks it and checks that the opened screen shows the expected text. A second test checks
 * what the income, notice and settings screens show right after setup. The picture test plays the
 * popup, a gallery pick, a camera shot and the system crop through Robolectric's recorded activity
 * results, with crop answering each crop request.
 */
package com.elrenia.shop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.elrenia.device.DeviceCamera;
import com.elrenia.device.DeviceGallery;
import com.elrenia.device.DeviceMediaStore;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.store.EditStoreActivity;
import com.elrenia.shop.activity.store.StoreMenuActivity;
import com.elrenia.shop.activity.store.goods.GoodsActivity;
import com.elrenia.shop.activity.store.info.IncomeActivity;
import com.elrenia.shop.activity.store.info.NoticeActivity;
import com.elrenia.shop.activity.store.info.SettingActivity;
import com.elrenia.shop.activity.store.order.OrderActivity;
import com.elrenia.shop.activity.store.sale.SaleActivity;
import com.elrenia.shop.view.xlist.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The store menu (as the host starts it), each screen it opens, the store's pictures, income, notices and settings. */
public class StoreMenuTest extends ShopTestBase {

	@Test
	public void menuOpensEachScreen() {
		StoreMenuActivity menu = Robolectric.buildActivity(StoreMenuActivity.class).setup().get();
		// Runs work queued on the main looper during setup, so the grid is read only after it has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = menu.findViewById(R.id.storemenu_girdview);
		// The three arrays line up by index: cell i must show labels[i], open screens[i], and that
		// screen must contain titles[i].
		Class<?>[] screens = {EditStoreActivity.class, IncomeActivity.class, OrderActivity.class, SaleActivity.class,
				GoodsActivity.class, NoticeActivity.class, SettingActivity.class};
		String[] labels = {"店铺编辑", "我的收入", "销售订单", "销售统计", "商品管理", "店铺公告", "店铺设置"};
		String[] titles = {"编辑店铺", "收益总额", "销售订单", "热销", "店铺商品", "公告", "店铺设置"};
		assertEquals(7, grid.getChildCount());
		for (int i = 0; i < 7; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(labels[i] + "\n", texts(cell));
			// Only the cells at index 2 and 5, which open OrderActivity and NoticeActivity, must
			// show the news badge.
			assertEquals(i == 2 || i == 5, cell.findViewById(R.id.adapter_mine_grid_news).getVisibility() == View.VISIBLE);
			cell.performClick();
			Activity screen = next(menu, (Class<Activity>) screens[i]);
			// The title doubles as the failure message, so a failure names the screen that lacked
			// its text.
			assertTrue(titles[i], texts(screen.getWindow().getDecorView()).contains(titles[i]));
		}
	}

	@Test
	public void incomeNoticesAndSettingsShowTheirScreens() {
		IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
		// With no data, the income screen must show a total of 0.00, then the detail and
		// withdrawal labels, in this order.
		assertTrue(texts(income.getWindow().getDecorView()).contains("收益总额（元）\n0.00\n收益明细\n提现记录"));
		income.toDetail(income.getWindow().getDecorView());
		// Calling toDetail must start no activity.
		assertNull(shadowOf(income).getNextStartedActivity());
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		XListView list = notice.findViewById(R.id.activity_notice_xlist);
		assertNull(list.getAdapter());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// endsWith pins the last three texts of the settings window, so any text added after them
		// fails the test.
		assertTrue(texts(setting.getWindow().getDecorView()).endsWith("店铺设置\n店铺信息\n消息提醒\n"));
	}

	@Test
	public void storeIconFromGalleryAndBackgroundFromCameraAreCroppedSavedAndShown() throws IOException {
		EditStoreActivity edit = Robolectric.buildActivity(EditStoreActivity.class).setup().get();
		edit.findViewById(R.id.editstore_store_icon).performClick();
		// The gallery button sits in the popup that the icon click opens, so it is found through
		// the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gallery).performClick();
		// The recorded intent is what receiveResult needs to send the answer back to the screen's
		// onActivityResult.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		String picture = DeviceGallery.queryImages(edit).get(0);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
		crop(edit, 300, 300);
		Bitmap icon = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.store_img)).getDrawable()).getBitmap();
		assertEquals(300, icon.getWidth());
		// Comparing the source's corner with the icon's centre only holds for a one-colour
		// picture, like the samples DeviceGallery seeds.
		assertEquals(BitmapFactory.decodeFile(picture).getPixel(0, 0), icon.getPixel(150, 150));
		// The crop must also be saved as crop1.jpg in the picture folder, still 300 wide.
		assertEquals(300, BitmapFactory.decodeFile(new File(DeviceGallery.getPictureDir(edit), "crop1.jpg").getPath()).getWidth());

		Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.rgb(240, 200, 40));
		// takeFrame now returns a copy of this 640×480 scene.
		DeviceCamera.setScene(scene);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage and the media store provider are in place before the camera button
		// builds its capture intent.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		edit.findViewById(R.id.store_bg_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Plays the camera app: the shot is written as a quality-90 JPEG to the URI the screen put
		// in EXTRA_OUTPUT.
		try (OutputStream out = edit.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			DeviceCamera.takeFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Null data, as after a capture written to EXTRA_OUTPUT; the following crop request must
		// carry the photo's URI.
		shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop(edit, 640, 320);
		Bitmap background = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.store_bg_img)).getDrawable()).getBitmap();
		assertEquals(640, background.getWidth());
		int shown = background.getPixel(320, 160);
		// JPEG shifts colours a little, so the centre only has to lie within a summed channel
		// distance of 15 of (240, 200, 40).
		assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - 240) + Math.abs(Color.green(shown) - 200) + Math.abs(Color.blue(shown) - 40) < 16);
		// Setting the background must leave the icon view's bitmap as it was.
		assertEquals(icon, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.store_img)).getDrawable()).getBitmap());
	}

	/** Answers the crop the screen asked for with the picture cut to the size it asked. */
	private static void crop(Activity from, int width, int height) throws IOException {
		ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A missing outputX or outputY reads as 0 and fails here.
		assertEquals(width, crop.intent.getIntExtra("outputX", 0));
		assertEquals(height, crop.intent.getIntExtra("outputY", 0));
		Bitmap picked;
		try (InputStream in = from.getContentResolver().openInputStream(crop.intent.getData())) {
			picked = BitmapFactory.decodeStream(in);
		}
		// The result is scaled, not cut: a 640×480 photo answered for 640×320 comes back squashed
		// to half its height.
		shadowOf(from).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(picked, width, height, true)));
	}
}
