/*
 * Stand-in for the Tencent QQ open API SDK (com.tencent.tauth), written for this project.
 * It does no network.
 */
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel(int nNoCode);
}
