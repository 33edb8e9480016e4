package com.alletec.ppk365.model;

public class UserMessage {
	/**
	 * One message of messagesinfo.php: sender, time and text.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String nto = "", dateTime = "", content = "";

	public String getNto() {
		return nto;
	}

	public void setNto(String nto) {
		this.nto = nto;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
