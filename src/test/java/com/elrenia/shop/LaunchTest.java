/*
 * Drives launches as the home screen would: a fresh install goes Welcome, Guide, Main and shows
 * the home fragment; later starts go from Welcome straight to Main; and the entry labelled 我的店铺
 * opens StoreMenuActivity, with a fixed list of activities required to be exported.
 */
package com.elrenia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.elrenia.shop.activity.login.GuideActivity;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.activity.shop.BusinessYHActivity;
import com.elrenia.shop.activity.shop.CityListActivity;
import com.elrenia.shop.activity.shop.JUYOUbktjActivity;
import com.elrenia.shop.activity.shop.ReplacementActivity;
import com.elrenia.shop.activity.shop.menu.NotificationActivity;
import com.elrenia.shop.activity.shop.order.PayTypeActivity;
import com.elrenia.shop.activity.store.StoreMenuActivity;
import com.elrenia.shop.fragment.shop.TabFragmentSpec1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends ShopTestBase {

	/** A fresh install goes from the launcher through the guide to the home tab; the next start skips the guide. */
	@Test
	public void launcherGoesThroughGuideToHomeTab() {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(welcome, GuideActivity.class);
		Button nextButton = (Button) guide.findViewById(R.id.guide_nextbutton);
		// Clicks through the guide pages until the activity finishes itself, whatever the page
		// count.
		while (!guide.isFinishing()) {
			nextButton.performClick();
		}
		MainActivity main = next(guide, MainActivity.class);
		assertEquals(R.id.main_radio_one, ((android.widget.RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		TabFragmentSpec1 home = (TabFragmentSpec1) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(home.isVisible());

		// Nothing is reset between launches, so this one must go from Welcome straight to
		// MainActivity, which next asserts.
		welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(welcome, MainActivity.class);

		loginAs("10001"); // a logged-in start leaves no splash behind the home tab to come back to
		welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(welcome, MainActivity.class);
		// With a login stored, WelcomeActivity must have finished itself after starting
		// MainActivity.
		assertTrue(welcome.isFinishing());
	}

	/** The merchant side starts from its own launcher entry; the screens that nothing in the app opens are exported. */
	@Test
	public void merchantSideStartsFromItsLauncherEntryAndUnlinkedScreensAreExported() throws Exception {
		// Found by label among the launcher entries, then opened like a home-screen tap with
		// FLAG_ACTIVITY_NEW_TASK.
		StoreMenuActivity menu = (StoreMenuActivity) launch("我的店铺");
		// Seven menu cells must be laid out in the grid.
		assertEquals(7, ((GridView) menu.findViewById(R.id.storemenu_girdview)).getChildCount());
		Context app = RuntimeEnvironment.getApplication();
		for (Class<?> screen : new Class<?>[] {StoreMenuActivity.class, JUYOUbktjActivity.class, ReplacementActivity.class,
				BusinessYHActivity.class, CityListActivity.class, NotificationActivity.class, PayTypeActivity.class}) {
			// Reads the exported flag from the package manager's ActivityInfo; the class's simple
			// name is the failure message.
			assertTrue(screen.getSimpleName(), app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported);
		}
	}
}
