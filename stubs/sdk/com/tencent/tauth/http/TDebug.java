/*
 * Stand-in for the Tencent QQ open API SDK (com.tencent.tauth), written for this project.
 * It does no network.
 */
package com.tencent.tauth.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class TDebug {

	/** Shows the message to the user and logs it. Call on the UI thread. */
	public static void msg(String msg, Context context) {
		Log.i("TDebug", msg);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
