/*
 * Prepares each Robolectric test by restoring every static, non-final field of the listed stateful
 * classes to the values captured in the first test. It then starts a BackendServer on port 0 and
 * publishes its actual port through the ppk365.server system property. Helpers launch
 * MainActivity, pump the paused main looper while background threads run, and read views, embedded
 * screens, dialogs and toasts.
 */
package com.alletec.ppk365;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs each test against a fresh back-end stand-in, with the app's static state as at a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Classes whose static mutable fields carry state across tests; a class with such state left
	 * out here lets one test's values leak into the next.
	 */
	private static final Class<?>[] STATEFUL = { Methods.class, CST_Auth.class,
			com.weibo.sdk.android.Weibo.class, com.tencent.tauth.TencentOpenAPI2.class };
	private static Map<Field, Object> initial;

	protected BackendServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		if (initial == null) {
			initial = new HashMap<Field, Object>();
			for (Class<?> c : STATEFUL) {
				for (Field f : c.getDeclaredFields()) {
					// Static finals are skipped because they cannot be reassigned; a mutable
					// object held in one keeps whatever a test did to it.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) {
			// The same captured object is put back, so a collection in such a field that a test
			// changed stays changed; only reassignments are undone.
			e.getKey().set(null, e.getValue());
		}
		server = BackendServer.start(0);
		System.setProperty("ppk365.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Settings as after an earlier run: no intro pages, no update check at start. */
	protected void notFirstRun() {
		SharePreferenceUtil sp = new SharePreferenceUtil(app());
		sp.setPreferences(CST_SharePreferName.NAME_SETTING, CST_SharePreferName.SHOW_3PIC, false);
		sp.setPreferences(CST_SharePreferName.NAME_SETTING, CST_SharePreferName.AUTOUPDATE, false);
	}

	/** Launches MainActivity and waits past its 3 s splash. */
	protected MainActivity startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		final TextView starts = (TextView) main.findViewById(R.id.tv_thisScanTimes_main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return starts.getText().length() > 0;
			}
		});
		idleFor(500);
		return main;
	}

	/** Runs the main looper until the condition holds, letting worker threads progress. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// The assertion sits inside the try, but its AssertionError is an Error, not an
				// Exception, so it fails the test directly instead of being wrapped.
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
				// The real sleep lets worker threads run; idling the main looper by 20 ms then
				// delivers what they posted and fires tasks that came due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets worker threads run for the given time while the main looper idles. */
	protected void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs whatever is already due without moving the clock further.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen embedded in MainActivity under the given SwitchActivity key. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T screen(String key) {
		// Unchecked cast: asking for the wrong type fails with ClassCastException where the caller
		// assigns the result.
		return (T) main.getLocalActivityManager().getActivity(key);
	}

	protected void click(View v) {
		// Asserting enabled first makes a click on a disabled control fail the test rather than
		// pass unnoticed.
		assertTrue(v.isEnabled());
		v.performClick();
		// Runs what the click posted to the main looper before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
