/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** The app's name for the request; the answer carries it back. */
	public String transaction;

	/** True when the request holds what WeChat needs. */
	public abstract boolean checkArgs();
}
