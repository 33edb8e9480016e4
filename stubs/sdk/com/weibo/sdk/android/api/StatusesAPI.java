/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI extends WeiboAPI {

	private static long lastStatusId = 0;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts the text; answers the new status: its id, the text and the poster's uid. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		long uid = uidOfToken(listener);
		if (uid < 0) {
			return;
		}
		if (content == null || content.trim().length() == 0) {
			listener.onError(new WeiboException("content is empty"));
			return;
		}
		long id;
		synchronized (StatusesAPI.class) {
			id = ++lastStatusId;
		}
		listener.onComplete("{\"id\":" + id + ",\"text\":" + JSONObject.quote(content)
				+ ",\"user\":{\"id\":" + uid + "}}");
	}
}
