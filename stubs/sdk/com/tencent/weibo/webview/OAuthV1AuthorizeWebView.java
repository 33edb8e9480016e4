/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo), written for this project.
 * It does no network and shows no page: the user approves at once.
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;

/**
 * Takes the OAuthV1 with its request token from the "oauth" extra, authorizes it (sets the
 * verifier) and finishes with result code 1 and the OAuthV1 in the "oauth" extra.
 */
public class OAuthV1AuthorizeWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 oAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		if (oAuth == null || oAuth.getOauthToken() == null) {
			setResult(RESULT_CANCELED);
		} else {
			oAuth.setOauthVerifier(String.format("%06d",
					(oAuth.getOauthToken().hashCode() & 0x7fffffff) % 1000000));
			Intent data = new Intent();
			data.putExtra("oauth", oAuth);
			setResult(1, data);
		}
		finish();
	}
}
