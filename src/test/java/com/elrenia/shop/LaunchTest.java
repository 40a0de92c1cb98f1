package com.elrenia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.elrenia.shop.activity.login.GuideActivity;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.fragment.shop.TabFragmentSpec1;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends ShopTestBase {

	/** A fresh install goes from the launcher through the guide to the home tab; the next start skips the guide. */
	@Test
	public void launcherGoesThroughGuideToHomeTab() {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(welcome, GuideActivity.class);
		Button nextButton = (Button) guide.findViewById(R.id.guide_nextbutton);
		while (!guide.isFinishing()) {
			nextButton.performClick();
		}
		MainActivity main = next(guide, MainActivity.class);
		assertEquals(R.id.main_radio_one, ((android.widget.RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
		TabFragmentSpec1 home = (TabFragmentSpec1) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(home.isVisible());

		welcome = (WelcomeActivity) launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(welcome, MainActivity.class);
	}
}
