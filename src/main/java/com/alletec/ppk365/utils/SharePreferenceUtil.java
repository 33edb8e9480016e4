/*
 * Thin wrapper that opens private shared-preference files by name for the Context it was given.
 */
package com.alletec.ppk365.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写 SharedPreferences 的简单封装, 文件名与键名见 CST_SharePreferName
 */
public class SharePreferenceUtil {
	private Context context;

	public SharePreferenceUtil(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreferences(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Each setter opens its own editor and commit()s synchronously, so the value is saved before
	 * return and the calling thread waits.
	 */
	public void setPreferences(String name, String key, String value) {
		getPreferences(name).edit().putString(key, value).commit();
	}

	public void setPreferences(String name, String key, int value) {
		getPreferences(name).edit().putInt(key, value).commit();
	}

	public void setPreferences(String name, String key, boolean value) {
		getPreferences(name).edit().putBoolean(key, value).commit();
	}
}
