package com.alletec.ppk365.model;

public class LoginExtraOne {
	/**
	 * Reply of ThirdLogin.php: isBind "1" when the QQ/Weibo identity is bound to an account, whose
	 * session id is sid.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String isSuccess = "", isBind = "", sid = "", Info = "";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}
}
