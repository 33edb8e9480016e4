/*
 * Covers the lottery screen reached from the user center. It checks the ticket list with each
 * ticket's state, the web pages its buttons open, the rolling winners line and table that advance
 * on a timer, and the two ways a bet is refused. login caches the sid so the direct server calls
 * and the app share one session. loaded waits until the ticket list is fully laid out, because
 * rows and row read child views only. Page URLs are compared as CP plus a path plus the sid.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;

import org.junit.Test;

public class LotteryTest extends AppTestBase {
	private static final String CP = "http://lottery.example/cp/";
	/**
	 * Set once per test by login and appended to every expected page URL.
	 */
	private String sid;

	@Test
	public void ticketsShowTheirStateAndOpenTheirPages() {
		UserLotteryActivity lottery = openLottery();
		// Two bets remain at the start, which noBetsLeftGivesTheToast uses up.
		assertEquals("您还有2注彩票未投注", text(lottery, R.id.tvLeftTimes_Lottery));
		// Each line's last field is the background picture, chosen to match the ticket's state
		// text.
		assertEquals("2013052|04 08 15 21 27 32 12|等待开奖|bg_lottery_blue\n"
				+ "2013050|01 09 12 18 26 33 15|未中奖|bg_lottery_gray\n"
				+ "2013049|05 11 16 22 28 30 03|马上领取|bg_lottery_yellow\n"
				+ "2013048|02 07 13 19 25 31 08|已领取|bg_lottery_gray\n", rows(lottery));
		// Expected page per row in list order; the row whose button offers to claim opens a claim
		// page, the others a detail page.
		String[] pages = { "cpdetail.php?type=1&cp=4", "cpdetail.php?type=1&cp=3", "getmoney.php?type=1&cp=2",
				"cpdetail.php?type=1&cp=1" };
		for (int i = 0; i < 4; i++) {
			click(row(lottery, i).findViewById(R.id.btn_touzhu_listitem_lottery));
			assertEquals(CP + pages[i] + "&sid=" + sid, webView().getUrl());
			click(main.findViewById(R.id.mhead_close_img_webview));
			// Closing the web view returns to the lottery screen, which is looked up and waited
			// for again before the next row is clicked.
			lottery = loaded();
		}
		click(lottery.findViewById(R.id.btnTouZhu_Lottery));
		assertEquals(CP + "xiazhu.php?type=1&sid=" + sid, webView().getUrl());
	}

	@Test
	public void rollingLineAndWinnersTableAdvanceEvery3s() {
		final UserLotteryActivity lottery = openLottery();
		// Until the first data arrives the line shows the loading text.
		assertEquals("中奖喜讯加载中……", text(lottery, R.id.tv_rolling_lottery));
		waitFor(() -> !text(lottery, R.id.tv_rolling_lottery).startsWith("中奖喜讯"));
		assertEquals("恭喜150****9753在第2013049期喜中200元！", text(lottery, R.id.tv_rolling_lottery));
		assertEquals("150****9753|2013049|￥200|2013-04-29\n138****8000|2013048|￥5|2013-04-27\n"
				+ "139****8642|2013048|￥10|2013-04-26\n186****1357|2013047|￥200|2013-04-23\n",
				table(lottery));
		// One tick later both line and table move on by one entry: the first row leaves the table
		// and a new one enters at the bottom.
		waitFor(() -> text(lottery, R.id.tv_rolling_lottery).contains("138****8000"));
		assertEquals("恭喜138****8000在第2013048期喜中5元！", text(lottery, R.id.tv_rolling_lottery));
		assertEquals("138****8000|2013048|￥5|2013-04-27\n139****8642|2013048|￥10|2013-04-26\n"
				+ "186****1357|2013047|￥200|2013-04-23\n135****2468|2013047|￥3000|2013-04-22\n",
				table(lottery));
		click(lottery.findViewById(R.id.mhead_left_img));
		assertNotNull("back to the user center", screen("UserManagerActivity"));
		// 3.5 s of idle time is longer than one tick, so an unchanged line shows the timer
		// stopped.
		idleFor(3500);
		assertEquals("the line stops with the screen", "恭喜138****8000在第2013048期喜中5元！", text(lottery, R.id.tv_rolling_lottery));
	}

	@Test
	public void noBetsLeftGivesTheToast() {
		login();
		// Two bets placed directly use up both remaining chances before the screen opens.
		Methods.getXML(CP + "xiazhu.php?type=1&bet=1&sid=" + sid, null);
		Methods.getXML(CP + "xiazhu.php?type=1&bet=1&sid=" + sid, null);
		UserLotteryActivity lottery = openLottery();
		assertEquals("您还有0注彩票未投注", text(lottery, R.id.tvLeftTimes_Lottery));
		// The two new bets add two tickets, giving six lines.
		assertEquals(6, rows(lottery).split("\n").length);
		click(lottery.findViewById(R.id.btnTouZhu_Lottery));
		assertEquals("对不起，您可用投注机会为0", latestToast());
		assertEquals("no page opens", lottery, screen("UserLotteryActivity"));
	}

	@Test
	public void loggedOutBetOpensLogIn() {
		UserLotteryActivity lottery = openLottery();
		click(row(lottery, 0).findViewById(R.id.btn_touzhu_listitem_lottery));
		// Hands the logout page to the web view's client as if the page had navigated there;
		// afterwards the lottery data can no longer be fetched.
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), CP + "ppkclogout.php");
		click(main.findViewById(R.id.mhead_close_img_webview));
		lottery = screen("UserLotteryActivity");
		waitFor(() -> "获取数据失败，请稍后重试".equals(latestToast()));
		assertEquals("您还有0注彩票未投注", text(lottery, R.id.tvLeftTimes_Lottery));
		click(lottery.findViewById(R.id.btnTouZhu_Lottery));
		assertNotNull(screen("LoginActivity"));
		// The app records which screen to return to after login.
		assertEquals("UserLotteryActivity", Methods.backToActivity);
	}

	private void login() {
		// Logs in only while sid is null, so calling login before openLottery does not log in
		// twice.
		if (sid == null) {
			notFirstRun();
			sid = Methods.LoginToServer(app(), "13800138000", "123456").getUserId();
			SharePreferencesUser user = new SharePreferencesUser(app());
			user.saveUserInfo("13800138000", "123456");
			user.setUserID(sid);
		}
	}

	private UserLotteryActivity openLottery() {
		login();
		startMain();
		waitFor(() -> Methods.mIsLogin);
		click(main.findViewById(R.id.layout_user_center));
		UserManagerActivity center = screen("UserManager");
		// The address line filling is the sign the user center has its data before the lottery row
		// is tapped.
		waitFor(() -> text(center, R.id.tv_adrmanage_content).length() > 0);
		click(center.findViewById(R.id.Rl_Lottery));
		return loaded();
	}

	private UserLotteryActivity loaded() {
		waitFor(() -> screen("UserLotteryActivity") != null);
		UserLotteryActivity lottery = screen("UserLotteryActivity");
		ListView lv = (ListView) lottery.findViewById(R.id.lv_userLottery);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
		return lottery;
	}

	private WebView webView() {
		return (WebView) main.findViewById(R.id.webView);
	}

	private static View row(UserLotteryActivity a, int i) {
		return ((ListView) a.findViewById(R.id.lv_userLottery)).getChildAt(i);
	}

	/** Tickets as issue|the seven cells|button|picture. */
	private static String rows(UserLotteryActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_userLottery);
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			s += tv(r, R.id.tv_qishu_listitem_lottery) + "|";
			for (int c = 1; c <= 7; c++) {
				// The seven cells are separated by spaces, and a bar follows the last.
				s += tv(r, id(a, "tv_touzhu0" + c + "_listitem_lottery")) + (c == 7 ? "|" : " ");
			}
			ImageView iv = (ImageView) r.findViewById(R.id.iv_image_listitem_lottery);
			s += tv(r, R.id.btn_touzhu_listitem_lottery) + "|"
					+ a.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId()) + "\n";
		}
		return s;
	}

	private static String table(UserLotteryActivity a) {
		String[] cols = { "user", "qushu", "money", "date" };
		String s = "";
		for (int r = 1; r <= 4; r++) {
			for (int c = 0; c < 4; c++) {
				// Ids follow tv_<column>_lotteryActivity<row><column>, counted from 1; row 2 of
				// the money column gives tv_money_lotteryActivity23.
				s += text(a, id(a, "tv_" + cols[c] + "_lotteryActivity" + r + (c + 1))) + (c == 3 ? "\n" : "|");
			}
		}
		return s;
	}

	private static int id(UserLotteryActivity a, String name) {
		// Looks up a view id by name at run time; getIdentifier returns 0 when no such name
		// exists.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static String tv(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
