/*
 * Tests the version update flow. A menu check finds release 2.0 and shows a dialog with its notes.
 * OK starts UpgradeService with the apk URL and opens UpdateAppActivity, where cancel and continue
 * flip Methods.openDownload and restart the service. Running the service to the end takes the
 * progress to 100, saves the apk and posts one notification. The install button then starts the
 * package installer and finishes the screen. Choosing later pauses the start-up check for two
 * days, and a menu check on the current version gives a toast instead of a dialog.
 */
package com.alletec.ppk365.setting;

import static org.junit.Assert.*;
import static com.alletec.ppk365.utils.cst.CST_SharePreferName.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.*;
import com.alletec.ppk365.utils.cst.CST;
import com.alletec.ppk365.utils.service.UpgradeService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTestBase {
	private static final String NOTES = "1.扫描更快更准 2.新增彩票中心 3.积分兑换礼品";

	private void waitShown(final Activity a, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).isShown();
			}
		});
	}

	/**
	 * Dialogs are reset first, so a null result means the check showed no dialog.
	 */
	private Dialog checkFromMenu() {
		ShadowDialog.reset();
		click(main.findViewById(R.id.layout_more));
		click(screen("more").findViewById(R.id.llytUpdate_moreMenu));
		return latestDialog();
	}

	/** Waits for the screen's progress thread to end by itself (the main looper stays still). */
	private static boolean progressEnds(Activity update) throws Exception {
		// The private mThread field is read by reflection so the test can join the thread itself.
		Field f = UpdateAppActivity.class.getDeclaredField("mThread");
		f.setAccessible(true);
		Thread progress = (Thread) f.get(update);
		progress.join(5000);
		return !progress.isAlive();
	}

	@Test
	public void newerReleaseDownloadsWithCancelContinueAndInstalls() throws Exception {
		notFirstRun();
		startMain();
		Dialog dialog = checkFromMenu();
		assertEquals("拍拍看2.0版已发布，欢迎更新" + NOTES,
				((TextView) dialog.findViewById(R.id.content_dialog_update_apk)).getText() + ""
						+ ((TextView) dialog.findViewById(R.id.content1_dialog_update_apk)).getText());
		click(dialog.findViewById(R.id.btn_ok_update_apk));
		assertFalse(dialog.isShowing());
		Intent request = shadowOf((Application) app()).getNextStartedService();
		assertEquals("http://scanapp.example/download/ppk365.apk", request.getStringExtra(CST.URL));
		Intent start = shadowOf(main).getNextStartedActivity();
		Activity update = Robolectric.buildActivity(UpdateAppActivity.class, start).setup().get();
		assertEquals(NOTES, text(update, R.id.content1_app_update));

		View cancel = update.findViewById(R.id.btn_appCancel);
		// Cancel reads downloadCount as the percentage done. At 96 it is ignored, and at 95 it
		// stops the download and shows the continue button.
		Methods.downloadCount = 96;
		click(cancel);
		idleFor(200);
		assertTrue("above 95 % cancel does nothing", Methods.openDownload && cancel.isShown());
		Methods.downloadCount = 95;
		click(cancel);
		waitShown(update, R.id.btn_appContinue);
		assertFalse(Methods.openDownload || cancel.isShown());
		click(update.findViewById(R.id.btn_appContinue));
		assertTrue(Methods.openDownload && cancel.isShown());
		// Continue restarts the service with Methods.httpUrl as the address.
		assertEquals(Methods.httpUrl, shadowOf((Application) app()).getNextStartedService().getStringExtra(CST.URL));

		// The service is driven directly, so the whole download runs within the test.
		Robolectric.buildService(UpgradeService.class, request).create().startCommand(0, 1);
		assertTrue("at 100 % the progress thread ends", progressEnds(update));
		waitShown(update, R.id.btn_appUpdate);
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_appUpdate)).getProgress());
		assertEquals("ppk365.apk已下载完成，请点击安装按钮!", text(update, R.id.tv_appUpdate));
		// The saved apk must be larger than 64 KiB.
		assertTrue(Methods.apkDownFile.length() > 64 * 1024);
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		click(update.findViewById(R.id.btn_appUpdate));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Methods.apkDownFile.getPath(), install.getData().getPath());
		assertTrue(update.isFinishing());

		// With the download at 50 %, destroying the screen must still end its thread, even though
		// the progress never reaches 100.
		Methods.downloadCount = 50; // a cancelled download, then the user leaves the screen
		ActivityController<UpdateAppActivity> left = Robolectric.buildActivity(UpdateAppActivity.class, start).setup();
		left.pause().stop().destroy();
		assertTrue("leaving the screen ends the progress thread", progressEnds(left.get()));
	}

	@Test
	public void laterPausesTheStartCheckTwoDaysAndSameVersionGivesTheToast() {
		new SharePreferenceUtil(app()).setPreferences(NAME_SETTING, SHOW_3PIC, false);
		startMain();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null;
			}
		});
		click(latestDialog().findViewById(R.id.btn_cancel_update_apk));
		// Only the first 13 characters, the date and hour, are compared, so a minute passing
		// during the test does not fail it.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(format.format(new Date()).substring(0, 13), app().getSharedPreferences(NAME_SETTING, 0)
				.getString(UPDATE_DIALOG, "").substring(0, 13));
		// 2 × 24 × 3600 × 1000 gives 172,800,000 ms. A later choice saved one minute short of that
		// skips the check, and one saved a minute past it shows the dialog.
		long twoDays = 2 * 24 * 3600 * 1000L;
		long[] ago = { twoDays - 60000, twoDays + 60000 };
		for (int i = 0; i < ago.length; i++) {
			new SharePreferenceUtil(app()).setPreferences(NAME_SETTING, UPDATE_DIALOG,
					format.format(new Date(System.currentTimeMillis() - ago[i])));
			ShadowDialog.reset();
			main.autoCheckVersion(true);
			idleFor(500);
			assertEquals("checked after two days only", i == 1, latestDialog() != null);
		}
		// Setting the installed version code to 2, equal to the release, makes the menu check show
		// no dialog, only the up-to-date toast.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		assertNull("release 2 is not newer than 2", checkFromMenu());
		assertEquals("恭喜,拍拍看已是最新版本!", latestToast());
	}
}
