/*
 * Holds three string fields, isSuccess, sid and Info, all starting empty, with plain getters and
 * setters.
 */
package com.alletec.ppk365.model;

public class Register {
	private String isSuccess="",sid="",Info="";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		this.Info = info;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
