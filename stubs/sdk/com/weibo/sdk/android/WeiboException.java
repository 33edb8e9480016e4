/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
