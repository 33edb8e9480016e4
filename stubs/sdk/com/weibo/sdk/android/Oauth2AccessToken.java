/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime = 0;

	/** expiresIn: seconds from now, as authorize hands it over. */
	public Oauth2AccessToken(String token, String expiresIn) {
		if (token != null) {
			this.token = token;
		}
		if (expiresIn != null) {
			try {
				long seconds = Long.parseLong(expiresIn.trim());
				if (seconds > 0) {
					expiresTime = System.currentTimeMillis() + seconds * 1000;
				}
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	public boolean isSessionValid() {
		return token.length() > 0 && expiresTime != 0
				&& System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}
}
