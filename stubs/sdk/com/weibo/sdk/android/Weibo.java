/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network and holds no keys: authorize acts as Weibo does when the user approves.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	/** Lifetime of a granted token in seconds, as Weibo's answer states it. */
	private static final long EXPIRES_IN = 86400;

	/**
	 * The Weibo account that signs in at the authorize page. 0: the one account of this device,
	 * derived from the app key. Tests set another uid to sign in as a new identity.
	 */
	public static long signInUid = 0;

	private static Weibo instance;
	private static int grants = 0;

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey)
				|| !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}

	/**
	 * The user approves at once: the listener gets access_token and expires_in. The token is
	 * "<uid>.<hash of app key and grant number>", so the API classes read the uid back from it.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		if (appKey == null || appKey.length() == 0 || redirectUrl == null
				|| redirectUrl.length() == 0) {
			listener.onWeiboException(new WeiboException("appkey or redirect_uri missing"));
			return;
		}
		long uid = signInUid != 0 ? signInUid
				: 1000000000L + (appKey.hashCode() & 0x7fffffffL);
		int grant;
		synchronized (Weibo.class) {
			grant = ++grants;
		}
		String token = uid + "." + Integer.toHexString((appKey + ":" + grant).hashCode());
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}
}
