/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written for this project.
 * It does no network; it never shows the authorize page, so it raises no dialog error itself.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
