/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers {"uid":n}, the account the token was granted to. */
	public void getUid(RequestListener listener) {
		long uid = uidOfToken(listener);
		if (uid >= 0) {
			listener.onComplete("{\"uid\":" + uid + "}");
		}
	}
}
