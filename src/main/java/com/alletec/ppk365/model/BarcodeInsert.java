/*
 * Holds three string fields with getters and setters. The class extends Android's Activity, so it
 * inherits that type but adds no lifecycle code of its own.
 */
package com.alletec.ppk365.model;

import android.app.Activity;

public class BarcodeInsert extends Activity{
	/**
	 * nisSuccess starts as "0", while the other two fields start empty.
	 */
	private String nisSuccess="0",nid="",cinfo="";

	public String getNisSuccess() {
		return nisSuccess;
	}

	public void setNisSuccess(String nisSuccess) {
		this.nisSuccess = nisSuccess;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getCinfo() {
		return cinfo;
	}

	public void setCinfo(String cinfo) {
		this.cinfo = cinfo;
	}
	
	
}
