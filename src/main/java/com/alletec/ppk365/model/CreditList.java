/*
 * Holds four string fields with plain getters and setters, each starting as an empty string.
 */
package com.alletec.ppk365.model;

public class CreditList {
	private String productCode = "",CreditType = "",CreditValue = "",dzuihxf = "";

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getCreditType() {
		return CreditType;
	}

	/**
	 * CreditType and CreditValue are capitalised fields, so their setters assign without this.,
	 * because the parameter names differ.
	 */
	public void setCreditType(String creditType) {
		CreditType = creditType;
	}

	public String getCreditValue() {
		return CreditValue;
	}

	public void setCreditValue(String creditValue) {
		CreditValue = creditValue;
	}

	public String getDzuihxf() {
		return dzuihxf;
	}

	public void setDzuihxf(String dzuihxf) {
		this.dzuihxf = dzuihxf;
	}
}
