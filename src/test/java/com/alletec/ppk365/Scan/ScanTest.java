/*
 * Robolectric tests of the scanning flow: live preview decoding, decoding a chosen picture, what
 * each decoded kind of text opens, the flash and the light sensor, counting while offline, and
 * TextHandler with the one-dimensional format check. Frames are NV21 arrays with a code drawn by
 * ZXing's MultiFormatWriter, fed through ShadowCamera's preview callback until CaptureActivity
 * finishes. MainActivity's controller is paused while the scan screen runs under the scan
 * controller, and backToMain destroys that controller before resuming MainActivity. Scan totals
 * come from the server's scanNum.php reply and history from Methods.getScanHistory, and both are
 * polled with waitFor until they hold the expected value.
 */
package com.alletec.ppk365.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.camera.CameraManager;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.model.ScanRecord;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

public class ScanTest extends AppTestBase {
	/**
	 * Frame size shared by frame() and bitmap(): 640 by 480.
	 */
	private static final int W = 640, H = 480;
	private static final String EAN = "6901234567892";
	/**
	 * Controller of the scan screen now open. Each openScan replaces it, and backToMain and the
	 * pause and resume steps use it.
	 */
	private ActivityController<CaptureActivity> scan;

	@Before
	public void camera() throws Exception {
		// Clears CameraManager's static instance by reflection, so each test starts without the
		// one an earlier test left.
		Field f = CameraManager.class.getDeclaredField("cameraManager");
		f.setAccessible(true);
		f.set(null, null);
		// Registers camera 0 so the shadow camera has one to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Any sound the app loads gets media info, a length of 100 ms and no preparation delay,
		// which ShadowMediaPlayer needs for a data source.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		notFirstRun();
	}

	@Test
	public void liveQrOfUrlOpensWebViewThenBarcodeOpensItsPage() throws Exception {
		startMain();
		click(main.findViewById(R.id.layout_scan));
		CaptureActivity capture = openScan();
		feed(frame("", null)); // no code: the scan asks for the next frame
		idleFor(100);
		// The QR frame is fed until the scan screen finishes.
		backToMain(capture, frame("http://www.example.com/a", BarcodeFormat.QR_CODE));
		assertEquals("http://www.example.com/a", MainActivity.wView.getUrl());
		// The server count starts at 1000, as the offline test shows, so one counted scan makes
		// 1001.
		waitForTotal(1001);
		assertEquals("您已扫描过1次", text(main, R.id.tv_myScanTimes_main));
		List<ScanRecord> h = Methods.getScanHistory(app());
		assertEquals("网址", h.get(0).getTitle());
		assertEquals("http://www.example.com/a", h.get(0).getTxt());

		click(main.findViewById(R.id.mhead_close_img_webview));
		capture = openScan();
		backToMain(capture, frame(EAN, BarcodeFormat.EAN_13));
		assertEquals("http://scanapp.example/barcode.php?t=" + EAN, MainActivity.wView.getUrl());
		waitForTotal(1002);
		// getScanHistory keeps saving order here: index 1 is the EAN scan, marked "1" as
		// one-dimensional.
		assertEquals("1", Methods.getScanHistory(app()).get(1).getIsOneDFormat());
	}

	@Test
	public void pictureWithoutCodeToastsAndWithCodeIsDecodedAndSaved() throws Exception {
		startMain();
		click(main.findViewById(R.id.layout_scan));
		CaptureActivity capture = openScan();
		// A plain white 335 by 335 picture has no code, so decoding fails and the scan screen
		// stays open.
		Bitmap blank = Bitmap.createBitmap(335, 335, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xffffffff);
		crop(capture, blank);
		assertEquals("图片解码失败", latestToast());
		assertFalse(capture.isFinishing());
		// The frame's luminance drawn as a bitmap, so the picture decoder sees the same QR code.
		crop(capture, bitmap(frame("hello picture", BarcodeFormat.QR_CODE)));
		// A null frame feeds nothing; the decoded picture alone finishes the scan screen.
		backToMain(capture, null);
		assertEquals("hello picture", text(screen("OtherResultActivity"), R.id.tv_barcode_otherResult));
		waitForTotal(1001);
		ScanRecord r = Methods.getScanHistory(app()).get(0);
		// The cropped picture is saved under a barcodeCrop name, and the record points to the
		// non-empty file.
		assertTrue(r.getImg(), r.getImg().contains("barcodeCrop") && new File(r.getImg()).length() > 0);
	}

	@Test
	public void telTextDialsWifiTextAsksThenJoins() throws Exception {
		startMain();
		click(main.findViewById(R.id.layout_scan));
		CaptureActivity capture = openScan();
		backToMain(capture, frame("tel:10086", BarcodeFormat.QR_CODE));
		Activity other = screen("OtherResultActivity");
		assertEquals("类型：电话号码", text(other, R.id.tv_other_result));
		// This header button carries out the result's action, here a dial intent for the number.
		click(main.findViewById(R.id.mhead_back_img_webview));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// Pausing and resuming stands for the return from the dialer; the count and the history
		// must not grow again.
		controller.pause().resume();
		idleFor(300);
		assertEquals("back from the dialer the scan is not counted again", 1001, total());
		assertEquals(1, Methods.getScanHistory(app()).size());

		// Back from MainActivity starts the scan screen again, which openScan picks up from the
		// next started intent.
		main.onBackPressed();
		capture = openScan();
		backToMain(capture, frame("WIFI:S:HomeNet;T:WPA;P:secret123;;", BarcodeFormat.QR_CODE));
		assertEquals("类型：Wi-Fi网络", text(screen("OtherResultActivity"), R.id.tv_other_result));
		click(main.findViewById(R.id.mhead_back_img_webview));
		Dialog ask = latestDialog();
		assertEquals("是否添加到wifi网络?", ((android.widget.TextView) ask.findViewById(R.id.content_dialog_model)).getText().toString());
		click(ask.findViewById(R.id.btn_ok_dialog_model));
		assertEquals("正在连接Wi-Fi网络：HomeNet", latestToast());
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration c = wm.getConfiguredNetworks().get(0);
		// The SSID and the key are stored in quotes, the form WifiConfiguration uses for text
		// values.
		assertEquals("\"HomeNet\"", c.SSID);
		assertEquals("\"secret123\"", c.preSharedKey);
	}

	@Test
	public void gpsNoticeOnceFlashToggleAndCancel() throws Exception {
		startMain();
		click(main.findViewById(R.id.layout_history));
		click(main.findViewById(R.id.layout_scan));
		CaptureActivity capture = openScan();
		// The first opened scan shows a GPS notice, closed by its button.
		Dialog gps = latestDialog();
		assertTrue(gps.isShowing() && gps.findViewById(R.id.content_dialog_gps) != null);
		click(gps.findViewById(R.id.btn_dialog_gps));
		assertFalse(gps.isShowing());

		Camera camera = CameraManager.get().getCamera();
		// Torch must be listed as supported before the light button can set it.
		shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
		Button light = (Button) capture.findViewById(R.id.btnLight_scan);
		click(light);
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals(capture.getString(R.string.light_menu_scan_off), light.getText().toString());
		click(light);
		assertEquals("off", camera.getParameters().getFlashMode());

		// Turns on the light setting so that a light reading concerns the scan screen.
		new SharePreferenceUtil(app()).setPreferences(CST_SharePreferName.NAME_SETTING, CST_SharePreferName.LIGHT, true);
		// Paused first, so the dark reading arrives while the screen is in the background.
		scan.pause();
		// A light sensor reading of 0.
		SensorEvent dark = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_LIGHT), new float[] { 0 }).build();
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(dark);
		assertNull("paused: the dark reopens no camera", CameraManager.get().getCamera());
		scan.resume();
		// Resuming reopens the camera on the surface created earlier and gives the screen a
		// handler again.
		assertTrue("resumed on the same surface", CameraManager.get().getCamera() != null && capture.getHandler() != null);

		click(capture.findViewById(R.id.btnCancel_scan));
		backToMain(capture, null);
		assertEquals("cancel shows the main picture", 0, MainActivity.mBody.getChildCount());
		// Clears the recorded dialogs, so a null latestDialog below shows the notice was not shown
		// a second time.
		ShadowDialog.reset();
		click(main.findViewById(R.id.layout_scan));
		openScan();
		assertNull("the GPS notice shows once", latestDialog());
	}

	@Test
	public void offlineScanIsKeptAndSentWithTheNext() throws Exception {
		startMain();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept to restore later, then removed so the app sees no connection.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main.findViewById(R.id.layout_scan));
		CaptureActivity capture = openScan();
		backToMain(capture, frame(EAN, BarcodeFormat.EAN_13));
		assertEquals("an offline 1-D code is shown as text", EAN, text(screen("OtherResultActivity"), R.id.tv_barcode_otherResult));
		click(main.findViewById(R.id.mhead_back_img_webview));
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Offline, the one-dimensional code's action copies it to the clipboard.
		assertEquals(EAN, cb.getPrimaryClip().getItemAt(0).getText().toString());
		idleFor(300);
		assertEquals("您已扫描过1次", text(main, R.id.tv_myScanTimes_main));
		// The screen counts one scan, but the server total is still 1000.
		assertEquals(1000, total());

		shadowOf(cm).setActiveNetworkInfo(net);
		main.onBackPressed();
		capture = openScan();
		backToMain(capture, frame("http://www.example.com/b", BarcodeFormat.QR_CODE));
		// Back online, the next scan reaches the server along with the kept one, so the total
		// rises by two to 1002.
		waitForTotal(1002);
		assertEquals("您已扫描过2次", text(main, R.id.tv_myScanTimes_main));
	}

	@Test
	public void textKindsAndOneDimensionalFormats() {
		// Each case is the input text, the expected type code and the expected fields joined by a
		// bar; the smsto case, for example, must give type 2 and two fields.
		String[][] cases = { { "hello", "0", "hello" }, { "smsto:10086:hi", "2", "号码：10086|内容：hi" },
				{ "mailto:a@b.cn?subject=S&body=B", "3", "收件人：a@b.cn|主题：S|内容：B" },
				{ "MATMSG:TO:a@b.cn;SUB:S;BODY:B;;", "3", "收件人：a@b.cn|主题：S|内容：B" },
				{ "MECARD:N:Zhang,Wei;TEL:13800138000;EMAIL:z@w.cn;;", "5", "姓名：Wei Zhang|电话：13800138000|邮箱：z@w.cn" },
				{ "BEGIN:VCARD\nFN:张伟\nTEL;CELL:13800138000\nORG:拍拍看\nEND:VCARD", "5", "姓名：张伟|电话：13800138000|公司：拍拍看" } };
		Activity a = Robolectric.setupActivity(Activity.class);
		for (String[] c : cases) {
			TextHandler t = new TextHandler(a, c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), t.getType());
			assertEquals(c[0], Arrays.asList(c[2].split("\\|")), t.getFields());
			// Each case starts its intent, or copies plain text, and the shadow records the
			// intents in order.
			t.handleText();
		}
		// The plain text case copies its text to the clipboard.
		assertEquals("hello", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		Intent contact = shadowOf(a).getNextStartedActivity(); // the latest first
		assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
		assertEquals("张伟", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13800138000", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Skips the MECARD contact intent; the next one read is the MATMSG mail.
		shadowOf(a).getNextStartedActivity();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals("mailto:a@b.cn", mail.getDataString());
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Skips the mailto intent; the next one is the SMS.
		shadowOf(a).getNextStartedActivity();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));

		// Formats that checkBarcodeFormat must accept; the loop below checks every other
		// BarcodeFormat, QR_CODE included, is rejected.
		List<String> oneD = Arrays.asList("CODABAR", "CODE_39", "CODE_93", "CODE_128", "EAN_8", "EAN_13", "ITF",
				"RSS_14", "RSS_EXPANDED", "UPC_A", "UPC_E", "UPC_EAN_EXTENSION");
		for (BarcodeFormat f : BarcodeFormat.values()) {
			assertEquals(f.name(), oneD.contains(f.name()), Methods.checkBarcodeFormat(f.name()));
		}
	}

	/** The scan screen that MainActivity started (after a tap on the scan tab, or a return to it). */
	private CaptureActivity openScan() {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		// MainActivity is paused before the scan screen is built from the started intent.
		controller.pause();
		scan = Robolectric.buildActivity(CaptureActivity.class, i).setup();
		SurfaceView sv = (SurfaceView) scan.get().findViewById(R.id.preview_view);
		// The fake surface holder calls no callback by itself, so surfaceCreated is invoked here
		// for each one the scan screen registered.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(sv.getHolder());
		}
		return scan.get();
	}

	/** Hands the frame to the camera's preview callback (taken only when the scan asked for a frame). */
	private void feed(byte[] frame) {
		shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame);
	}

	/** Picks a picture, then the crop screen returns the bitmap. */
	private void crop(CaptureActivity capture, Bitmap bitmap) {
		click(capture.findViewById(R.id.btnFromImage_scan));
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Any content URI will do as the picked picture; the crop result below carries the bitmap.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop screen returns the bitmap in the data extra.
		shadowOf(capture).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** Shows the frame (if any) until the scan screen finishes, then MainActivity comes back. */
	private void backToMain(final CaptureActivity capture, final byte[] frame) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Feeds again on each poll, because the scan takes a frame only when it has asked
				// for one, and stops once the screen is finishing.
				if (frame != null && !capture.isFinishing()) {
					feed(frame);
				}
				return capture.isFinishing();
			}
		});
		// The scan controller is fully destroyed before MainActivity resumes, so the next openScan
		// starts fresh.
		scan.pause().stop().destroy();
		controller.resume();
		idleFor(300);
	}

	private int total() {
		String xml = Methods.getXML("http://scanapp.example/prot/scanNum.php", null);
		// Pulls the digits out of <num>…</num>; a reply of <r><num>1001</num></r> gives 1001. "."
		// matches no line break, so the reply must be on one line.
		return Integer.parseInt(xml.replaceAll(".*<num>(\\d+)</num>.*", "$1"));
	}

	private void waitForTotal(final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return total() == n;
			}
		});
	}

	private static Bitmap bitmap(byte[] nv21) {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < W * H; i++) {
			// Only the luminance plane, the first W*H bytes, is read: 0 becomes black and any
			// other value white.
			b.setPixel(i % W, i / W, nv21[i] == 0 ? 0xff000000 : 0xffffffff);
		}
		return b;
	}

	/** An NV21 preview frame with the code drawn in its middle (format null: an empty frame). */
	private static byte[] frame(String text, BarcodeFormat format) throws Exception {
		// NV21 holds W*H luminance bytes plus W*H/2 chroma bytes; 640 by 480 gives 460800 bytes.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// Chroma 128 is neutral, so the frame is grey-scale, white before any code is drawn.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		if (format != null) {
			// QR codes are 300 by 300; one-dimensional codes are 300 wide and 150 high.
			BitMatrix m = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 150);
			// The code is centred; a 300 by 300 matrix starts at x0 = (640 - 300) / 2 = 170 and y0
			// = (480 - 300) / 2 = 90.
			int x0 = (W - m.getWidth()) / 2, y0 = (H - m.getHeight()) / 2;
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Dark modules set the luminance byte at row y0 + y, column x0 + x to 0.
						nv21[(y0 + y) * W + x0 + x] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
