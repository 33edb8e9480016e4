/*
 * Holds four string fields. Two of the getters reshape the value on each read, while the stored
 * value stays as it was set.
 */
package com.alletec.ppk365.model;

public class LotteryPrize {
	private String chuiyuantel = "",cissue = "",ncpstate = "",dgetDate = "";

	public String getChuiyuantel() {
		return chuiyuantel;
	}

	public void setChuiyuantel(String chuiyuantel) {
		this.chuiyuantel = chuiyuantel;
	}

	public String getCissue() {
		return cissue;
	}

	public void setCissue(String cissue) {
		this.cissue = cissue;
	}

	/**
	 * Prefixes the fullwidth sign ￥ on every read, so an empty value returns just "￥".
	 */
	public String getNcpstate() {
		return "￥"+ncpstate;
	}

	public void setNcpstate(String ncpstate) {
		this.ncpstate = ncpstate;
	}

	/**
	 * Keeps only the text before the first space, so "abc def" gives "abc"; if there is no space,
	 * the whole value is returned.
	 */
	public String getDgetDate() {
		int space = dgetDate.indexOf(" ");
		if (space < 0) {
			return dgetDate;
		}
		return (dgetDate.substring(0, space));
	}

	public void setDgetDate(String dgetDate) {
		this.dgetDate = dgetDate;
	}


}
