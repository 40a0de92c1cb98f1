/*
 * Starts the app from its launcher entry against a local ShopServer and checks that the home tab
 * shows the store's goods, that the category tab shows every top-level category and a nested one,
 * and that a logged-in account the server no longer holds brings up the login-first toast.
 */
package com.elrenia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.utils.DateTimeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start and the main tabs against the shop server stand-in. */
public class HomeTabsTest extends ShopTestBase {

	/**
	 * Marks the guide as seen, advances the main looper's clock by three seconds before taking the
	 * activity WelcomeActivity started, and returns once a ¥ price is shown.
	 */
	private MainActivity startFromLauncher() {
		RuntimeEnvironment.getApplication().getSharedPreferences("GuideSetting", 0).edit().putBoolean("GuideFlag", true).commit();
		WelcomeActivity welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(welcome, MainActivity.class);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("¥"));
		return main;
	}

	@Test
	public void homeTabShowsTheGoodsTheServerHolds() {
		// The store is edited before launch, so the first goods request already returns the new
		// name.
		JSONObject goods = server.store().goods("1010");
		goods.put("customproname", "明前龙井 新茶上市");
		MainActivity main = startFromLauncher();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("明前龙井 新茶上市"));
		assertTrue(texts(main.getWindow().getDecorView()).contains("夏季大促开幕"));
	}

	@Test
	public void categoryTabShowsTheCategories() {
		MainActivity main = startFromLauncher();
		main.findViewById(R.id.main_radio_three).performClick();
		JSONArray categories = server.store().list("categories");
		JSONObject second = categories.getJSONObject(0).getJSONArray("children").getJSONObject(0);
		// A third-level name shows only once the nested lists have loaded, so waiting for it
		// covers the checks below.
		String third = second.getJSONArray("children").getJSONObject(0).getString("name");
		waitFor(() -> texts(main.getWindow().getDecorView()).contains(third));
		String shown = texts(main.getWindow().getDecorView());
		for (int i = 0; i < categories.size(); i++) {
			assertTrue(shown.contains(categories.getJSONObject(i).getString("name")));
		}
		assertTrue(shown.contains(second.getString("name")));
	}

	@Test
	public void aFailingReplyShowsTheServerMessage() {
		loginAs("10001");
		RuntimeEnvironment.getApplication().getSharedPreferences("SignInfo", 0).edit()
				.putString("10001", DateTimeUtil.getStringDate().trim()).commit();
		// The stored login now names an account the server no longer holds; the fourth tab must
		// then toast 请先登录.
		server.store().list("accounts").remove(server.store().member("10001"));
		MainActivity main = startFromLauncher();
		main.findViewById(R.id.main_radio_four).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
