/*
 * Holds four string fields and an int isRead for one record, with plain getters and setters.
 */
package com.alletec.ppk365.model;

public class UserComplain {
	private String ComplaintID = "", ConplaintTitle = "",
			ConplaintContent = "", Reply = "";
	/**
	 * isRead is the only int field here and defaults to 0. The class puts no range on it, so any
	 * int can be stored.
	 */
	private int isRead = 0;

	public String getComplaintID() {
		return ComplaintID;
	}

	public void setComplaintID(String complaintID) {
		ComplaintID = complaintID;
	}

	public String getConplaintTitle() {
		return ConplaintTitle;
	}

	public void setConplaintTitle(String conplaintTitle) {
		ConplaintTitle = conplaintTitle;
	}

	public String getConplaintContent() {
		return ConplaintContent;
	}

	public void setConplaintContent(String conplaintContent) {
		ConplaintContent = conplaintContent;
	}

	public String getReply() {
		return Reply;
	}

	public void setReply(String reply) {
		Reply = reply;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
