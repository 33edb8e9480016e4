/*
 * Holds nine string fields with getters and setters. getCnumber reshapes cnumber on each read, and
 * getIdTouzhu and setIdTouzhu are second names for nid.
 */
package com.alletec.ppk365.model;

public class LotteryTouzhu {
	private String nid = "",
	chuiyuanTel = "",
	cissue = "",
	ncpState = "",
	cnumber = "",
	dgetDate = "",
	ddueDate = "",
	dinsertDate = "",
	ngetState = "" ;

	public String getChuiyuanTel() {
		return chuiyuanTel;
	}

	public void setChuiyuanTel(String chuiyuanTel) {
		this.chuiyuanTel = chuiyuanTel;
	}

	public String getNcpState() {
		return ncpState;
	}

	public void setNcpState(String ncpState) {
		this.ncpState = ncpState;
	}

	public String getDdueDate() {
		return ddueDate;
	}

	public void setDdueDate(String ddueDate) {
		this.ddueDate = ddueDate;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getCissue() {
		return cissue;
	}

	public void setCissue(String cissue) {
		this.cissue = cissue;
	}

	/**
	 * Strips every "-" and, if 13 or fewer characters remain, returns a fixed run of spaces
	 * instead. For example, "01-02-03-04-05-06-07" becomes "01020304050607" (14 characters) and is
	 * returned, while "01-02" becomes "0102" (4 characters) and is replaced by the spaces.
	 */
	public String getCnumber() {
		String newcnumber=cnumber.replace("-", "");
		if(newcnumber.length()<=13){
			newcnumber="              ";
		}
		return newcnumber;
	}

	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}

	public String getDgetDate() {
		return dgetDate;
	}

	public void setDgetDate(String dgetDate) {
		this.dgetDate = dgetDate;
	}

	public String getDinsertDate() {
		return dinsertDate;
	}

	public void setDinsertDate(String dinsertDate) {
		this.dinsertDate = dinsertDate;
	}

	/**
	 * Reads nid, the same field getNid returns.
	 */
	public String getIdTouzhu() {
		return nid;
	}

	/**
	 * Writes nid, so it overwrites whatever setNid stored, and setNid overwrites this in turn.
	 */
	public void setIdTouzhu(String idTouzhu) {
		this.nid = idTouzhu;
	}

	public String getNgetState() {
		return ngetState;
	}

	public void setNgetState(String ngetState) {
		this.ngetState = ngetState;
	}

	
	

}
