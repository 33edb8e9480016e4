/*
 * Holds six string fields with plain getters and setters, each starting empty, so an unset value
 * reads as "" rather than null.
 */
package com.alletec.ppk365.model;

public class UserCredit {
	/**
	 * CreditID, CreditType and CreditValue are capitalised and set without this., while the
	 * lower-case fields use this. to avoid clashing with their same-named parameters.
	 */
	private String CreditID="",cshangpwydm="" ,dzuihxf="",CreditType="",CreditValue="",cshangjdm="";

	public String getCreditID() {
		return CreditID;
	}

	public void setCreditID(String creditID) {
		CreditID = creditID;
	}

	public String getCshangpwydm() {
		return cshangpwydm;
	}

	public void setCshangpwydm(String cshangpwydm) {
		this.cshangpwydm = cshangpwydm;
	}

	public String getDzuihxf() {
		return dzuihxf;
	}

	public void setDzuihxf(String dzuihxf) {
		this.dzuihxf = dzuihxf;
	}

	public String getCreditType() {
		return CreditType;
	}

	public void setCreditType(String creditType) {
		CreditType = creditType;
	}

	public String getCreditValue() {
		return CreditValue;
	}

	public void setCreditValue(String creditValue) {
		CreditValue = creditValue;
	}

	public String getCshangjdm() {
		return cshangjdm;
	}

	public void setCshangjdm(String cshangjdm) {
		this.cshangjdm = cshangjdm;
	}
}
