/*
 * Walks the forgotten-password flow through screens one to four: phone entry, SMS code, new
 * password twice, then a done screen that logs in and moves on to the user center. stepOne and
 * stepTwo type a value, submit and return the screen under the next key, which is null when
 * validation stops the flow. The SMS code is read from server after each send. Success is checked
 * by logging in with the new password through the UI and seeing Methods.LoginToServer refuse the
 * old one.
 */
package com.alletec.ppk365.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alletec.ppk365.AppTestBase;
import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class GetPwdTest extends AppTestBase {

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		GetPwdTwoActivity two = stepOne(openStepOne(), "13800138000");
		GetPwdThreeActivity three = stepTwo(two, server.lastSmsCode("13800138000"));
		type(three, R.id.etPwd_stepThree, "654321");
		type(three, R.id.etPwdConfirm_stepThree, "654321");
		click(three.findViewById(R.id.rlytSubmit_stepThree));
		GetPwdFourActivity four = screen("GetPwdFourActivity");
		// Step four already counts as logged in while its countdown runs.
		assertEquals("3秒后将自动跳转至用户中心 . . .", text(four, R.id.tvLeftTimeTip_stepFour));
		assertTrue(Methods.mIsLogin);
		UserManagerActivity center = waitScreen("UserManagerActivity");
		waitText(center, R.id.tv_main_uid, "张伟");

		// Logs out through the header so the new password can be tried at the login screen.
		click(center.findViewById(R.id.mhead_right_img));
		LoginActivity login = screen("NoLoginActivity");
		type(login, R.id.user, "13800138000");
		type(login, R.id.pwd, "654321");
		click(login.findViewById(R.id.login_bt));
		waitText(waitScreen("UserManagerActivity"), R.id.tv_main_uid, "张伟");
		// getIsSuccess of "0" means the old password is refused.
		assertEquals("0", Methods.LoginToServer(app(), "13800138000", "123456").getIsSuccess());
	}

	@Test
	public void resetRefusesBadPhoneWrongCodeAndDifferentPasswords() throws Exception {
		GetPwdOneActivity one = openStepOne();
		// Ten digits fail the format check, and a well-formed number without an account is refused
		// next; neither reaches step two.
		assertTrue(stepOne(one, "1380013800") == null);
		assertEquals("您输入的手机号码有误", latestToast());
		assertTrue(stepOne(one, "13900139000") == null);
		assertEquals("该手机号未注册", latestToast());

		GetPwdTwoActivity two = stepOne(one, "13800138000");
		String code = server.lastSmsCode("13800138000");
		// A six-digit code sure to differ from the one sent.
		type(two, R.id.etCode_stepTwo, code.equals("000000") ? "000001" : "000000");
		click(two.findViewById(R.id.rlytSubmit_stepTwo));
		assertEquals("验证码错误", latestToast());

		assertFalse("resend waits for the countdown", two.findViewById(R.id.tvResendSms_stepTwo).isEnabled());
		// Reflection lowers the private countdown so the resend label comes back without waiting
		// the whole period.
		Field left = GetPwdTwoActivity.class.getDeclaredField("leftSeconds");
		left.setAccessible(true);
		left.setInt(two, 1); // skip 99 of the 100 s
		waitText(two, R.id.tvResendSms_stepTwo, "重新获取验证码");
		click(two.findViewById(R.id.tvResendSms_stepTwo));
		assertEquals("请查收短信", latestToast());

		// After a resend, the newest code is the one that must be used.
		GetPwdThreeActivity three = stepTwo(two, server.lastSmsCode("13800138000"));
		type(three, R.id.etPwd_stepThree, "654321");
		click(three.findViewById(R.id.rlytSubmit_stepThree));
		assertEquals("请输入确认密码", latestToast());
		type(three, R.id.etPwdConfirm_stepThree, "654322");
		click(three.findViewById(R.id.rlytSubmit_stepThree));
		assertEquals("您两次输入的密码不一致", latestToast());
		// The old password still logs in ("1") because no reset was saved.
		assertEquals("1", Methods.LoginToServer(app(), "13800138000", "123456").getIsSuccess());
	}

	/**
	 * Without a login the user tab's UserManager key holds the login screen, which has the
	 * forgot-password link.
	 */
	private GetPwdOneActivity openStepOne() {
		notFirstRun();
		startMain();
		click(main.findViewById(R.id.layout_user_center));
		click(((Activity) screen("UserManager")).findViewById(R.id.tv_forgetPwd_login));
		return screen("GetPwdOneActivity");
	}

	private GetPwdTwoActivity stepOne(GetPwdOneActivity one, String phone) {
		type(one, R.id.etPhone_stepOne, phone);
		click(one.findViewById(R.id.rlyt_submit_stepOne));
		return screen("GetPwdTwoActivity");
	}

	private GetPwdThreeActivity stepTwo(GetPwdTwoActivity two, String code) {
		type(two, R.id.etCode_stepTwo, code);
		click(two.findViewById(R.id.rlytSubmit_stepTwo));
		return screen("GetPwdThreeActivity");
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private UserManagerActivity waitScreen(final String key) {
		// Succeeds once some screen is registered under key; the cast to UserManagerActivity
		// assumes the key names one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(key) != null;
			}
		});
		return screen(key);
	}

	private void waitText(final Activity a, final int id, final String want) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
	}
}
