/*
 * Holds one user's profile and counters as strings, each with a plain getter and setter and no
 * checks or conversion. The cached copy is a serialized instance, so changes to the fields affect
 * what an old cached string restores to.
 */
package com.alletec.ppk365.model;

import java.io.Serializable;

public class UserCenter implements Serializable {
	/**
	 * An explicit UID keeps old cached strings readable after compatible changes. A field that is
	 * missing from an old stream gets null, not its initializer value, because Java
	 * deserialization does not run field initializers.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Reply of newpersonal.php, cached as a serialized string in NAME_USERMAIN. Integral, Gift,
	 * Complaint and MessageCenter are counts that the user center parses as numbers: they start as "0";
	 * every other field starts as "". Image is the head picture's URL, ctouxbj the header background's.
	 */
	private String isSuccess = "", cid = "", UserName = "", Sex = "", Province = "", City = "", District = "",
			Integral = "0", Gift = "0", Complaint = "0", Address = "",
			MessageCenter = "0", Image = "", ctouxbj = "";

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDistrict() {
		return District;
	}

	public void setDistrict(String district) {
		District = district;
	}

	public String getIntegral() {
		return Integral;
	}

	/**
	 * Any string is stored as given. Callers that parse this as a number get whatever value was
	 * set, including null or non-numeric text.
	 */
	public void setIntegral(String integral) {
		Integral = integral;
	}

	public String getGift() {
		return Gift;
	}

	public void setGift(String gift) {
		Gift = gift;
	}

	public String getComplaint() {
		return Complaint;
	}

	public void setComplaint(String complaint) {
		Complaint = complaint;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getMessageCenter() {
		return MessageCenter;
	}

	public void setMessageCenter(String messageCenter) {
		MessageCenter = messageCenter;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getCtouxbj() {
		return ctouxbj;
	}

	public void setCtouxbj(String ctouxbj) {
		this.ctouxbj = ctouxbj;
	}
}
