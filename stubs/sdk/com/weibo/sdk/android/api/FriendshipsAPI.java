/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Follows the account uid; answers that account, now followed. */
	public void create(long uid, String screen_name, RequestListener listener) {
		long self = uidOfToken(listener);
		if (self < 0) {
			return;
		}
		if (uid == self) {
			listener.onError(new WeiboException("can not follow yourself"));
			return;
		}
		listener.onComplete("{\"id\":" + uid + ",\"screen_name\":"
				+ JSONObject.quote(screen_name == null ? "" : screen_name)
				+ ",\"following\":true}");
	}
}
