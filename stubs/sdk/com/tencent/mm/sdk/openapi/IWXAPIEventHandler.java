/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
