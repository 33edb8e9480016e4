package com.alletec.ppk365.model;

public class ScanTimes {
	/**
	 * Reply of scanNum.php: num the total number of scans, urlA the main picture's URL (may be empty).
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String isSuccess = "", num = "", urlA = "";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUrlA() {
		return urlA;
	}

	public void setUrlA(String urlA) {
		this.urlA = urlA;
	}
}
