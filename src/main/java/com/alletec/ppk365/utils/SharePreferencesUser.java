/*
 * Reads and writes the login flag, user id, saved credentials and region in one private
 * preferences file, with each setter committing immediately. saveUserInfo writes both credentials
 * and the login flag in one commit, and getAccount gathers everything back into an Account.
 */
package com.alletec.ppk365.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alletec.ppk365.model.Account;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

/**
 * 登录状态与账户信息, 存于 CST_SharePreferName.NAME_USERINFO:
 * ISLOGIN (boolean), USERID (sid), 上次登录的用户名、密码和用户地区
 */
public class SharePreferencesUser {
	private static final String USERNAME = "user_name";
	private static final String PASSWORD = "user_pwd";
	private static final String REGION = "user_region";

	private SharedPreferences sp;

	public SharePreferencesUser(Context context) {
		sp = context.getSharedPreferences(CST_SharePreferName.NAME_USERINFO,
				Context.MODE_PRIVATE);
	}

	public boolean getIsLogin() {
		return sp.getBoolean(CST_SharePreferName.ISLOGIN, false);
	}

	public void setIsLogin(boolean isLogin) {
		sp.edit().putBoolean(CST_SharePreferName.ISLOGIN, isLogin).commit();
	}

	/** 当前用户的sid, 没有时为"" */
	public String getUserID() {
		// A stored null and a missing value both read as "", and setUserID also stores null as "".
		String userId = sp.getString(CST_SharePreferName.USERID, "");
		return userId == null ? "" : userId;
	}

	public void setUserID(String userId) {
		sp.edit().putString(CST_SharePreferName.USERID,
				userId == null ? "" : userId).commit();
	}

	/** 保存用户名和密码, 并记为已登录(下次启动自动登录) */
	public void saveUserInfo(String username, String pwd) {
		// A null name or password is stored as ""; the login flag is set in the same commit, so
		// all three change together.
		sp.edit().putString(USERNAME, username == null ? "" : username)
				.putString(PASSWORD, pwd == null ? "" : pwd)
				.putBoolean(CST_SharePreferName.ISLOGIN, true).commit();
	}

	public Account getAccount() {
		Account account = new Account();
		// Missing values read as "".
		account.setUsername(sp.getString(USERNAME, ""));
		account.setPassword(sp.getString(PASSWORD, ""));
		account.setIsLogin(getIsLogin());
		account.setUserid(getUserID());
		return account;
	}

	public void setUserRegion(String region) {
		sp.edit().putString(REGION, region == null ? "" : region).commit();
	}
}
