/*
 * Robolectric tests of the scan history screen. Each test stores scans through
 * Methods.putScanHistory, opens the history tab from MainActivity, and then checks paging, the
 * empty view, what a tapped row opens, and the barcode image screen's save, share, close and open
 * actions. MainActivity runs under the inherited controller, which is paused and stopped whenever
 * another activity starts. The new activity is built separately from the recorded intent, and the
 * controller is later restarted and resumed, in the order a real return would take. Static fields
 * of Methods carry each scan's text, kind and picture into the app and the return target back out.
 */
package com.alletec.ppk365.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.main.ShowBarcodeImage;
import com.alletec.ppk365.utils.Methods;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

public class HistoryTest extends AppTestBase {

	@Test
	public void twelveScansListNewestFirstFiveAtATime() {
		// Twelve scans give two full pages of five and a last page of two, so each paging state is
		// reached.
		for (int i = 1; i <= 12; i++) {
			saveScan("扫描文本" + i, false, null);
		}
		ListView list = openHistory();
		assertEquals(5, rows(list));
		// Newest first: rows 0 to 4 hold scans 12 down to 8.
		assertEquals("扫描文本12", rowText(list, 0, R.id.tv_scan_code));
		assertEquals("扫描文本8", rowText(list, 4, R.id.tv_scan_title));
		// Position 5, just after the five data rows, is the footer that holds the load-more
		// button.
		TextView more = (TextView) list.getAdapter().getView(5, null, list)
				.findViewById(R.id.loadMoreButton);

		click(more);
		assertEquals("加载中...", more.getText().toString());
		// The next page appears only after the main looper runs its posted work; 500 ms of fake
		// time is enough here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(10, rows(list));
		assertEquals("加载更多", more.getText().toString());
		// Rows 0 to 9 now hold scans 12 down to 3.
		assertEquals("扫描文本3", rowText(list, 9, R.id.tv_scan_code));

		click(more);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(12, rows(list));
		assertEquals("扫描文本1", rowText(list, 11, R.id.tv_scan_code));
		// With all 12 rows shown no page is left, so the footer is removed.
		assertEquals("footer gone", 0, list.getFooterViewsCount());
	}

	@Test
	public void emptyHistoryShowsNoDataView() {
		ListView list = openHistory();
		HistoryActivity history = screen("history");
		// With no saved scan the placeholder layout is shown and the list is hidden.
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_null_data_history).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void rowReopensLinkOneDCodeOrText() {
		// Saved oldest first, so the list shows the text at row 0, the EAN at row 1 and the link
		// at row 2.
		saveScan("http://scanapp.example/news.php", false, null);
		saveScan("6901234567892", true, null);
		saveScan("你好，拍拍看", false, null);
		ListView list = openHistory();
		WebView web = (WebView) main.findViewById(R.id.webView);

		clickRow(list, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llyt_webview_main).getVisibility());
		assertEquals("http://scanapp.example/news.php", web.getUrl());
		click(main.findViewById(R.id.mhead_close_img_webview));

		list = (ListView) screen("history").findViewById(R.id.list_view_scan_history);
		clickRow(list, 1);
		// A one-dimensional code opens the barcode page with the code as its t parameter.
		assertEquals("http://scanapp.example/barcode.php?t=6901234567892", web.getUrl());
		click(main.findViewById(R.id.mhead_close_img_webview));

		list = (ListView) screen("history").findViewById(R.id.list_view_scan_history);
		// Plain text opens the other-result screen.
		clickRow(list, 0);
		OtherResultActivity other = screen("OtherResultActivity");
		assertNotNull(other);
		assertEquals("你好，拍拍看", text(other, R.id.tv_barcode_otherResult));
	}

	@Test
	public void barcodeImageWithPictureSavesSharesAndOpensCode() throws Exception {
		String pic = Methods.getAutoDirectory() + "barcodeCrop2024010112000000.png";
		// A 40 by 40 black bitmap, so the loaded thumbnail can be recognised by its width of 40.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		Methods.saveMyBitmap(pic, bitmap, 100);
		saveScan("6901234567892", true, pic);
		ListView list = openHistory();
		final ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.img_scan_barcode);
		// The thumbnail is set later than getView returns, so the check polls until the 40-pixel
		// bitmap appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		ShowBarcodeImage image = openImage(list);
		assertEquals(View.VISIBLE, image.findViewById(R.id.img_barcode_image).getVisibility());
		assertNotNull(((ImageView) image.findViewById(R.id.img_barcode_image)).getDrawable());
		assertEquals(View.GONE, image.findViewById(R.id.nullDataBarcodeImage).getVisibility());

		click(image.findViewById(R.id.tv_save_barcodeImage));
		assertEquals("该二维码图片已经成功保存至手机相册", latestToast());

		click(image.findViewById(R.id.tv_share_barcodeImage));
		Intent share = shadowOf(image).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share intent streams the saved picture's file URI.
		assertEquals(Uri.fromFile(new java.io.File(pic)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		openInMain(image);
		assertEquals("http://scanapp.example/barcode.php?t=6901234567892",
				((WebView) main.findViewById(R.id.webView)).getUrl());
		// After opening the code, the app records the history screen as the one to return to and
		// clears the one-dimensional flag.
		assertEquals("HistoryActivity", Methods.backToActivity);
		assertFalse(Methods.isOneDFormats);
	}

	@Test
	public void barcodeImageWithoutPictureFailsToSaveAndShareClosesAndOpensText() {
		saveScan("你好，拍拍看", false, null);
		ListView list = openHistory();
		ShowBarcodeImage image = openImage(list);
		assertEquals(View.GONE, image.findViewById(R.id.img_barcode_image).getVisibility());
		assertEquals(View.VISIBLE, image.findViewById(R.id.nullDataBarcodeImage).getVisibility());

		click(image.findViewById(R.id.tv_save_barcodeImage));
		assertEquals("图片保存失败", latestToast());
		// With activity checking on, startActivity fails when no activity resolves the intent, so
		// sharing shows the install toast.
		shadowOf((android.app.Application) app()).checkActivities(true);
		click(image.findViewById(R.id.tv_share_barcodeImage));
		assertEquals("请安装您分享所使用的应用", latestToast());

		click(image.findViewById(R.id.tv_close_barcodeImage));
		assertTrue(image.isFinishing());
		// The image screen finished, so MainActivity is restarted and resumed as it would be on
		// coming back to it.
		controller.restart().resume();
		assertNotNull("back in the history", screen("history"));

		openInMain(openImage(list));
		assertEquals("你好，拍拍看", text(screen("OtherResultActivity"), R.id.tv_barcode_otherResult));
	}

	/** Saves a scan as the app does after decoding one. */
	private void saveScan(String text, boolean oneD, String picture) {
		Methods.strURL = text;
		Methods.isOneDFormats = oneD;
		Methods.mScanBitmapPath = picture;
		// Only the context is passed, so the text, kind and picture reach putScanHistory through
		// the three static fields, which must be set before this call.
		Methods.putScanHistory(app());
	}

	private ListView openHistory() {
		// Marks the first run as done, starts MainActivity, taps the history tab and returns that
		// screen's list.
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_history));
		return (ListView) screen("history").findViewById(R.id.list_view_scan_history);
	}

	private static int rows(ListView list) {
		// getCount includes the load-more footer; with five rows and a footer it is 6, so this
		// gives 5.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a new view from the adapter, so rows that are not laid out on screen can be read
		// too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText()
				.toString();
	}

	private void clickRow(ListView list, int row) {
		// Passes the row's view, with its position as both position and id, as a ListView tap
		// would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idleFor(100);
	}

	/** Taps the newest row's thumbnail; MainActivity goes to the background under the new screen. */
	private ShowBarcodeImage openImage(ListView list) {
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.img_scan_barcode));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowBarcodeImage.class.getName(), intent.getComponent().getClassName());
		// MainActivity is paused and stopped before the new screen is built, the order Android
		// uses when one activity covers another.
		controller.pause().stop();
		return Robolectric.buildActivity(ShowBarcodeImage.class, intent).setup().get();
	}

	/** "Open" returns to the running MainActivity (singleTask), which shows the saved code's result. */
	private void openInMain(ShowBarcodeImage image) {
		click(image.findViewById(R.id.tv_decode_barcodeImage));
		Intent intent = shadowOf(image).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Only because of singleTask is it right to hand the intent to the running MainActivity
		// below, rather than build a new one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				app().getPackageManager().resolveActivity(intent, 0).activityInfo.launchMode);
		// Delivers the intent to the existing MainActivity, then brings it back to the front.
		controller.newIntent(intent).restart().resume();
		idleFor(100);
	}
}
