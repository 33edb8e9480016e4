/*
 * Stand-in for the Tencent QQ open API SDK (com.tencent.tauth), written for this project.
 * It does no network.
 */
package com.tencent.tauth.bean;

public class OpenId {

	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
