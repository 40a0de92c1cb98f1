/*
 * Tests the my tab inside MainActivity and the profile screens it leads to, as a logged-in or
 * logged-out user reaches them. The static helpers myTab, started and text are shared with the
 * other my tab tests: myTab switches to the fourth tab and returns the fragment view, started pops
 * the next started activity's simple name, and text reads a TextView. Profile edits are checked in
 * three places: the server's member record, the locally cached user info and a freshly built
 * screen. Picture uploads go through gallery or camera, then through crop, which plays the system
 * crop screen, and are fetched back from the local server with served.
 */
package com.elrenia.shop.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.device.DeviceCamera;
import com.elrenia.device.DeviceGallery;
import com.elrenia.device.DeviceMediaStore;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.menu.ComplainActivity;
import com.elrenia.shop.activity.shop.menu.CouponActivity;
import com.elrenia.shop.activity.shop.menu.MessageListActivity;
import com.elrenia.shop.activity.shop.menu.WalletActivity;
import com.elrenia.shop.activity.shop.userinfo.UpdateUserInfoActivity;
import com.elrenia.shop.activity.shop.userinfo.UserInfoActivity;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.fragment.shop.TabFragmentSpec4New;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;

/** The my tab and the profile, as a user reaches them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest extends ShopTestBase {

	@Before
	public void freshDatabase() {
		// the local database helper is a singleton of the process; the test host gives each test a fresh app
		ReflectionHelpers.setStaticField(DataBaseUtils.class, "utils", null);
	}

	/** MainActivity with the my tab shown. */
	static View myTab(MainActivity main) {
		main.findViewById(R.id.main_radio_four).performClick();
		// Idling lets the fragment transaction started by the click commit before the fragments
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabFragmentSpec4New) {
				return f.getView();
			}
		}
		throw new AssertionError("no my tab");
	}

	static String started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when nothing was started; otherwise the regex strips everything up to the
		// last dot of the short class name.
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static String text(View root, int id) {
		// Fails with a cast error if the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	JSONObject account(String uid) {
		synchronized (server.store()) {
			return server.store().member(uid).clone();
		}
	}

	@Test
	public void myTabShowsUserCountsAndOpensEachEntry() {
		loginAs("10001");
		// The sign-in key is the member id joined to today's date string; setting it true makes
		// the tab show the signed state.
		RuntimeEnvironment.getApplication().getSharedPreferences("SignInfo", 0).edit()
				.putBoolean("10001" + DateTimeUtil.getStringDate().trim(), true).commit(); // signed today
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = myTab(main);
		waitFor(() -> text(tab, R.id.collect_product_num).equals("3"));
		assertEquals("2", text(tab, R.id.collect_store_num));
		assertEquals("1", text(tab, R.id.collect_shop_num));
		assertEquals("张小明", text(tab, R.id.tab4_username));
		assertEquals("已签到", text(tab, R.id.tab4_qiandao));
		// Entries and screens are paired by index; started consumes each launch, so each check
		// sees only the screen opened by its own click.
		int[] entries = { R.id.tab4_username, R.id.menu_action_wallet, R.id.menu_action_coupon, R.id.menu_action_message,
				R.id.menu_action_tousu };
		Class<?>[] screens = { UserInfoActivity.class, WalletActivity.class, CouponActivity.class, MessageListActivity.class,
				ComplainActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getSimpleName(), started(main));
		}

		// Logged out, the tab shows zero counts and the not-logged-in name; the wallet sends the
		// user to login, while feedback opens without login.
		UserInfoUtils.loginOut(main);
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		View outTab = myTab(out);
		assertEquals("尚未登录", text(outTab, R.id.tab4_username));
		assertEquals("0 签到", text(outTab, R.id.collect_product_num) + " " + text(outTab, R.id.tab4_qiandao));
		outTab.findViewById(R.id.menu_action_wallet).performClick();
		assertEquals("LoginActivity", started(out));
		outTab.findViewById(R.id.menu_action_tousu).performClick();
		assertEquals("ComplainActivity", started(out));
	}

	/** The my tab takes the member type the server gives; leaving before its answer arrives is no crash. */
	@Test
	public void myTabFollowsServerMemberTypeAndMayBeLeftEarly() {
		loginAs("10001");
		// The cached member type is set to 2 while the server holds 0; after the tab's request,
		// the cache holds the server's 0.
		JSONObject stale = UserInfoUtils.getUserInfoJson(RuntimeEnvironment.getApplication());
		stale.put("merchanttype", 2);
		UserInfoUtils.saveUserInfoJson(RuntimeEnvironment.getApplication(), stale.toJSONString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = myTab(main);
		waitFor(() -> text(tab, R.id.collect_product_num).equals("3"));
		assertEquals("0", UserInfoUtils.getUserValueByKey(main, "merchanttype"));

		// This second activity is destroyed before its request answers; waiting until the request
		// queue's current set is empty shows that the late answer was handled without a crash.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		myTab(left.get());
		left.pause().stop().destroy();
		Object queue = ReflectionHelpers.getStaticField(WebserviceUtil.class, "mQueue");
		waitFor(() -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
	}

	@Test
	public void profileFieldsAreSavedAndShownAgain() {
		loginAs("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main).findViewById(R.id.tab4_username).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);

		info.findViewById(R.id.item_nickname).performClick();
		UpdateUserInfoActivity update = next(info, UpdateUserInfoActivity.class);
		((EditText) update.findViewById(R.id.edt)).setText("小明同学");
		update.findViewById(R.id.btn_submit).performClick();
		// The update screen closes itself once the server accepts the new nickname.
		waitFor(update::isFinishing);

		info.findViewById(R.id.item_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_girl).performClick();
		// Choosing the girl option stores sex as "1" on the server and shows the success toast.
		waitFor(() -> "1".equals(account("10001").getString("sex")) && ShadowToast.showedToast("修改成功！"));

		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970; the year wheel ends at today
		info.findViewById(R.id.item_birthday).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.first)).setCurrentItem(1990 - 1970);
		date.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "1990-03-15".equals(UserInfoUtils.getUserValueByKey(info, "birthday")));
		assertEquals("1990-03-15", account("10001").getString("birthday"));

		info.findViewById(R.id.item_location).performClick(); // the first time fetches the area list
		waitFor(() -> ShadowToast.showedToast("数据初始化完成!"));
		// The second click opens the area picker; submitting its shown selection saves that area's
		// name.
		info.findViewById(R.id.item_location).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "浙江省杭州市西湖区".equals(UserInfoUtils.getUserValueByKey(info, "localationName")));
		assertEquals("浙江省杭州市西湖区", account("10001").getString("localationName"));

		assertEquals("小明同学", account("10001").getString("nickname"));
		// A newly built screen reloads the profile, so every saved field must show again.
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		String shown = texts(again.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小明同学") && shown.contains("女") && shown.contains("1990-03-15") && shown.contains("浙江省杭州市西湖区"));
	}

	/** The system crop screen asked for by the app: the picked picture scaled to the asked size, returned as "data". */
	static void crop(Activity from) throws IOException {
		ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
		// Fails unless the app asked for the system crop action.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picked;
		try (InputStream in = from.getContentResolver().openInputStream(crop.intent.getData())) {
			picked = BitmapFactory.decodeStream(in);
		}
		// Scales the picked picture to the outputX by outputY size from the request and returns it
		// as the "data" extra with RESULT_OK.
		Bitmap cropped = Bitmap.createScaledBitmap(picked, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
		shadowOf(from).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** The picture the stand-in serves at a path. */
	Bitmap served(String path) throws IOException {
		// Fetches the uploaded file from the local test server on its port.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void avatarFromGalleryAndBackgroundFromCameraAreUploaded() throws IOException {
		loginAs("10001");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.item_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		String picture = DeviceGallery.queryImages(info).get(0);
		// The gallery result is the file URI of the first stored image, as a picker would return.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
		crop(info);
		// Waits until the cached avatar path changes from its initial value, which happens only
		// after the upload answers.
		waitFor(() -> !"upload/head/10001.jpg".equals(UserInfoUtils.getUserValueByKey(info, "headimgurl")));
		String head = account("10001").getString("headimgurl");
		assertEquals(head, UserInfoUtils.getUserValueByKey(info, "headimgurl"));
		Bitmap avatar = served(head);
		// The uploaded avatar is 300 wide, the crop size the app asked for, and its centre keeps
		// the picked picture's colour within tolerance.
		assertEquals(300, avatar.getWidth());
		assertColor(BitmapFactory.decodeFile(picture).getPixel(0, 0), avatar.getPixel(150, 150));

		// A 640 by 480 single-colour scene makes any sampled pixel of the result comparable.
		Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.rgb(240, 200, 40));
		DeviceCamera.setScene(scene);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage card
		// Registers the media store provider so that the output URI from the capture intent can be
		// opened for writing.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.item_bg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		try (OutputStream out = info.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// Writes a JPEG frame to the output URI as a camera app would; the result intent is
			// then null because the picture is already at that URI.
			DeviceCamera.takeFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop(info);
		waitFor(() -> !"upload/bg/10001.jpg".equals(UserInfoUtils.getUserValueByKey(info, "background")));
		Bitmap background = served(UserInfoUtils.getUserValueByKey(info, "background"));
		// The background is uploaded at 640 wide, the crop size asked for the background.
		assertEquals(640, background.getWidth());
		assertColor(Color.rgb(240, 200, 40), background.getPixel(320, 160));
	}

	static void assertColor(int expected, int actual) {
		// Accepts a difference below 8 on each of red, green and blue to absorb JPEG loss, and
		// ignores alpha; for example, 240 against 236 passes.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}
}
