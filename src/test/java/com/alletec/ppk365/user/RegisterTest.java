/*
 * Tests registration reached from the login screen's register link: the terms page, the agreement
 * checkbox that enables the register button, field checks, and a number already taken. A
 * successful registration logs straight in. That is checked through the user center, the stored
 * login flag, and a direct login that returns the same sid.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

	@Test
	public void registerWithAgreementOpensUserCenter() {
		RegisterNewActivity reg = openRegister();
		click(reg.findViewById(R.id.tvAgreement_register_new));
		// Robolectric only records the started intent, so the test builds the terms activity from
		// it.
		Intent terms = shadowOf(main).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), terms.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, terms).setup().get();
		// Only the length of the terms text is checked, above 100 characters.
		assertTrue(text(agreement, R.id.tv_content_activity_agreement).length() > 100);
		click(agreement.findViewById(R.id.btn_close_activity_agreement));
		assertTrue(agreement.isFinishing());

		CheckBox box = (CheckBox) reg.findViewById(R.id.chkAgreement_register_new);
		box.setChecked(false);
		// Unchecking the box disables the register button; checking it again enables it for the
		// submit below.
		assertFalse("no registering without the terms", reg.findViewById(R.id.iv_reg_reg).isEnabled());
		box.setChecked(true);
		register(reg, "13912345678", "abcdef", "abcdef");
		// The reply comes from the server, so the test waits until the user center shows the new
		// number as the name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UserManagerActivity c = screen("UserManagerActivity");
				return c != null && "13912345678".equals(text(c, R.id.tv_main_uid));
			}
		});
		SharePreferencesUser sp = new SharePreferencesUser(app());
		assertTrue(sp.getIsLogin() && Methods.mIsLogin);
		// A fresh login with the new password returns the sid the app stored.
		assertEquals(sp.getUserID(), Methods.LoginToServer(app(), "13912345678", "abcdef").getUserId());
	}

	@Test
	public void registerChecksPhonePasswordsAndTakenNumber() {
		RegisterNewActivity reg = openRegister();
		// Each check fails on one field: a ten-digit number, a five-character password, then
		// different confirmation.
		register(reg, "1391234567", "abcdef", "abcdef");
		assertEquals("请输入正确的手机号", latestToast());
		register(reg, "13912345678", "abcde", "abcde");
		assertEquals("密码长度不能小于6位", latestToast());
		register(reg, "13912345678", "abcdef", "abcdeg");
		assertEquals("您输入两次密码不一致", latestToast());
		register(reg, "13800138000", "abcdef", "abcdef");
		// Only the server knows the number is taken, so its toast is awaited rather than read at
		// once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该手机号已注册".equals(latestToast());
			}
		});
		assertFalse(Methods.mIsLogin);
		// The refused registration leaves the existing account's password working.
		assertEquals("123456 still logs in", "1",
				Methods.LoginToServer(app(), "13800138000", "123456").getIsSuccess());
	}

	private RegisterNewActivity openRegister() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_user_center));
		LoginActivity login = screen("UserManager");
		click(login.findViewById(R.id.tv_regPwd_login));
		return screen("RegisterNewActivity");
	}

	private void register(RegisterNewActivity reg, String phone, String pwd, String confirm) {
		((EditText) reg.findViewById(R.id.et_user_reg)).setText(phone);
		((EditText) reg.findViewById(R.id.et_pwd_reg)).setText(pwd);
		((EditText) reg.findViewById(R.id.et_pwd_confirm_reg)).setText(confirm);
		click(reg.findViewById(R.id.iv_reg_reg));
	}
}
