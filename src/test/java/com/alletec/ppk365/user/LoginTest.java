/*
 * Checks account login from the user tab: field validation, offline and wrong-password failures,
 * the saved sid that logs in on the next start, logout, and a start with an unknown sid.
 * Methods.mIsLogin, Methods.mUID and Methods.netWorkType are static, so tests that change them
 * restore or reset them. restart destroys the main activity and clears those statics while
 * SharePreferencesUser keeps its stored state, as a new process would.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;

import java.util.concurrent.Callable;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void logInFromUserTabOpensUserCenter() {
		notFirstRun();
		startMain();
		LoginActivity login = userTab("UserManager");
		logIn(login, "13800138000", "123456");
		assertEquals("张伟", text(userCenter(), R.id.tv_main_uid));
		SharePreferencesUser sp = new SharePreferencesUser(app());
		assertTrue(sp.getIsLogin() && Methods.mIsLogin);
		// The sid saved after login is 32 characters long.
		assertEquals(32, sp.getUserID().length());
		assertEquals("13800138000", sp.getAccount().getUsername());
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		notFirstRun();
		startMain();
		LoginActivity login = userTab("UserManager");
		logIn(login, "", "123456");
		assertEquals("手机号码不能为空", latestToast());
		// A single space counts as an empty password.
		logIn(login, "13800138000", " ");
		assertEquals("密码不能为空", latestToast());
		// netWorkType is saved and zeroed to force the no-network branch, then restored so the
		// wrong-password case reaches the server.
		int type = Methods.netWorkType;
		Methods.netWorkType = 0;
		logIn(login, "13800138000", "123456");
		waitToast("网络连接失败，请检查网络");
		Methods.netWorkType = type;
		logIn(login, "13800138000", "654321");
		waitToast("登录失败：密码错误");
		assertFalse(Methods.mIsLogin || new SharePreferencesUser(app()).getIsLogin());
		assertTrue(screen("UserManagerActivity") == null);
		// A null active network trips a separate check with its own message, distinct from the
		// netWorkType branch.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		logIn(login, "13800138000", "123456");
		assertEquals("网络不可用，请检查网络设置", latestToast());
	}

	@Test
	public void nextStartLogsInBySidUntilLogOut() {
		notFirstRun();
		startMain();
		logIn((LoginActivity) userTab("UserManager"), "13800138000", "123456");
		userCenter();
		String sid = new SharePreferencesUser(app()).getUserID();
		// The new start logs in with the stored sid before the user tab is opened.
		restart();
		assertEquals("autoLogin took the saved sid", sid, Methods.mUID);
		UserManagerActivity center = userTab("UserManager");
		waitText(center, R.id.tv_main_uid, "张伟");

		// Logout keeps the account in the login field but clears the stored login flag.
		click(center.findViewById(R.id.mhead_right_img));
		LoginActivity login = screen("NoLoginActivity");
		assertEquals("13800138000", text(login, R.id.user));
		assertFalse(new SharePreferencesUser(app()).getIsLogin());
		// After logout a new start stays logged out, yet the last account's password is still
		// filled in.
		restart();
		assertFalse(Methods.mIsLogin);
		login = userTab("UserManager");
		assertEquals("the last account is filled in", "123456", text(login, R.id.pwd));
	}

	@Test
	public void startWithStaleSidDoesNotLogIn() {
		notFirstRun();
		SharePreferencesUser sp = new SharePreferencesUser(app());
		sp.saveUserInfo("13800138000", "123456");
		// A well-formed sid the server does not know; the app must clear the login flag and leave
		// mUID null.
		sp.setUserID("0123456789abcdef0123456789abcdef");
		startMain();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !new SharePreferencesUser(app()).getIsLogin();
			}
		});
		assertTrue(Methods.mUID == null);
	}

	private void restart() {
		controller.pause().stop().destroy();
		Methods.mUID = null; // a new process
		Methods.mIsLogin = false;
		startMain();
	}

	/**
	 * T is the caller's expected screen: the login screen when logged out, the user center
	 * otherwise.
	 */
	private <T extends Activity> T userTab(String key) {
		click(main.findViewById(R.id.layout_user_center));
		return screen(key);
	}

	private void logIn(LoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		click(login.findViewById(R.id.login_bt));
	}

	private UserManagerActivity userCenter() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen("UserManagerActivity") != null;
			}
		});
		UserManagerActivity center = screen("UserManagerActivity");
		waitText(center, R.id.tv_main_uid, "张伟");
		return center;
	}

	private void waitText(final Activity a, final int id, final String want) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
	}

	private void waitToast(final String want) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(latestToast());
			}
		});
	}
}
