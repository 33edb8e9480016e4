/*
 * Holds three string fields, PresentName, ConsumedCredit and ExchangeDate, each starting empty,
 * with plain getters and setters. ConsumedCredit and ExchangeDate stay text, not numbers or dates.
 */
package com.alletec.ppk365.model;

public class MyPresent {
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
