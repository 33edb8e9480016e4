/*
 * Tests login through the QQ and Weibo buttons while the external account is not yet bound. The
 * select screen either creates a new account or binds an existing one; after that, the same button
 * logs in without the select screen. The screen receives the login kind in its TYPE extra.
 * userCenterName waits until the user center shows a name and returns it, so each step checks
 * which account the app ended up in.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ThirdLoginTest extends AppTestBase {

	@Test
	public void qqUnboundMakesNewAccountThenLogsStraightIn() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_user_center));
		click(screen("UserManager").findViewById(R.id.login_Tencent));
		LoginExtraSelectActivity select = screen("LoginExtraSelectActivity");
		// QQ arrives as type "3"; Weibo below as "4".
		assertEquals("3", select.getIntent().getStringExtra("TYPE"));

		View noBind = select.findViewById(R.id.btn_nobind_extra_login);
		// With netWorkType zero the no-bind button gives the no-network toast; the real value is
		// then restored.
		int type = Methods.netWorkType;
		Methods.netWorkType = 0;
		click(noBind);
		waitForToast("无网络");
		Methods.netWorkType = type;
		// The second quick click gets the repeat-click toast, while the account is still created,
		// as the next lines show.
		noBind.performClick();
		noBind.performClick();
		assertEquals("请勿重复点击", latestToast());
		String name = userCenterName();
		// A new account from this path gets a name starting with qq.
		assertTrue(name, name.startsWith("qq"));

		// Logs out and taps QQ again: the binding now logs in straight away.
		click(screen("UserManagerActivity").findViewById(R.id.mhead_right_img));
		click(screen("NoLoginActivity").findViewById(R.id.login_Tencent));
		assertNull("bound: no select screen", screen("LoginExtraSelectActivity"));
		assertEquals(name, userCenterName());
	}

	@Test
	public void weiboUnboundBindsExistingAccountThenLogsStraightIn() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_user_center));
		click(screen("UserManager").findViewById(R.id.login_Weibo));
		LoginExtraSelectActivity select = screen("LoginExtraSelectActivity");
		assertEquals("4", select.getIntent().getStringExtra("TYPE"));
		View fields = select.findViewById(R.id.layout_existAccount);

		// The first bind click only reveals the existing-account fields and hides the no-bind
		// button.
		click(select.findViewById(R.id.btn_bind_extra_login));
		assertEquals(View.VISIBLE, fields.getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.btn_nobind_extra_login).getVisibility());
		assertEquals("绑定此账号", text(select, R.id.tv_btn_bind_extra_login));
		// The first back hides the fields again; the second leaves the select screen for the login
		// screen.
		select.onBackPressed();
		assertEquals(View.GONE, fields.getVisibility());
		select.onBackPressed();
		assertTrue(screen("LoginActivity") instanceof LoginActivity);

		click(screen("LoginActivity").findViewById(R.id.login_Weibo));
		select = screen("LoginExtraSelectActivity");
		click(select.findViewById(R.id.btn_bind_extra_login));
		// A ten-digit account and a five-character password are refused locally; the wrong
		// password needs the server, so its toast is awaited.
		bind(select, "1380013800", "123456");
		assertEquals("该账号无效", latestToast());
		bind(select, "13800138000", "12345");
		assertEquals("密码无效", latestToast());
		bind(select, "13800138000", "654321");
		waitForToast("密码错误");
		bind(select, "13800138000", "123456");
		assertEquals("张伟", userCenterName());

		click(screen("UserManagerActivity").findViewById(R.id.mhead_right_img));
		click(screen("NoLoginActivity").findViewById(R.id.login_Weibo));
		assertNull("bound: no select screen", screen("LoginExtraSelectActivity"));
		assertEquals("张伟", userCenterName());
	}

	private void bind(Activity select, String account, String pwd) {
		((EditText) select.findViewById(R.id.username_bind_login)).setText(account);
		((EditText) select.findViewById(R.id.password_bind_login)).setText(pwd);
		click(select.findViewById(R.id.btn_bind_extra_login));
	}

	private void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(latestToast());
			}
		});
	}

	private String userCenterName() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Activity a = screen("UserManagerActivity");
				return a != null && text(a, R.id.tv_main_uid).length() > 0;
			}
		});
		return text(screen("UserManagerActivity"), R.id.tv_main_uid);
	}
}
