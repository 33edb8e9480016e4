/*
 * Holds three string fields, PresentName, ConsumedCredit and ExchangeDate, with plain getters and
 * setters. It has the same layout as MyPresent in this package.
 */
package com.alletec.ppk365.model;

public class UserCreditInfo {
	private String PresentName = "",ConsumedCredit = "",
			ExchangeDate = "";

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
