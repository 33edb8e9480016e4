/*
 * Holds six string fields with plain getters and setters, all starting empty. Three of them are
 * the fields also found in MyPresent, plus Type, ctup and cshangpmc.
 */
package com.alletec.ppk365.model;

public class UserPresent {
	private String Type="",ctup="" ,cshangpmc="",PresentName = "",ConsumedCredit = "",
			ExchangeDate = "";

	/**
	 * getType returns Type, a plain String field rather than a Java class type or enum, so any
	 * text can be stored.
	 */
	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getCtup() {
		return ctup;
	}

	public void setCtup(String ctup) {
		this.ctup = ctup;
	}

	public String getCshangpmc() {
		return cshangpmc;
	}

	public void setCshangpmc(String cshangpmc) {
		this.cshangpmc = cshangpmc;
	}

	public String getPresentName() {
		return PresentName;
	}

	public void setPresentName(String presentName) {
		PresentName = presentName;
	}

	public String getConsumedCredit() {
		return ConsumedCredit;
	}

	public void setConsumedCredit(String consumedCredit) {
		ConsumedCredit = consumedCredit;
	}

	public String getExchangeDate() {
		return ExchangeDate;
	}

	public void setExchangeDate(String exchangeDate) {
		ExchangeDate = exchangeDate;
	}
}
