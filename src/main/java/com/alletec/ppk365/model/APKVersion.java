/*
 * Holds seven string fields, each starting as an empty string, so a getter returns "" rather than
 * null until its setter runs. Each accessor is a plain read or write with no checks or conversion.
 */
package com.alletec.ppk365.model;

public class APKVersion {
	/**
	 * Every field is a String, so values that look numeric or date-like go in and come out as
	 * text; callers parse them if they need to.
	 */
	private String isSuccess="",nxuh="",nbanbh="",dfabsj="",cphpurl="",cruanjmc="",Info="";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getNxuh() {
		return nxuh;
	}

	public void setNxuh(String nxuh) {
		this.nxuh = nxuh;
	}

	public String getNbanbh() {
		return nbanbh;
	}

	public void setNbanbh(String nbanbh) {
		this.nbanbh = nbanbh;
	}

	public String getDfabsj() {
		return dfabsj;
	}

	public void setDfabsj(String dfabsj) {
		this.dfabsj = dfabsj;
	}
	
	public String getCruanjmc() {
		return cruanjmc;
	}

	public void setCruanjmc(String cruanjmc) {
		this.cruanjmc = cruanjmc;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		this.Info = info;
	}

	public String getCphpurl() {
		return cphpurl;
	}

	public void setCphpurl(String cphpurl) {
		this.cphpurl = cphpurl;
	}


}
