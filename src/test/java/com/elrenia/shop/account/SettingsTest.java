/*
 * Covers the account settings: changing the password; the settings screen's cache size, clear,
 * about and logout; the update check from the My tab; the update download started from the welcome
 * screen; and the daily sign-in dialog. It reuses AccountTest's static helpers for typing, toasts
 * and logging in. Dialogs are found among those Robolectric has recorded as shown, newest first.
 * Results are checked on screen, in shared preferences, in notifications and in the server's
 * store.
 */
package com.elrenia.shop.account;

import static com.elrenia.shop.account.AccountTest.clickForToast;
import static com.elrenia.shop.account.AccountTest.logIn;
import static com.elrenia.shop.account.AccountTest.type;
import static com.elrenia.shop.account.AccountTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.login.AboutUsActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.login.SettingActivity;
import com.elrenia.shop.activity.login.UpdatePwdActivity;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.fragment.shop.TabFragmentSpec4New;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Change password, settings, update check and download, daily sign-in. */
public class SettingsTest extends ShopTestBase {

	/**
	 * The Robolectric application, used here for the cache directory, shared preferences and the
	 * notification service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The newest dialog shown that holds the view id. */
	private static Dialog dialogWith(int id) {
		// Walks the recorded dialogs from newest to oldest, so the latest dialog holding the view
		// wins; if none holds it, the index drops below zero and get throws, which fails the test.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; ; i--) {
			if (shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
	}

	private static void confirm(String message) {
		// Because dialogWith picks the newest match, two confirms in a row handle the dialogs in
		// the order they appear, each one after the previous one is confirmed.
		Dialog dialog = dialogWith(R.id.confirm_msg);
		assertEquals(message, ((TextView) dialog.findViewById(R.id.confirm_msg)).getText().toString());
		dialog.findViewById(R.id.confirm_txt_enter).performClick();
	}

	@Test
	public void changePasswordLogsOutAndNewOneLogsIn() {
		loginAs("10001");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_password).performClick();
		UpdatePwdActivity update = next(setting, UpdatePwdActivity.class);
		type(update, R.id.update_oldpwd, "123456");
		type(update, R.id.update_newpwd, "abcdef");
		type(update, R.id.update_newpwd2, "abcdef");
		// A successful change logs the user out, leaving an empty uid, and sends them to the login
		// screen.
		assertEquals("修改密码成功，请重新登录！", clickForToast(update, R.id.update_btn));
		assertTrue(update.isFinishing());
		assertEquals("", uid());
		next(update, LoginActivity.class);
		// The old password is refused afterwards, and only the new one logs in.
		assertEquals("密码错误", logIn("13800138001", "123456"));
		assertNull(logIn("13800138001", "abcdef"));
	}

	@Test
	public void changePasswordChecksOldPassword() {
		loginAs("10001");
		UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		type(update, R.id.update_oldpwd, "000000");
		type(update, R.id.update_newpwd, "abcdef");
		type(update, R.id.update_newpwd2, "abcdef");
		// A wrong old password changes nothing: the user stays logged in, and the stored password
		// is still 123456.
		assertEquals("修改密码失败！", clickForToast(update, R.id.update_btn));
		assertEquals("10001", uid());
		synchronized (server.store()) {
			assertEquals("123456", server.store().member("10001").getString("password"));
		}
	}

	@Test
	public void settingsClearCacheAboutAndLogOut() throws IOException {
		loginAs("10001");
		// Writes a 2048-byte file under the cache directory so the size is known: 2048 bytes is
		// shown as 2.0K.
		File cached = new File(app.getCacheDir(), "images/1.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) setting.findViewById(R.id.setting_cachesize);
		assertEquals("已使用2.0K", size.getText().toString());
		setting.findViewById(R.id.setting_clear).performClick();
		confirm("确定清除缓存吗？清除缓存后，所有图片，数据都需要重新加载！");
		// After clearing, the empty cache reads 0.0M, in megabytes rather than K, and the file is
		// gone.
		assertEquals("已使用0.0M", size.getText().toString());
		assertFalse(cached.exists());

		setting.findViewById(R.id.setting_about).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本号：V"));

		// Logout clears the user id and closes the settings screen.
		assertEquals("退出当前账号", ((TextView) setting.findViewById(R.id.setting_logout)).getText().toString());
		setting.findViewById(R.id.setting_logout).performClick();
		assertEquals("", uid());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsFromMyTabSaysUpToDate() {
		// Clicking the fourth radio button switches to the My tab; idling the main looper lets the
		// tab's fragment be added, so its view exists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_radio_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings entry is the left title-bar button of that tab's fragment, which is found
		// by its type among all the fragments the manager holds.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof TabFragmentSpec4New) {
				tab.getView().findViewById(R.id.titlebar_left).performClick();
			}
		}
		SettingActivity setting = next(main, SettingActivity.class);
		// With the server's version left as seeded, the update check reports that the app is
		// current.
		assertEquals("当前已是最新版本", clickForToast(setting, R.id.setting_update));
	}

	@Test
	public void newerVersionIsDownloadedFromWelcome() throws IOException {
		synchronized (server.store()) {
			// Setting the server's version_no to 2 makes the check offer an update.
			server.store().root().getJSONObject("version").put("version_no", 2);
		}
		// Marks the guide as already seen, so the welcome screen goes on to the main screen rather
		// than to the guide.
		app.getSharedPreferences("GuideSetting", 0).edit().putBoolean("GuideFlag", true).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen saves the update reply under versionInfo/versionStr; waiting on that
		// rather than on a fixed time ties the test to the reply actually arriving.
		waitFor(() -> !app.getSharedPreferences("versionInfo", 0).getString("versionStr", "").isEmpty());
		// Three seconds of main-looper time let the welcome screen's delayed move to the main
		// screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(welcome, MainActivity.class);
		// The update prompt appears on the main screen and, once confirmed, a second prompt about
		// a non-Wi-Fi network follows.
		confirm("发现新版本，是否更新?");
		confirm("当前网络非Wi-Fi环境，下载将产生部分流量费用，确认下载?");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait needs exactly one notification whose title has reached the finished text.
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1
				&& "下载完成".equals(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle()));
		Notification done = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("点击安装", shadowOf(done).getContentText());
		File apk = new File(Environment.getExternalStorageDirectory(), "elrenia/elrenia-shop-1.apk");
		// The saved file holds what the server served for the download, which names version_no=2.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("version_no=2"));
		// The saved update info is cleared once the download is done.
		assertEquals("", app.getSharedPreferences("versionInfo", 0).getString("versionStr", ""));
	}

	@Test
	public void signOncePerDay() {
		loginAs("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sign-in dialog is shown when the logged-in main screen opens; signing in stores one
		// date for the member on the server.
		int shown = ShadowToast.shownToastCount();
		dialogWith(R.id.sign_btn).findViewById(R.id.sign_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			assertEquals(1, server.store().member("10001").getJSONArray("signDates").size());
		}

		// the same account signs again on another phone (no local sign flag): the server refuses
		app.getSharedPreferences("SignInfo", 0).edit().clear().commit();
		// The My tab's sign button is not there at once, hence the wait.
		main.findViewById(R.id.main_radio_four).performClick();
		waitFor(() -> main.findViewById(R.id.tab4_qiandao) != null);
		TextView sign = (TextView) main.findViewById(R.id.tab4_qiandao);
		// With the local flag cleared, the tab shows the unsigned label even though the server
		// already has today's date.
		assertEquals("签到", sign.getText().toString());
		sign.performClick();
		// The count is taken after the tab click that opens the dialog, so only the toast from the
		// dialog's button ends the wait.
		int again = ShadowToast.shownToastCount();
		dialogWith(R.id.sign_btn).findViewById(R.id.sign_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > again);
		// The server refuses, the tab's label switches to signed, and still only one date is
		// stored.
		assertEquals("今天已签到!", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到", sign.getText().toString());
		synchronized (server.store()) {
			assertEquals(1, server.store().member("10001").getJSONArray("signDates").size());
		}
	}
}
