package com.elrenia.shop.deals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrenia.shop.ShopTestBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Finding and clicking views by the text they show, for the deals screens. */
abstract class DealsTestBase extends ShopTestBase {

	/** The first shown view whose text starts with text. */
	static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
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

	/** Once shown, clicks the text, or the nearest clickable view around it, as a finger on it would. */
	static void click(Activity activity, String text) {
		waitShown(activity, text);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Scrolls the list down by a screen, as a finger would; whether text is then shown in it. */
	static boolean scrolledTo(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		list.scrollListBy(list.getHeight());
		return find(list, text) != null;
	}

	/** Scrolls the list down to its "more" footer and clicks it. */
	static void loadMore(Activity activity, int listId) {
		waitUntil(() -> scrolledTo(activity, listId, "查看更多"));
		click(activity, "查看更多");
	}

	/** The row of the list showing text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static void waitShown(Activity activity, String text) {
		waitUntil(() -> shown(activity).contains(text));
	}

	/** As waitFor, with the clock running, so that layout passes (and timers) run as on a device. */
	static void waitUntil(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}
}
