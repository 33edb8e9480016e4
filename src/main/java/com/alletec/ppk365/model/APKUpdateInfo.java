/*
 * Holds three string fields, all starting as empty strings rather than null, with plain getters
 * and setters. setCbeiz stores its update argument into cbeiz.
 */
package com.alletec.ppk365.model;

public class APKUpdateInfo {
	private String isSuccess="",cbeiz="",Info="";

	public String getCbeiz() {
		return cbeiz;
	}

	public void setCbeiz(String update) {
		this.cbeiz = update;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		this.Info = info;
	}
}
