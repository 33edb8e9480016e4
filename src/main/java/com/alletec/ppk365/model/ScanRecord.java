package com.alletec.ppk365.model;

import java.io.Serializable;

public class ScanRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One saved scan: title, the scanned text, the time, the path of the saved picture and
	 * isOneDFormat ("1" for a one-dimensional barcode, else "0"). Serializable so a list can be cached.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String title = "", txt = "", date = "", img = "", isOneDFormat = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsOneDFormat() {
		return isOneDFormat;
	}

	public void setIsOneDFormat(String isOneDFormat) {
		this.isOneDFormat = isOneDFormat;
	}
}
