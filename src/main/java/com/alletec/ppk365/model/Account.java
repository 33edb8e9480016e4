package com.alletec.ppk365.model;

public class Account {
	/**
	 * Account kept on the phone (SharePreferencesUser): name and password of the last login, whether
	 * the user is logged in, and the user's sid. Text fields start empty, isLogin false.
	 */
	private String username = "", password = "", userid = "";
	private boolean isLogin = false;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
