/*
 * Keeps at most one pending finish task on a main-thread Handler. Because the task is removed
 * before it is posted again, repeated onActivity() calls push the deadline back instead of queuing
 * several tasks.
 */
package com.alletec.ppk365.Scan.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描界面 5 分钟没有扫到任何东西时关闭它，免得摄像头一直开着耗电。
 * 计时在主线程的 Handler 上进行；onActivity() 重新计时，shutdown() 取消计时。
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 gives 300000 milliseconds.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			// An activity that is already finishing is left alone.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
