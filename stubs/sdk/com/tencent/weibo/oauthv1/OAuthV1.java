/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/** The OAuth 1.0 state of one authorization; travels in an Intent extra, so Serializable. */
public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	final String oauthCallback;
	String oauthConsumerKey;
	String oauthConsumerSecret;
	String oauthToken;
	String oauthTokenSecret;
	String oauthVerifier;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}
}
