/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Hands WeChat the request. The stand-in's WeChat approves it at once and answers a
	 * BaseResp with ERR_OK to the handler that the app handed over through handleIntent.
	 * False when the app is not registered or the request is not valid.
	 */
	boolean sendReq(BaseReq req);

	/**
	 * An activity that implements IWXAPIEventHandler hands itself over with its intent here.
	 * The stand-in keeps the handler: WeChat's answers to sendReq go to it.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
