package com.alletec.ppk365.model;

public class NormalResult {
	/**
	 * Status reply of the update calls: isSuccess is "1" on success, Info the server's message.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String isSuccess = "", Info = "";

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
		Info = info;
	}
}
