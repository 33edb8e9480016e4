/*
 * Static UI and input helpers: a blank-string check, toasts and one shared progress dialog
 * marshalled onto the main thread by runOnMainThread, a connectivity query, and a date shifter
 * that tries several patterns in order. The dialog field is read and replaced only inside those
 * main-thread runnables. createProgressDialog rebuilds the dialog when its owner activity has
 * changed, and closeProgressDialog drops it.
 */
package com.alletec.ppk365.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 输入校验、提示、进度框和网络状态
 */
public class Validate {
	/** 所有子界面都在 MainActivity 中运行, 进度框只有一个, 显示在 Methods.mainActivity 上 */
	private static ProgressDialog progressDialog = null;

	/** 日期的读取格式, 依次尝试 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd" };

	/** 字符串为null或只有空白时返回true */
	public boolean IsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 显示短提示; 在其他线程调用时转到主线程显示 */
	public static void Toast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(context,
						text == null ? "" : text,
						android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 在 Methods.mainActivity 上显示"请求中"进度框, 已显示时不重复显示 */
	public static void createProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = Methods.mainActivity;
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// Skip only when the dialog is visible on the current activity; one left on an
				// earlier activity falls through and is replaced.
				if (progressDialog != null
						&& progressDialog.getOwnerActivity() == activity
						&& progressDialog.isShowing()) {
					return;
				}
				dismissDialog();
				progressDialog = new ProgressDialog(activity);
				progressDialog.setOwnerActivity(activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("请求中,请稍等...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		});
	}

	/** 关闭进度框; 没有进度框显示时什么也不做 */
	public static void closeProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	private static void dismissDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属窗口已销毁
			}
			// Cleared even when dismiss threw, so the next createProgressDialog builds a fresh
			// dialog instead of keeping one whose window is gone.
			progressDialog = null;
		}
	}

	/**
	 * 当前网络类型: -1 无网络; 否则为 ConnectivityManager 的类型
	 * (ConnectivityManager.TYPE_MOBILE = 0, TYPE_WIFI = 1 ...)
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return -1;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 日期加减天数: 返回 date 之后 days 天的日期 (yyyy-MM-dd); date 无法识别时返回""
	 * 例: dateModify("2013-05-01 10:20:30", 365) 返回 "2014-05-01"
	 */
	public static String dateModify(String date, int days) {
		if (date == null || date.trim().length() == 0) {
			return "";
		}
		for (String pattern : DATE_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects values such as month 13 instead of rolling them over, so the
			// next pattern is tried. "2013/05/01" fails the three dash patterns and the timed
			// slash pattern, then matches yyyy/MM/dd.
			format.setLenient(false);
			try {
				Date d = format.parse(date.trim());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				// Calendar carries across month and year ends and accepts negative days:
				// "2013-03-01" with -1 gives "2013-02-28".
				calendar.add(Calendar.DAY_OF_MONTH, days);
				return new SimpleDateFormat("yyyy-MM-dd").format(calendar
						.getTime());
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return "";
	}

	private static void runOnMainThread(Runnable runnable) {
		// On the main thread the work runs before the call returns; from any other thread it is
		// only queued, so the toast or dialog appears later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
