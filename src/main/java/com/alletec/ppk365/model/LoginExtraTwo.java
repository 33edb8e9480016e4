package com.alletec.ppk365.model;

public class LoginExtraTwo {
	/**
	 * Reply of ThirdLoginBind.php: sid of the bound account, and the name and password of the account
	 * made for the identity when none was named.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String isSuccess = "", sid = "", username = "", pwd = "", Info = "";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}
}
