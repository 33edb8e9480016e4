/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network: each call answers its listener at once, on the calling thread, as Weibo
 * answers a valid token.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

abstract class WeiboAPI {

	protected final Oauth2AccessToken accessToken;

	protected WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The uid the token was granted to (Weibo.authorize writes it before the first '.'), or -1
	 * after telling the listener that the token is expired or not one Weibo granted.
	 */
	long uidOfToken(RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onError(new WeiboException("expired_token"));
			return -1;
		}
		String token = accessToken.getToken();
		int dot = token.indexOf('.');
		try {
			if (dot > 0) {
				return Long.parseLong(token.substring(0, dot));
			}
		} catch (NumberFormatException e) {
			// falls through to the error below
		}
		listener.onError(new WeiboException("invalid_access_token"));
		return -1;
	}
}
