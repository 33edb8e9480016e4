/*
 * Stand-in for the Tencent QQ open API SDK (com.tencent.tauth), written for this project.
 * It does no network and holds no keys: each call acts as QQ does when the user approves.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.http.Callback;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TencentOpenAPI2 {

	/** Lifetime of a granted token in seconds, as the log-in answer states it. */
	private static final String EXPIRES_IN = "7776000";

	/**
	 * The QQ account that logs in at the log-in page, as its openid. null: the one account of
	 * this device, derived from the app id. Tests set another openid to log in as a new identity.
	 */
	public static String signInOpenId = null;

	/** Every token granted, with the openid it was granted to (read by TencentOpenAPI). */
	static final Map<String, String> GRANTED = new HashMap<String, String>();
	private static int grants = 0;

	/**
	 * The user logs in and approves at once: the app gets the "com.tencent.auth.BROWSER"
	 * broadcast with raw, access_token and expires_in, as the SDK's browser page sends it.
	 */
	public static void logIn(Context context, String openId, String scope, String appId,
			String target, String callback, String pf, String display) {
		String openid = signInOpenId != null ? signInOpenId : md5Hex("openid:" + appId);
		String token;
		synchronized (GRANTED) {
			token = md5Hex(appId + ":" + openid + ":" + (++grants));
			GRANTED.put(token, openid);
		}
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.setPackage(context.getPackageName());
		intent.putExtra("raw", "access_token=" + token + "&expires_in=" + EXPIRES_IN);
		intent.putExtra("access_token", token);
		intent.putExtra("expires_in", EXPIRES_IN);
		context.sendBroadcast(intent);
	}

	/** Shares the page (params title, url, comment, summary) to QZone; answers at once. */
	public static void sendStore(Context context, String accessToken, String appId,
			String openId, String target, Bundle params, Callback callback, String display) {
		if (!TencentOpenAPI.isGranted(accessToken, openId, callback)) {
			return;
		}
		String title = params == null ? null : params.getString("title");
		String url = params == null ? null : params.getString("url");
		if (title == null || url == null || !url.matches("https?://.+")) {
			callback.onFail(100000, "title and a web url are required");
			return;
		}
		callback.onSuccess("{\"ret\":0,\"msg\":\"\",\"title\":" + JSONObject.quote(title)
				+ ",\"url\":" + JSONObject.quote(url) + "}");
	}

	static String md5Hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
