package com.alletec.ppk365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alletec.ppk365.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Starts the app: the back-end stand-in, then MainActivity under Robolectric; writes
 * target/screenshot-main.png (and target/screenshot-dialog.png when a dialog is up) and
 * prints the texts on screen. Not a test of its own
 * (surefire's default includes skip it): run it with -Dtest=StartApp, see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			System.setProperty("ppk365.server", "http://127.0.0.1:" + server.getPort());
			System.setProperty("http.proxyHost", "127.0.0.1"); // htmlparser (ShareActivity's page title)
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// the splash runs 3 s on a real java.util.Timer; worker threads post to a Handler
			for (int i = 0; i < 12; i++) {
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			View decor = activity.getWindow().getDecorView();
			shoot(decor, "screenshot-main.png");
			System.out.println("texts on screen:");
			printTexts(decor, "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View dialogDecor = dialog.getWindow().getDecorView();
				shoot(dialogDecor, "screenshot-dialog.png");
				System.out.println("dialog on top:");
				printTexts(dialogDecor, "  ");
			}
		} finally {
			server.stop();
		}
	}

	private static void shoot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(indent + text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
