/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo), written for this project.
 * It does no network: tokens are derived from what the app gives.
 */
package com.tencent.weibo.oauthv1;

public class OAuthV1Client {

	private static int requests = 0;

	/** Gets a request token for the consumer key and secret; fills it in and returns oAuth. */
	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		if (isEmpty(oAuth.oauthConsumerKey) || isEmpty(oAuth.oauthConsumerSecret)) {
			throw new Exception("oauth_consumer_key and oauth_consumer_secret are required");
		}
		int request;
		synchronized (OAuthV1Client.class) {
			request = ++requests;
		}
		oAuth.oauthToken = hex(oAuth.oauthConsumerKey + ":" + oAuth.oauthCallback + ":" + request);
		oAuth.oauthTokenSecret = hex(oAuth.oauthToken + ":" + oAuth.oauthConsumerSecret);
		oAuth.oauthVerifier = null;
		return oAuth;
	}

	/** Trades the authorized request token and its verifier for an access token; returns oAuth. */
	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		if (isEmpty(oAuth.oauthToken) || isEmpty(oAuth.oauthVerifier)) {
			throw new Exception("the request token is not authorized");
		}
		oAuth.oauthToken = hex(oAuth.oauthToken + ":" + oAuth.oauthVerifier);
		oAuth.oauthTokenSecret = hex(oAuth.oauthToken + ":" + oAuth.oauthConsumerSecret);
		oAuth.oauthVerifier = null;
		return oAuth;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String hex(String s) {
		return String.format("%08x", s.hashCode()) + String.format("%08x", (s + "#").hashCode());
	}
}
