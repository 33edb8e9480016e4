/*
 * Exercises the logged-in user center and the screens it opens: profile editing, credits and their
 * records, gifts, complaint replies, messages, password change, and a new account with empty
 * lists. userCenter gets a sid by a direct login and stores it with the account, then starts the
 * app and opens the user tab. loaded treats a non-empty name field as the sign that data arrived.
 * The center keeps its data serialized in shared preferences, read by cached, and the main screen
 * shows a badge; tests change data with direct Methods.getXML calls, then check screen, badge and
 * cache.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.model.UserCenter;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-16: the user center and its screens, logged in against the stand-in. */
public class UserCenterTest extends AppTestBase {
	private static final String PHONE = "13800138000";
	/**
	 * Set by userCenter and used in direct server requests and in expected web page URLs.
	 */
	private String sid;

	/** Logs in as the app does after a login, starts, opens the user tab and waits for its data. */
	private UserManagerActivity userCenter(String user, String pwd) {
		// The sid and account are stored before startMain, so the app starts already logged in.
		sid = Methods.LoginToServer(app(), user, pwd).getUserId();
		SharePreferencesUser spu = new SharePreferencesUser(app());
		spu.saveUserInfo(user, pwd);
		spu.setUserID(sid);
		notFirstRun();
		startMain();
		return tab();
	}

	private UserManagerActivity tab() {
		click(main.findViewById(R.id.layout_user_center));
		// The cast holds only when logged in; logged out, the same key holds the login screen.
		return loaded((UserManagerActivity) screen("UserManager"));
	}

	/** The screen now shown: after a back, the user center with its (cached) data. */
	private UserManagerActivity back() {
		// The current id of main's LocalActivityManager names whichever screen back returned to.
		return loaded((UserManagerActivity) screen(main.getLocalActivityManager().getCurrentId()));
	}

	private UserManagerActivity loaded(final UserManagerActivity um) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The name field fills only once the user data is bound, so an empty field means
				// still loading.
				return text(um, R.id.tv_main_uid).length() > 0;
			}
		});
		return um;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(UserManagerActivity um, int row, String key) {
		click(um.findViewById(row));
		return (T) screen(key);
	}

	private ListView list(Activity a, int id) {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits only for an adapter, since row builds its own views and needs no laid-out
				// children.
				return l.getAdapter() != null;
			}
		});
		return l;
	}

	private static String row(ListView l, int pos, int id) {
		// Builds the view for pos straight from the adapter with no recycled view, so rows off
		// screen can be read too.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private UserCenter cached() {
		// A missing entry passes null to convertStringToObject.
		return (UserCenter) Methods.convertStringToObject(new SharePreferenceUtil(app())
				.getPreferences(CST_SharePreferName.NAME_USERMAIN).getString(CST_SharePreferName.USERMAIN_OBJ, null));
	}

	private String badge() {
		// A hidden badge reads as an empty string, so a cleared badge compares as "".
		return main.findViewById(R.id.tv_pop_user_center).getVisibility() == View.VISIBLE ? text(main, R.id.tv_pop_user_center) : "";
	}

	@Test
	public void userCenterShowsAccountCountsBadgeAndHeaderPicture() {
		UserManagerActivity um = userCenter(PHONE, "123456");
		// The center's fields are joined with bars, so one assertion covers them all.
		assertEquals("张伟|男|海南海口美兰区|您有2种商品积分|您有1个礼品未领取|您有1条投诉回复|您有3条信息未读|海南海口美兰区海府路88号阳光小区3栋",
				text(um, R.id.tv_main_uid) + "|" + text(um, R.id.tv_main_sex) + "|" + text(um, R.id.tv_main_region) + "|"
						+ text(um, R.id.tv_mycredit_content) + "|" + text(um, R.id.tv_mygift_content) + "|"
						+ text(um, R.id.tv_mycomplain_content) + "|" + text(um, R.id.tv_mymassage_content) + "|"
						+ text(um, R.id.tv_adrmanage_content));
		assertEquals("gift + reply + two messages + welcome", "5", badge());
		// The cache is written on load and carries the account number as cid.
		assertEquals(PHONE, cached().getCid());
		// Half a second lets the header picture load; its file path is kept in the NAME_NO_CLEAR
		// preferences and the header shows it as a bitmap.
		idleFor(500);
		String pic = new SharePreferenceUtil(app()).getPreferences(CST_SharePreferName.NAME_NO_CLEAR)
				.getString(CST_SharePreferName.USER_MAIN_IMAGE_URL, "");
		assertTrue(new File(pic).isFile());
		assertTrue(((ImageView) um.findViewById(R.id.bg_user_center)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void userCenterShowsCacheRefreshesOnSecondClickAndFallsBackWithoutNetwork() {
		userCenter(PHONE, "123456");
		// Changes the name on the server directly, so the screen differs from the cache until a
		// reload.
		Methods.getXML("http://shop.example/prot/personalUpdate.php?UserId=" + sid + "&UserName=%E6%9D%8E%E5%9B%9B", null);
		// Leaves for another tab so that the next user-tab click is the first one.
		click(main.findViewById(R.id.layout_history));
		assertEquals("the first click shows the cache", "张伟", text(tab(), R.id.tv_main_uid));
		assertEquals("a second click reloads", "李四", text(tab(), R.id.tv_main_uid));
		idleFor(300);
		// Another server-side change, then the server property points to an unreachable port: the
		// reload fails with a toast, and the screen keeps the last loaded name.
		Methods.getXML("http://shop.example/prot/personalUpdate.php?UserId=" + sid + "&UserName=x", null);
		System.setProperty("ppk365.server", "http://127.0.0.1:1");
		UserManagerActivity um = tab();
		idleFor(300);
		assertEquals("网络连接失败，请检查网络", latestToast());
		assertEquals("李四", text(um, R.id.tv_main_uid));
	}

	@Test
	public void noCacheAndNoNetworkFailsOnce() {
		userCenter(PHONE, "123456");
		// With the cache cleared and no server, opening the tab has nothing to show.
		new SharePreferenceUtil(app()).getPreferences(CST_SharePreferName.NAME_USERMAIN).edit().clear().commit();
		System.setProperty("ppk365.server", "http://127.0.0.1:1");
		click(main.findViewById(R.id.layout_history));
		click(main.findViewById(R.id.layout_user_center));
		idleFor(1000);
		assertEquals("网络连接失败，请检查网络", latestToast());
		// The toast count is unchanged after another half second, so the failure is reported once
		// and not repeated.
		int toasts = ShadowToast.shownToastCount();
		idleFor(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void unknownSidReturnsToLogin() {
		SharePreferencesUser spu = new SharePreferencesUser(app());
		spu.saveUserInfo(PHONE, "123456");
		// A well-formed but unknown sid sends the user tab to the login screen and clears both
		// login flags.
		spu.setUserID("0123456789abcdef0123456789abcdef");
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_user_center));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen("LoginActivity") != null;
			}
		});
		assertFalse(Methods.mIsLogin || new SharePreferencesUser(app()).getIsLogin());
	}

	@Test
	public void modifySavesNameSexAndRegion() {
		UserInfoModify mod = open(userCenter(PHONE, "123456"), R.id.img_modify_usermain, "UserInfoModify");
		assertEquals("13800138000 张伟 海南 海口 美兰区", text(mod, R.id.tv_UserID) + " " + text(mod, R.id.et_userinfo_name)
				+ " " + text(mod, R.id.tv_region));
		click(mod.findViewById(R.id.Rl_Region));
		AlertDialog d = (AlertDialog) latestDialog();
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(1);
		idleFor(100);
		((Spinner) d.findViewById(R.id.spinner3)).setSelection(1);
		idleFor(100);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("广东 广州 越秀区", text(mod, R.id.tv_region));
		type(mod, R.id.et_userinfo_name, "王芳");
		mod.findViewById(R.id.radio_female).performClick();
		click(mod.findViewById(R.id.mhead_right_img));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "修改成功".equals(latestToast());
			}
		});
		// Back shows the edited values, with the region joined without spaces; a new tab click and
		// a direct newpersonal request confirm them.
		UserManagerActivity um = back();
		assertEquals("王芳 女 广东广州越秀区", text(um, R.id.tv_main_uid) + " " + text(um, R.id.tv_main_sex) + " "
				+ text(um, R.id.tv_main_region));
		assertEquals("王芳", text(tab(), R.id.tv_main_uid));
		assertTrue(Methods.getXML("http://shop.example/prot/newpersonal.php?UserId=" + sid, null)
				.contains("<Sex>女</Sex><Province>广东</Province><City>广州</City><District>越秀区</District>"));
	}

	@Test
	public void creditsDetailWithDeadlineRecordsExchangeAndBackToList() {
		UserCreditActivity c = open(userCenter(PHONE, "123456"), R.id.Rl_Credit, "CreditActivity");
		ListView l = list(c, R.id.ListCredit);
		assertTrue("height fitted to the rows", l.getLayoutParams().height > 0);
		assertEquals("2 拍拍看绿茶 500ml 40", l.getAdapter().getCount() + " " + row(l, 0, R.id.tv_title) + " " + row(l, 0, R.id.tv_credit));
		// A null view is enough for the list's item-click listener to open row 0's detail.
		l.performItemClick(null, 0, 0);
		UserCreditInfoActivity ci = screen("CreditInfoActivity");
		assertEquals("last use 2013-05-01 + 365 days", "拍拍看绿茶 500ml 40 2014-05-01",
				text(ci, R.id.textView1) + " " + text(ci, R.id.tv_creditshow) + " " + text(ci, R.id.tv_deadline));
		// Records show the sign in its own field: minus for an exchange, plus for credits earned.
		ListView r = list(ci, R.id.ListCreditInfo);
		assertEquals(3, r.getAdapter().getCount());
		assertEquals("兑换 拍拍看钥匙扣|-|10", row(r, 0, R.id.tv_credit_record_title) + "|"
				+ row(r, 0, R.id.tv_credit0_record_mark) + "|" + row(r, 0, R.id.tv_credit_record_mark));
		assertEquals("+|20|2013-04-02 10:15:00", row(r, 2, R.id.tv_credit0_record_mark) + "|" + row(r, 2, R.id.tv_credit_record_mark)
				+ "|" + row(r, 2, R.id.tv_credit_record_time));

		// The exchange button opens the shop page in the main web view with the item code and sid;
		// the test then performs the exchange itself by requesting that page with an exchange
		// flag.
		click(ci.findViewById(R.id.btn_creditinfo_exchange));
		String url = MainActivity.wView.getUrl();
		assertEquals("http://shop.example/integral/index.php?w=6901234567892&sid=" + sid, url);
		Methods.getXML(url + "&exchange=1", null);	// the user exchanges in the page
		// Closing the web view returns to a reloaded credit list showing the reduced credits.
		click(main.findViewById(R.id.mhead_close_img_webview));
		l = list((Activity) screen("CreditActivity"), R.id.ListCredit);
		assertEquals("back to the list", "10", row(l, 0, R.id.tv_credit));
		l.performItemClick(null, 0, 0);
		ci = screen("CreditInfoActivity");
		// The newest record is the exchange just made, so the deadline moves to its date plus 365
		// days; only the first ten characters, the date, are parsed.
		String today = row(list(ci, R.id.ListCreditInfo), 0, R.id.tv_credit_record_time).substring(0, 10);
		assertEquals(LocalDate.parse(today).plusDays(365).toString(), text(ci, R.id.tv_deadline));
		// dateModify adds days, not a year, so a span that crosses a leap day ends one day before
		// the same calendar date.
		assertEquals("365 days, not a year", "2016-05-31", Validate.dateModify("2015-06-01 10:00:00", 365));
		// Leaves both screens by back and checks that the center still shows its data.
		ci.onBackPressed();
		c = screen("CreditActivity");
		click(c.findViewById(R.id.mhead_left_img));
		back();
	}

	@Test
	public void giftsListed() {
		UserPresentActivity p = open(userCenter(PHONE, "123456"), R.id.Rl_Present, "UserPresentActivity");
		ListView l = list(p, R.id.ListPresent);
		assertEquals("1 拍拍看钥匙扣 10 2013-05-01 09:30:00", l.getAdapter().getCount() + " " + row(l, 0, R.id.tv_mypresent_name)
				+ " " + row(l, 0, R.id.tv_mycredit_used) + " " + row(l, 0, R.id.tv_myexchange_date));
		// Header back returns to the center, whose name must still be filled.
		click(p.findViewById(R.id.mhead_left_img));
		back();
	}

	@Test
	public void openingAnUnreadReplyMarksItReadOnce() {
		UserComplainActivity c = open(userCenter(PHONE, "123456"), R.id.Rl_Complain, "UserComplainActivity");
		ListView l = list(c, R.id.listComplain);
		// Lets the adapter set the unread marks before they are read.
		idleFor(100);
		assertEquals("unread mark on the reply only", View.VISIBLE, l.getChildAt(0).findViewById(R.id.img_unread_complain_item).getVisibility());
		assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.img_unread_complain_item).getVisibility());
		// An odd number of clicks leaves the reply shown; the counts below show the read mark is
		// sent only once.
		for (int i = 0; i < 3; i++) {	// open, close, open again
			l.performItemClick(l.getChildAt(0), 0, 0);
		}
		idleFor(300);
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.linearlayout_complain_reply).getVisibility());
		// Reading the reply takes the badge from 5 to 4.
		assertEquals("4", badge());
		// Both the cache and the server now hold a zero reply count.
		assertEquals("0", cached().getComplaint());
		assertTrue(Methods.getXML("http://shop.example/prot/newpersonal.php?UserId=" + sid, null).contains("<Complaint>0<"));
		c.onBackPressed();
		// Back shows the updated count without changing the badge again.
		assertEquals("您有0条投诉回复", text(back(), R.id.tv_mycomplain_content));
		assertEquals("4", badge());
	}

	@Test
	public void messagesWelcomeFirstAndReadingClearsTheCount() {
		MessageActivity m = open(userCenter(PHONE, "123456"), R.id.Rl_Message, "MessageActivity");
		ListView l = list(m, R.id.ListMessage);
		// Opening the list alone marks every message read, in cache and badge.
		assertEquals(3, l.getAdapter().getCount());
		assertTrue(row(l, 0, R.id.tv_message_content).startsWith("欢迎使用拍拍看客户端"));
		assertEquals("积分商城 2013-05-05 14:30:00", row(l, 1, R.id.tv_message_type) + " " + row(l, 1, R.id.tv_message_date));
		assertEquals("gift + reply", "2", badge());
		assertEquals("0", cached().getMessageCenter());
		click(m.findViewById(R.id.mhead_left_img));
		assertEquals("您有0条信息未读", text(back(), R.id.tv_mymassage_content));
	}

	@Test
	public void passwordChecksServerMessageAndChange() {
		final PwdModifyActivity p = open(userCenter(PHONE, "123456"), R.id.Rl_PwdModify, "PwdModifyActivity");
		// Each case is old, new, confirm and the expected toast; local checks come in field order,
		// and the last two reach the server.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "12345", "", "", "旧密码长度不得少于6位" },
				{ "123456", "", "", "请输入新密码" }, { "123456", "abcde", "", "新密码长度不得少于6位" },
				{ "123456", "abcdef", "", "请再次输入新密码" }, { "123456", "abcdef", "abcdeg", "您两次输入的新密码不一致" },
				{ "654321", "abcdef", "abcdef", "修改失败:原密码错误" }, { "123456", "abcdef", "abcdef", "密码修改成功！" } };
		for (final String[] k : cases) {
			type(p, R.id.editTextOld, k[0]);
			type(p, R.id.editTextNew, k[1]);
			type(p, R.id.editTextConfirm, k[2]);
			click(p.findViewById(R.id.btn_confirm));
			// Every case waits for its toast because the server cases answer asynchronously.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return k[3].equals(latestToast());
				}
			});
		}
		back();
		// After the change only the new password logs in.
		assertEquals("1", Methods.LoginToServer(app(), PHONE, "abcdef").getIsSuccess());
		assertEquals("0", Methods.LoginToServer(app(), PHONE, "123456").getIsSuccess());
	}

	@Test
	public void newAccountShowsDefaultsAndNoDataViews() {
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("UserName", "13900001111");
		reg.put("Pwd", "666666");
		reg.put("nItem", "1");
		// Registers a fresh account with a direct request, before the app starts.
		assertTrue(Methods.isReturnSuccess(Methods.getXML("http://app.example/prot/register.php", reg)));
		UserManagerActivity um = userCenter("13900001111", "666666");
		// A new account shows its number as name, the preset region, no address and one unread
		// message.
		assertEquals("13900001111|海南海口龙华区|您还未添加收货地址|您有1条信息未读", text(um, R.id.tv_main_uid) + "|"
				+ text(um, R.id.tv_main_region) + "|" + text(um, R.id.tv_adrmanage_content) + "|" + text(um, R.id.tv_mymassage_content));
		// Each entry holds the row to click, the screen key, the list id and the no-data view id.
		Object[][] screens = { { R.id.Rl_Credit, "CreditActivity", R.id.ListCredit, R.id.layout_null_data_user_credit },
				{ R.id.Rl_Present, "UserPresentActivity", R.id.ListPresent, R.id.layout_null_data_user_present },
				{ R.id.Rl_Complain, "UserComplainActivity", R.id.listComplain, R.id.layout_null_data_user_complain } };
		for (Object[] s : screens) {
			Activity a = open(um, (Integer) s[0], (String) s[1]);
			list(a, (Integer) s[2]);
			assertEquals((String) s[1], View.VISIBLE, a.findViewById((Integer) s[3]).getVisibility());
			// Back refreshes um, so the next entry opens from a loaded center.
			a.onBackPressed();
			um = back();
		}
	}
}
