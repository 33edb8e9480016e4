/*
 * Tests of the shared web view in MainActivity and its WebViewClient. They check how page URLs get
 * a session id appended while logged in, and how sid-bearing links log the user in or out. They
 * also check how tel, sms, video and apk links become intents or a dialog, and how the footer
 * buttons move through history and close back to the product list. Pages are opened through open,
 * which sets Methods.strURL and backToActivity before calling showWebView. Login state lives in
 * static fields of Methods and in SharePreferencesUser, and the tests check both together.
 */
package com.alletec.ppk365.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.product.ProductListActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;

import java.util.concurrent.Callable;

import org.junit.Test;

public class WebViewTest extends AppTestBase {
	/**
	 * Base page. Only URLs on this exact host get the sid, as the later checks against
	 * similar-looking hosts show.
	 */
	private static final String PAGE = "http://scanapp.example/news.php";

	@Test
	public void loggedInStartAddsSidToAppPagesAndLinksOnly() throws Exception {
		// Logging in against the back end gives a real session id, which is then stored as the
		// saved user so the start-up login picks it up.
		final String sid = Methods.LoginToServer(app(), "13800138000", "123456").getUserId();
		SharePreferencesUser user = new SharePreferencesUser(app());
		user.saveUserInfo("13800138000", "123456");
		user.setUserID(sid);
		notFirstRun();
		startMain();
		// The start-up login finishes after startMain returns, so the test polls for Methods.mUID
		// before opening pages.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sid.equals(Methods.mUID);
			}
		});
		open(PAGE + "?id=7");
		// With an existing query string the sid is appended with an ampersand and more parameters
		// follow it, so only the prefix is compared: ?id=7 becomes ?id=7&sid=<sid>& and more.
		assertTrue(wView().getUrl(), wView().getUrl().startsWith(PAGE + "?id=7&sid=" + sid + "&"));

		// A same-host page without a sid is reloaded with one, so the client returns true and the
		// view's URL now starts with ?sid=.
		assertTrue(client().shouldOverrideUrlLoading(wView(), PAGE));
		assertTrue(wView().getUrl(), wView().getUrl().startsWith(PAGE + "?sid=" + sid + "&"));
		assertFalse("other hosts get no sid", client().shouldOverrideUrlLoading(wView(), "http://shop.example/x"));
		assertFalse(client().shouldOverrideUrlLoading(wView(), "http://scanapp-news.example/x"));
		// A URL that already carries the sid is left to load normally.
		assertFalse(client().shouldOverrideUrlLoading(wView(), PAGE + "?sid=" + sid));
		assertFalse(".apk links stay as they are", client().shouldOverrideUrlLoading(wView(),
				"http://scanapp.example/download/ppk365.apk"));

		// The logout page clears the login both in memory and in saved preferences. After that,
		// same-host pages no longer get a sid.
		client().shouldOverrideUrlLoading(wView(), "http://scanapp.example/ppkclogout.php");
		assertFalse(Methods.mIsLogin);
		assertNull(Methods.mUID);
		assertFalse(new SharePreferencesUser(app()).getIsLogin());
		assertEquals("", new SharePreferencesUser(app()).getUserID());
		assertFalse("logged out: no sid", client().shouldOverrideUrlLoading(wView(), PAGE));
	}

	@Test
	public void loggedOutPagesHaveNoSidAndASidPageLogsIn() {
		notFirstRun();
		startMain();
		open(PAGE);
		assertEquals(PAGE, wView().getUrl());
		assertFalse(client().shouldOverrideUrlLoading(wView(), PAGE + "?id=2"));

		// A sid the back end does not recognise leaves the user logged out.
		client().shouldOverrideUrlLoading(wView(), "http://scanapp.example/user.php?sid=ABC123&t=1");
		assertFalse("a sid the back end doesn't know", Methods.mIsLogin);
		String sid = Methods.LoginToServer(app(), "13800138000", "123456").getUserId();
		client().shouldOverrideUrlLoading(wView(), "http://scanapp-news.example/user.php?sid=" + sid);
		assertFalse("another host", Methods.mIsLogin);
		// strURL carries a valid sid, but the page passed to onPageStarted does not, which shows
		// that the page URL itself must carry the sid to log in.
		Methods.strURL = PAGE + "?sid=" + sid;
		client().onPageStarted(wView(), PAGE + "?id=3", null);
		assertFalse("a page without a sid", Methods.mIsLogin);

		// A known sid on the app's own host logs in and saves the same id to preferences.
		client().shouldOverrideUrlLoading(wView(), "http://scanapp.example/user.php?sid=" + sid + "&t=1");
		assertTrue(Methods.mIsLogin);
		assertEquals(sid, Methods.mUID);
		SharePreferencesUser user = new SharePreferencesUser(app());
		assertTrue(user.getIsLogin());
		assertEquals(sid, user.getUserID());
	}

	@Test
	public void telSmsVideoAndApkLinks() {
		notFirstRun();
		startMain();
		open(PAGE);
		// Returning true means the view does not load the URL itself. The dial intent carries the
		// tel URI unchanged.
		assertTrue("handled, not loaded", client().shouldOverrideUrlLoading(wView(), "tel:4008000365"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008000365", dial.getDataString());

		// The percent-encoded body is decoded into the sms_body extra, and the number moves into
		// an smsto: URI. An empty number gives a bare smsto:, and a missing body gives an empty
		// extra.
		client().shouldOverrideUrlLoading(wView(), "sms:10086?body=%E4%BD%A0%E5%A5%BD");
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));
		client().shouldOverrideUrlLoading(wView(), "sms:?body=hi");
		sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		assertTrue(client().shouldOverrideUrlLoading(wView(), "sms:10010"));
		sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));

		// A .mp4 link is handed to another activity with the same URL as its data.
		client().shouldOverrideUrlLoading(wView(), "http://scanapp.example/v/a.mp4");
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals("http://scanapp.example/v/a.mp4", video.getDataString());

		// Starting to load an .apk page raises a download confirmation dialog, and cancel only
		// dismisses it.
		client().onPageStarted(wView(), "http://scanapp.example/app.apk", null);
		assertTrue(latestDialog().isShowing());
		assertNotNull(latestDialog().findViewById(R.id.btn_ok_download));
		click(latestDialog().findViewById(R.id.btn_cancel_download));
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void footerBackRefreshAndCloseReturnToTheList() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_product));
		idleFor(500);
		// The shadow web view keeps no history by itself, so each page is pushed by hand to make
		// going back possible.
		open("http://shop.example/6901234567892");
		View back = main.findViewById(R.id.mhead_back_img_webview);
		// Back stays disabled while the history holds a single entry.
		assertFalse("one page: nothing to go back to", back.isEnabled());
		wView().loadUrl("http://shop.example/6920000000012");
		shadowOf(wView()).pushEntryToHistory(wView().getUrl());
		idleFor(100);
		assertTrue(back.isEnabled());
		click(back);
		assertEquals("http://shop.example/6901234567892", wView().getUrl());
		assertFalse(back.isEnabled());
		click(main.findViewById(R.id.mhead_refresh_img_webview));
		// Refresh reloads the current URL, not the page that was left.
		assertEquals("http://shop.example/6901234567892", shadowOf(wView()).getLastLoadedUrl());

		// Close hides the web view container and returns to the product list with the bottom
		// navigation shown.
		click(main.findViewById(R.id.mhead_close_img_webview));
		assertEquals(View.GONE, MainActivity.llytWView.getVisibility());
		assertTrue(screen("product") instanceof ProductListActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bottomNavigation).getVisibility());
	}

	/** Opens a page as a screen does, and lets the web view start it. */
	private void open(String url) {
		Methods.strURL = url;
		Methods.backToActivity = "ProductListActivity";
		shadowOf(wView()).performSuccessfulPageLoadClientCallbacks(); // loadUrl calls onPageStarted, keeps history
		main.showWebView();
		// After showWebView loads strURL, its entry is pushed so the back-button checks see it.
		shadowOf(wView()).pushEntryToHistory(wView().getUrl());
		idleFor(100);
	}

	private static WebView wView() {
		return MainActivity.wView;
	}

	private static WebViewClient client() {
		// The shadow records the client the activity set, so tests can call its callbacks
		// directly.
		return shadowOf(MainActivity.wView).getWebViewClient();
	}
}
