/*
 * Stand-in for the Tencent QQ open API SDK (com.tencent.tauth), written for this project.
 * It does no network: each call answers its callback at once, on the calling thread.
 */
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	/** Answers the OpenId of the account the token was granted to. */
	public static void openid(String accessToken, Callback callback) {
		String openid;
		synchronized (TencentOpenAPI2.GRANTED) {
			openid = TencentOpenAPI2.GRANTED.get(accessToken);
		}
		if (openid == null) {
			callback.onFail(100016, "access token check failed");
			return;
		}
		callback.onSuccess(new OpenId(openid));
	}

	/** Answers what QQ knows of the user here: the openid the token was granted to. */
	public static void userInfo(String accessToken, String appId, String openId,
			Callback callback) {
		if (isGranted(accessToken, openId, callback)) {
			callback.onSuccess("{\"ret\":0,\"msg\":\"\",\"openid\":\"" + openId + "\"}");
		}
	}

	/** True when the token was granted to openId; otherwise tells the callback and is false. */
	static boolean isGranted(String accessToken, String openId, Callback callback) {
		String granted;
		synchronized (TencentOpenAPI2.GRANTED) {
			granted = TencentOpenAPI2.GRANTED.get(accessToken);
		}
		if (granted == null || !granted.equals(openId)) {
			callback.onFail(100016, "access token check failed");
			return false;
		}
		return true;
	}
}
