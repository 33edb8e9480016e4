/*
 * Robolectric tests of sharing a product page. Each test opens the first product in MainActivity's
 * web view, taps the share button and a channel, and builds ShareActivity from the started intent
 * while the http proxy properties point at a local port. It then presses send and checks the
 * intent MainActivity started or the last toast. ShareActivity reads the page title through that
 * proxy: the test server's port yields TITLE, and a closed port leaves only a label before the
 * URL.
 */
package com.alletec.ppk365.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {
	/**
	 * The first product's URL, and the title that the server's page gives it.
	 */
	private static final String URL = "http://shop.example/6901234567892";
	private static final String TITLE = "拍拍看绿茶 500ml";

	@Test
	public void smsAndEmailCarryTheEditedTitleAndUrl() {
		openProductPage();
		// Extra query parameters show that the link is shared unchanged.
		String link = URL + "?id=5&from=app";
		MainActivity.wView.loadUrl(link);
		ShareActivity share = shareVia(R.id.iv_sms_shareDialog, server.getPort());
		assertEquals("the link as it is", TITLE + link, text(share, R.id.tv_Share));
		((EditText) share.findViewById(R.id.tv_Share)).setText("好茶推荐 " + link);
		// Sends the edited text, so the SMS body must be that text, not the original.
		send(share);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("好茶推荐 " + link, sms.getStringExtra("sms_body"));

		send(shareVia(R.id.iv_email_shareDialog, server.getPort()));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals("mailto:", mail.getDataString());
		// The subject is a fixed prefix plus the title; the body is the title followed by the
		// link.
		assertEquals("拍拍看客户端扫描分享：" + TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TITLE + link, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unreadablePageGivesUrlLabelAndDeletedUrlSharesNothing() throws Exception {
		// Binding and closing a socket gives a port nothing listens on, so the title fetch through
		// that proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		openProductPage();
		ShareActivity share = shareVia(R.id.iv_sms_shareDialog, closed.getLocalPort());
		assertEquals("网址" + URL, text(share, R.id.tv_Share));
		((EditText) share.findViewById(R.id.tv_Share)).setText("网址");
		// With the URL deleted from the text, sending refuses with a toast and starts nothing.
		send(share);
		assertEquals("请勿删除分享网址", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sdkChannelsEndInTheirToasts() {
		openProductPage();
		send(shareVia(R.id.iv_weibo_shareDialog, server.getPort()));
		assertEquals("分享至新浪微博成功", latestToast());

		send(shareVia(R.id.iv_tencent_shareDialog, server.getPort()));
		ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
		// The authorization screen is built from its intent, and its result is handed back to
		// MainActivity by hand.
		Activity web = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, auth.intent).setup().get();
		shadowOf(main).receiveResult(auth.intent, shadowOf(web).getResultCode(),
				shadowOf(web).getResultIntent());
		assertEquals("分享成功", latestToast());
		// TAPI.lastText holds the text that was posted: title followed by URL.
		assertEquals(TITLE + URL, TAPI.lastText());

		send(shareVia(R.id.iv_weixin_shareDialog, server.getPort()));
		assertEquals("分享成功", latestToast());
		send(shareVia(R.id.iv_weinxinFriend_shareDialog, server.getPort()));
		assertEquals("分享成功", latestToast());

		for (int i = 0; i < 2; i++) {
			send(shareVia(R.id.iv_qq_shareDialog, server.getPort()));
			// shareVia resets the toasts, so exactly one toast is shown per send, each time.
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("分享成功", latestToast());
			controller.pause().resume(); // back from QQ's log-in page
		}
	}

	private void openProductPage() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_product));
		final ListView list = (ListView) screen("product").findViewById(R.id.listViewProduct);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(URL, ((android.webkit.WebView) main.findViewById(R.id.webView)).getUrl());
	}

	/** The web view's share button, the channel, then ShareActivity reading the title through the proxy. */
	private ShareActivity shareVia(int channel, int proxyPort) {
		click(main.findViewById(R.id.mhead_share_img_webview));
		click(latestDialog().findViewById(channel));
		Intent intent = shadowOf(main).getNextStartedActivity();
		// MainActivity is paused before ShareActivity is built, as when one screen covers another.
		controller.pause();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		try {
			return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		} finally {
			// The proxy properties are cleared even when setup fails, so later requests go direct.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			controller.stop();
			// Stops MainActivity and resets toasts, so latestToast and shownToastCount see only
			// what send shows.
			ShadowToast.reset();
		}
	}

	private void send(ShareActivity share) {
		click(share.findViewById(R.id.mhead_right_img));
		assertTrue(share.isFinishing());
		// ShareActivity has finished, so MainActivity is restarted and resumed, then posted work
		// runs.
		controller.restart().resume();
		idleFor(100);
	}
}
