package com.elrenia.shop.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.chat.DataBaseUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Helpers of the browsing tests: find a shown text, tap what holds it, pull a list down. */
public abstract class BrowseTestBase extends ShopTestBase {

	@Before
	public void freshDatabase() {
		// the local database helper is a singleton of the process, which the test host starts anew per test
		ReflectionHelpers.setStaticField(DataBaseUtils.class, "utils", null);
	}

	/** The main screen on its home tab, loaded. */
	protected MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("¥"));
		return main;
	}

	/** The detail of goods spid, opened as every list opens it. */
	protected static ShopInfoActivity detail(String spid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("spid", spid);
		return Robolectric.buildActivity(ShopInfoActivity.class, intent).setup().get();
	}

	/** Lets the screen lay itself out again (after a scroll, say), running what is due in the next half second. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Scrolls the list down, as a finger would, until the text shows (a list that is still loading may grow or be
	 * rebuilt meanwhile: at its end it starts again from the top), for at most 10 s.
	 */
	protected static void scrollTo(AbsListView list, String text) {
		waitFor(() -> {
			if (find(list, text) == null) {
				if (list.canScrollVertically(1)) {
					list.scrollListBy(list.getHeight() / 2);
				} else {
					list.setSelection(0);
				}
				settle();
			}
			return find(list, text) != null;
		});
	}

	/** The shown text view whose text is exactly text, or null. */
	protected static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown text: clicks the innermost clickable view holding it, or the list item holding it. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("not shown: " + text, view);
		while (!view.isClickable()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Drags the list down by 400 px from its top in steps and lets go. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		for (int y = 0; y <= 500; y += 100) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 500 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t, action, 100, 10 + Math.min(y, 400), 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
