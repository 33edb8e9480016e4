/*
 * Robolectric tests of app start-up. A first run builds the main activity and expects a splash
 * screen, three count lines and four intro pages, and the last intro page returns to the main
 * picture. Later runs skip the intro. The back key and a long press on it both open the same exit
 * dialog: its OK finishes the activity and kills the process, and its cancel only closes the
 * dialog. The tests share the controller and main fields, so controllerStart sets both.
 */
package com.alletec.ppk365.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.MyViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsSplashThenIntroPagesThenMainPicture() {
		main = controllerStart();
		assertNotNull("splash", screen("StartActivity"));
		assertNotNull(screen("StartActivity").findViewById(R.id.imgView_start));

		// The this-run line stays empty until the counts arrive, so the test polls for it before
		// checking all three lines.
		waitForCounts();
		assertEquals("总扫描次数1000次", text(main, R.id.tv_totalScanTimes_main));
		assertEquals("这是您第1次启动拍拍看", text(main, R.id.tv_thisScanTimes_main));
		assertEquals("您已扫描过0次", text(main, R.id.tv_myScanTimes_main));

		ShowPicActivity intro = screen("ShowPic");
		assertNotNull("intro pages on a first run", intro);
		MyViewPager pager = (MyViewPager) intro.findViewById(R.id.guidePages);
		assertEquals(4, pager.getAdapter().getCount());
		// Moving to index 3, the last of the four pages, is what closes the intro. The looper must
		// idle so the queued page-change work runs before the checks.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the last page leads to the main picture", 0, MainActivity.mBody.getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_image).getVisibility());
	}

	@Test
	public void laterStartShowsMainPictureAndBackOffersExit() {
		notFirstRun();
		startMain();
		// Destroying the activity and starting it again counts as a second launch, so the run
		// counter reads 2.
		controller.pause().stop().destroy();
		startMain();
		assertEquals("这是您第2次启动拍拍看", text(main, R.id.tv_thisScanTimes_main));
		assertNull("no intro pages", screen("ShowPic"));
		assertEquals(0, MainActivity.mBody.getChildCount());

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = latestDialog();
		assertTrue(exit.isShowing());
		click(exit.findViewById(R.id.btn_ok_back));
		assertTrue("OK ends the app", main.isFinishing());
		assertTrue("and its process", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void longPressOpensExitDialog() {
		notFirstRun();
		startMain();
		main.onKeyLongPress(android.view.KeyEvent.KEYCODE_BACK, null);
		Dialog exit = latestDialog();
		assertTrue(exit.isShowing());
		click(exit.findViewById(R.id.btn_cancel_back));
		assertTrue(!exit.isShowing() && !main.isFinishing());
	}

	private MainActivity controllerStart() {
		// setup drives create, start and resume, so the returned activity is fully visible.
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private void waitForCounts() {
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_thisScanTimes_main).length() > 0;
			}
		});
		// After the poll succeeds, it idles 300 ms more so work posted along with the counts has
		// run before later checks read the screen.
		idleFor(300);
	}
}
