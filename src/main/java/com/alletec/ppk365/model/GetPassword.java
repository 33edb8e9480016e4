package com.alletec.ppk365.model;

public class GetPassword {
	/**
	 * Reply of the password-reset calls: status "1" on success, msg the server's message, sid
	 * the session id after renew_pwd.php.
	 * Fields start as empty strings, so getters return "" until a setter stores a value.
	 */
	private String status = "", msg = "", sid = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
