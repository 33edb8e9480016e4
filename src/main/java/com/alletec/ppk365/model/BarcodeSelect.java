/*
 * Holds nine string fields with a getter and a setter each. All start as empty strings, so a read
 * before any set gives "" instead of null. Nothing is parsed or checked, so nprice and nrecord
 * stay as text.
 */
package com.alletec.ppk365.model;

public class BarcodeSelect {
	private String	nisSuccess="",nrecord="",cgoodname="",	cfactory="",nprice="",cother="",curl="",cinfo="",cpic="";

	public String getNisSuccess() {
		return nisSuccess;
	}

	public void setNisSuccess(String nisSuccess) {
		this.nisSuccess = nisSuccess;
	}

	public String getNrecord() {
		return nrecord;
	}

	public void setNrecord(String nrecord) {
		this.nrecord = nrecord;
	}

	public String getCgoodname() {
		return cgoodname;
	}

	public void setCgoodname(String cgoodname) {
		this.cgoodname = cgoodname;
	}

	public String getNprice() {
		return nprice;
	}

	public void setNprice(String nprice) {
		this.nprice = nprice;
	}

	public String getCother() {
		return cother;
	}

	public void setCother(String cother) {
		this.cother = cother;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getCinfo() {
		return cinfo;
	}

	public void setCinfo(String cinfo) {
		this.cinfo = cinfo;
	}

	/**
	 * cfactory is declared second among the fields, but its accessors come late in the class;
	 * their position has no effect on behavior.
	 */
	public String getCfactory() {
		return cfactory;
	}

	public void setCfactory(String cfactory) {
		this.cfactory = cfactory;
	}

	public String getCpic() {
		return cpic;
	}

	public void setCpic(String cpic) {
		this.cpic = cpic;
	}

	


}
