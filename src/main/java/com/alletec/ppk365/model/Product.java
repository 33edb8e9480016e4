/*
 * Holds five string fields with plain getters and setters, each starting as an empty string, so no
 * read gives null before a set.
 */
package com.alletec.ppk365.model;

public class Product {
	private String Title="",clogo="",cicon="",cshangpwydm="",cabout="";

	public String getTitle() {
		return Title;
	}

	/**
	 * Title is capitalised, so the setter assigns it directly; the lower-case parameter title does
	 * not shadow it.
	 */
	public void setTitle(String title) {
		Title = title;
	}

	public String getClogo() {
		return clogo;
	}

	public void setClogo(String clogo) {
		this.clogo = clogo;
	}

	public String getCicon() {
		return cicon;
	}

	public void setCicon(String cicon) {
		this.cicon = cicon;
	}

	public String getCshangpwydm() {
		return cshangpwydm;
	}

	public void setCshangpwydm(String cshangpwydm) {
		this.cshangpwydm = cshangpwydm;
	}

	public String getCabout() {
		return cabout;
	}

	public void setCabout(String cabout) {
		this.cabout = cabout;
	}

	


}
