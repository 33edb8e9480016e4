package com.alletec.ppk365.model;

public class LoginBean {
	/**
	 * Reply of login.php: isSuccess "1" on success, userId the session id, Info the server's message.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String isSuccess = "", userId = "", Info = "";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}
}
