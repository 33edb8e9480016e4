/*
 * Tests the More tab's rows and the settings screen. The first test opens About, Cooperation,
 * Help, Settings and Share in turn. It checks the touch highlight, the intents started, the pages
 * loaded into the main web view, and the help list, which expands and collapses an answer on
 * click. The second test checks the four switches for GPS, flash, auto update and sound. They
 * start as 1011, are obeyed at start-up and while scanning, and are kept across starts. The clean
 * action resets them, empties the caches and logs the user out.
 */
package com.alletec.ppk365.setting;

import static org.junit.Assert.*;
import static com.alletec.ppk365.utils.cst.CST_SharePreferName.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.*;
import android.location.*;
import android.os.Vibrator;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.CaptureActivity;
import com.alletec.ppk365.Scan.camera.CameraManager;
import com.alletec.ppk365.user.LoginActivity;
import com.alletec.ppk365.utils.*;
import com.google.zxing.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

public class MoreMenuTest extends AppTestBase {
	/**
	 * Clicks the More tab, then a row unless row is 0, and returns the screen registered under
	 * key.
	 */
	private <T extends Activity> T open(int row, String key) {
		click(main.findViewById(R.id.layout_more));
		if (row != 0) {
			click(screen("more").findViewById(row));
		}
		return screen(key);
	}

	private String url() {
		// Links from the menu load into the main activity's web view, so its last loaded URL shows
		// where a link went.
		return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Encodes the four checkboxes, in the order GPS, light, update, sound, as a string of 1s and
	 * 0s. For example, all on except update gives 1101.
	 */
	private static String boxes(Activity s) {
		String r = "";
		for (int id : new int[] { R.id.chk_gps_setting, R.id.chk_light_setting, R.id.chk_update_setting,
				R.id.chk_sound_setting }) {
			r += ((CheckBox) s.findViewById(id)).isChecked() ? "1" : "0";
		}
		return r;
	}

	@Test
	public void rowsOpenAboutCooperationHelpSettingsAndShare() {
		notFirstRun();
		startMain();
		View row = open(0, "more").findViewById(R.id.llytAbout_moreMenu);
		// Pressing a row paints it with the index background colour, and cancelling the touch
		// resets the colour to 0, which is transparent.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(app().getColor(R.color.color_bg_index), ((ColorDrawable) row.getBackground()).getColor());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());

		click(open(R.id.llytAbout_moreMenu, "about").findViewById(R.id.llyt_tel_aboutUs));
		assertEquals("tel:4000000000", shadowOf(main).getNextStartedActivity().getDataString());
		click(screen("about").findViewById(R.id.llyt_qq_aboutUs));
		assertEquals("QQ号码复制完毕 123456789", latestToast() + " " + ((ClipboardManager) app()
				.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		click(screen("about").findViewById(R.id.llyt_weibo_aboutUs));
		assertEquals("http://m.weibo.cn/u/1234567890", url());
		main.onBackPressed();
		screen("AboutUsActivity").onBackPressed();

		Activity coop = open(R.id.llytCooperation_moreMenu, "CooperationActivity");
		click(coop.findViewById(R.id.tvMail_cooperation));
		assertEquals("mailto:contact@shop.example", shadowOf(main).getNextStartedActivity().getDataString());
		click(coop.findViewById(R.id.llyt_officalWebSite_cooperation));
		assertEquals("http://shop.example", url());
		main.onBackPressed();
		click(screen("CooperationActivity").findViewById(R.id.mhead_left_img));

		ListView list = (ListView) open(R.id.llytHelper_moreMenu, "helper").findViewById(R.id.list_view_helper);
		assertEquals(8, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// Row 2 of the eight help entries is clicked twice. The first click opens its answer with
		// the down arrow, and the second closes it with the round arrow.
		View answer = list.getChildAt(2).findViewById(R.id.layoutContent);
		View arrow = list.getChildAt(2).findViewById(R.id.viewArrow);
		int[] shown = { View.VISIBLE, View.GONE }, arrows = { R.drawable.bg_arrow_round_d, R.drawable.bg_arrow_round };
		for (int i = 0; i < 2; i++) {
			shadowOf(list).performItemClick(2);
			assertEquals(shown[i], answer.getVisibility());
			assertEquals(arrows[i], shadowOf(arrow.getBackground()).getCreatedFromResId());
		}
		click(screen("helper").findViewById(R.id.mhead_left_img));
		click(open(R.id.llytSetting_moreMenu, "setting").findViewById(R.id.mhead_left_img));

		click(screen("more").findViewById(R.id.llytShare_moreMenu));
		// Share starts a chooser, and the intent wrapped inside it carries the share text.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我正在使用拍拍看客户端"));
		// After the app returns from the chooser, back on the More screen still reaches the exit
		// dialog.
		controller.pause().stop().restart().resume();
		screen("more").onBackPressed();
		assertNotNull("exit dialog", latestDialog().findViewById(R.id.btn_ok_back));
	}

	/** Scans in the dark: checks the GPS notice and the beep's vibration, answers whether the flash is lit. */
	private boolean scanInTheDark(boolean gpsNotice, boolean beeps) {
		// A camera and a media player that reports a playable sound are set up so the capture
		// screen can open the camera and beep.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertEquals(gpsNotice, latestDialog() != null && latestDialog().isShowing());
		// A light reading of 0 is the dark case, which lights the torch only when the light switch
		// is on.
		capture.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[] { 0 }).build());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1); // a mark: the beep comes with a 200 ms vibration
		capture.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE));
		idleFor(300);
		// The vibration length stays at the marked 1 ms when the beep is off, and becomes 200 ms
		// when the scan beeps.
		assertEquals(beeps ? 200 : 1, shadowOf(vibrator).getMilliseconds());
		Camera camera = CameraManager.get().getCamera();
		return camera != null && "torch".equals(camera.getParameters().getFlashMode());
	}

	@Test
	public void switchesAreKeptAndObeyedAndCleanResetsAll() {
		// Skipping the intro pictures and granting location with a simulated fix lets start-up go
		// straight to the update check and the location save.
		prefs(NAME_SETTING).edit().putBoolean(SHOW_3PIC, false).commit();
		shadowOf((Application) app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(110.34);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		startMain();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null;
			}
		});
		// With the defaults, start-up shows the update dialog and saves the simulated longitude
		// 110.34.
		assertNotNull("auto update on: checked at start", latestDialog().findViewById(R.id.btn_ok_update_apk));
		latestDialog().dismiss();
		assertEquals("GPS on: location kept", "110.34", prefs(NAME_LOCATION).getString(LOC_Longitude, null));
		assertFalse("flash off", scanInTheDark(true, true));
		SettingActivity setting = open(R.id.llytSetting_moreMenu, "setting");
		assertEquals("1011", boxes(setting));
		// The light and update switches are toggled through their row layouts, and GPS and sound
		// through their checkboxes, turning 1011 into 0100.
		for (int id : new int[] { R.id.chk_gps_setting, R.id.layout_light_setting, R.id.layout_update_setting,
				R.id.chk_sound_setting }) {
			click(setting.findViewById(id));
		}
		assertEquals("0100", boxes(setting));

		prefs(NAME_LOCATION).edit().clear().commit();
		// The saved location is cleared and GPS_DIALOG is set before the second start, where GPS
		// is off and no GPS notice is expected.
		prefs(NAME_SETTING).edit().putBoolean(GPS_DIALOG, true).commit();
		SharePreferencesUser user = new SharePreferencesUser(app());
		user.saveUserInfo("13800138000", "123456");
		// Logging in first lets the test show that clean also logs the user out.
		user.setUserID(Methods.LoginToServer(app(), "13800138000", "123456").getUserId());
		controller.pause().stop().destroy();
		// Dialogs from the first run are cleared so latestDialog reflects only the second start.
		ShadowDialog.reset();
		startMain();
		idleFor(1000);
		assertNull("auto update off: no check at start", latestDialog());
		assertTrue("GPS off: no location", prefs(NAME_LOCATION).getAll().isEmpty());
		assertTrue("flash on; GPS off: no notice; sound off: no beep", scanInTheDark(false, false));
		setting = open(R.id.llytSetting_moreMenu, "setting");
		assertEquals("kept across starts", "0100", boxes(setting));

		String[] caches = { NAME_PRODUCT, NAME_LOCATION, NAME_SCAN_HISTORY, NAME_USERMAIN };
		for (String c : caches) {
			prefs(c).edit().putString("k", "v").commit();
		}
		assertTrue("logged in", Methods.mIsLogin);
		// Clean asks for confirmation. Its OK restores the defaults to 1011, empties the four
		// caches and ends the login, so the user tab then shows the login screen.
		click(setting.findViewById(R.id.layout_clean_setting));
		click(latestDialog().findViewById(R.id.btn_ok_clean));
		assertEquals("清理完毕", latestToast());
		assertEquals("1011", boxes(setting));
		for (String c : caches) {
			assertTrue(c, prefs(c).getAll().isEmpty());
		}
		assertFalse(new SharePreferencesUser(app()).getIsLogin());
		click(main.findViewById(R.id.layout_user_center));
		assertTrue("logged out: the user tab asks to log in", screen("UserManager") instanceof LoginActivity);
	}
}
