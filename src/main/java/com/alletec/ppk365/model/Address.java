/*
 * Holds ten string fields for one record, all starting as empty strings, with a getter and a
 * setter for each. Access is plain: nothing is validated, trimmed or formatted here.
 */
package com.alletec.ppk365.model;

public class Address {
	/**
	 * Values such as nzipcode, nmobile and ndefault are also kept as text, so their characters are
	 * stored exactly as given and nothing is parsed.
	 */
	private String nid="" ,cconsignee="" ,cprivince="" ,ccity="" ,cdistrict="" ,caddress="" ,nzipcode="" ,nmobile="" ,tel="" ,ndefault="";

	public String getNid() {
		return nid;
	}

	/**
	 * This setter is named setNuid rather than setNid, but it writes nid, the same field getNid
	 * reads, so callers must use this name to set it.
	 */
	public void setNuid(String nid) {
		this.nid = nid;
	}

	public String getCconsignee() {
		return cconsignee;
	}

	public void setCconsignee(String cconsignee) {
		this.cconsignee = cconsignee;
	}

	public String getCprivince() {
		return cprivince;
	}

	public void setCprivince(String cprivince) {
		this.cprivince = cprivince;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCdistrict() {
		return cdistrict;
	}

	public void setCdistrict(String cdistrict) {
		this.cdistrict = cdistrict;
	}

	public String getCaddress() {
		return caddress;
	}

	public void setCaddress(String caddress) {
		this.caddress = caddress;
	}

	public String getNzipcode() {
		return nzipcode;
	}

	public void setNzipcode(String nzipcode) {
		this.nzipcode = nzipcode;
	}

	public String getNmobile() {
		return nmobile;
	}

	public void setNmobile(String nmobile) {
		this.nmobile = nmobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNdefault() {
		return ndefault;
	}

	public void setNdefault(String ndefault) {
		this.ndefault = ndefault;
	}



}
