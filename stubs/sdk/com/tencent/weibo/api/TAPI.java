/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo), written for this project.
 * It does no network: a post is answered at once, as Tencent Weibo answers an authorized one.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

/** The t/add call of Tencent Weibo's API. */
public class TAPI {

	private static long lastPostId = 0;
	private static String lastText;

	private final String oauthVersion;
	private boolean shutDown = false;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/** Posts content; answers (format "json") the new post's id and time and the text. */
	public String add(OAuthV1 oAuth, String format, String content, String clientip)
			throws Exception {
		if (shutDown) {
			throw new IllegalStateException("connection shut down");
		}
		if (!"1.0".equals(oauthVersion) || oAuth == null || oAuth.getOauthToken() == null
				|| oAuth.getOauthTokenSecret() == null) {
			throw new Exception("not authorized");
		}
		if (!"json".equals(format)) {
			throw new Exception("format not supported: " + format);
		}
		if (content == null || content.length() == 0) {
			throw new Exception("content is empty");
		}
		long id;
		synchronized (TAPI.class) {
			id = ++lastPostId;
			lastText = content;
		}
		return "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0,\"data\":{\"id\":\"" + id
				+ "\",\"time\":" + (System.currentTimeMillis() / 1000) + ",\"text\":"
				+ JSONObject.quote(content) + "}}";
	}

	/** The text of the newest post, as the timeline shows it; null before any post. */
	public static synchronized String lastText() {
		return lastText;
	}

	/** Closes the connection; later calls fail. */
	public void shutdownConnection() {
		shutDown = true;
	}
}
