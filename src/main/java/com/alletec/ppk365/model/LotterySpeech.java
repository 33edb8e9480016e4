/*
 * Holds two string fields, cspeech and dinsertdate, both starting empty, with plain getters and
 * setters.
 */
package com.alletec.ppk365.model;

public class LotterySpeech {
	private String cspeech = "",dinsertdate = "";

	public String getCspeech() {
		return cspeech;
	}

	public void setCspeech(String cspeech) {
		this.cspeech = cspeech;
	}

	public String getDinsertdate() {
		return dinsertdate;
	}

	public void setDinsertdate(String dinsertdate) {
		this.dinsertdate = dinsertdate;
	}

	
}
