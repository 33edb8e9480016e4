/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
