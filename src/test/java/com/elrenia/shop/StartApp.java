package com.elrenia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.elrenia.shop.activity.login.GuideActivity;
import com.elrenia.shop.activity.login.WelcomeActivity;
import com.elrenia.shop.chat.ChatServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as Android does, from the launcher activity, against the shop server stand-in, and shows where it
 * goes (the chat server stand-in runs beside it): the texts of each screen are printed and a PNG of it is saved under target/screens.
 * The merchant side starts from its own launcher entry likewise. Run by name: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	@Test
	public void start() throws Exception {
		String shop = "http://127.0.0.1:" + server.port() + "/";
		System.out.println("shop server stand-in: " + shop);
		ChatServer chat = ChatServer.start(shop);
		try {
			run();
		} finally {
			chat.stop();
		}
	}

	/** The merchant side, started from its own launcher entry. Run alone: mvn -q test -Dtest=StartApp#merchant */
	@Test
	public void merchant() throws IOException {
		show(launch("我的店铺"), "merchant-storemenu");
	}

	private void run() throws IOException {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		show(welcome, "1-welcome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(welcome, GuideActivity.class);
		show(guide, "2-guide");
		Button nextButton = (Button) guide.findViewById(R.id.guide_nextbutton);
		while (!guide.isFinishing()) {
			nextButton.performClick();
		}
		MainActivity main = next(guide, MainActivity.class);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("¥"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(main, "3-home");
	}

	private static void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + texts(decor));
		decor.jumpDrawablesToCurrentState();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screen saved: " + file + ")");
	}
}
