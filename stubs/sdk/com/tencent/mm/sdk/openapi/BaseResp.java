/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
