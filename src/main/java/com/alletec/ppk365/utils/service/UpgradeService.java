/*
 * Downloads the APK on one background thread per service instance, with the thread, the latest url
 * and start id, and pausedUrl guarded by LOCK. onStartCommand records each request and starts
 * DownloadThread only when none runs. The thread calls download until a pass ends with no resume
 * or url change pending, then clears worker and stops the service. download streams to disk,
 * resuming with a Range request when pausedUrl matches, and checks Methods.openDownload after
 * every buffer so that clearing it stops the transfer.
 */
package com.alletec.ppk365.utils.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.alletec.ppk365.R;
import com.alletec.ppk365.setting.UpdateAppActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.cst.CST;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK的服务. 启动 intent 带 CST.URL (APK地址) 和 CST.UPDATE_INFO (更新说明, 可为null).
 * 在线程中把地址 (经 Methods.serverUrl) 的内容下载到 Methods.apkDownFile,
 * Methods.downloadCount 随下载从0走到100 (文件写完时才为100);
 * Methods.openDownload 变为false时暂停, 下次以同一地址启动时从已下载的位置继续.
 * 通知栏 (upgrade_notification) 显示进度, 点击打开 UpdateAppActivity. 结束后 stopSelf.
 */
public class UpgradeService extends Service {
	private static final String TAG = "UpgradeService";
	private static final String CHANNEL_ID = "ppk365_upgrade";
	private static final int NOTIFY_ID = R.layout.upgrade_notification;
	private static final int TIMEOUT = 15000;

	private static final Object LOCK = new Object();
	/** 暂停时未下载完的地址, 以同一地址继续下载时接着下载 */
	private static String pausedUrl = null;

	/**
	 * Non-null exactly while a DownloadThread owns the download; read and written only under LOCK,
	 * so starting and finishing never overlap.
	 */
	private Thread worker = null;
	/** 下载线程将要下载的地址和说明 (线程运行中再次启动服务时更新) */
	private String url;
	private String updateInfo;
	/** 最近一次启动的序号, 下载线程结束时只以它停止服务 */
	private int lastStartId;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, getString(R.string.title_upgrade_apk),
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String newUrl = intent == null ? null : intent.getStringExtra(CST.URL);
		synchronized (LOCK) {
			lastStartId = startId;
			// A start without a url stops the service only if no thread runs; stopSelf(startId)
			// does nothing if a later start has arrived, so a quick follow-up request is not lost.
			if (newUrl == null || newUrl.length() == 0) {
				if (worker == null) {
					stopSelf(startId);
				}
				return START_NOT_STICKY;
			}
			url = newUrl;
			updateInfo = intent.getStringExtra(CST.UPDATE_INFO);
			Methods.httpUrl = newUrl;
			// Setting this again is what resumes: a thread that just paused rechecks it under LOCK
			// and runs another pass for the same url.
			Methods.openDownload = true;
			if (worker == null) {
				// 下载界面在 onCreate 中读取文件名, 所以文件在线程开始前确定
				Methods.apkDownFile = apkFile(newUrl);
				worker = new Thread(new DownloadThread(), "UpgradeService");
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// 服务被停止时让下载线程结束
		synchronized (LOCK) {
			if (worker != null) {
				// Only a signal: the thread notices after its current read returns, ends the pass
				// as paused and records pausedUrl, so a later start with the same url continues.
				Methods.openDownload = false;
			}
		}
		super.onDestroy();
	}

	/** 下载文件: 外部缓存目录 (安装程序可读), 没有时用内部缓存目录; 文件名取自地址 */
	private File apkFile(String apkUrl) {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		String name = apkUrl;
		// Example: a url ending in /files/new.apk?v=3 gives new.apk; one whose last segment lacks
		// .apk falls back to ppk365.apk.
		int end = name.indexOf('?');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (!name.endsWith(".apk")) {
			name = "ppk365.apk";
		}
		return new File(dir, name);
	}

	class DownloadThread implements Runnable {
		@Override
		public void run() {
			int stopId;
			while (true) {
				String downUrl;
				File file;
				synchronized (LOCK) {
					downUrl = url;
					file = Methods.apkDownFile = apkFile(downUrl);
				}
				int result = download(downUrl, file);
				synchronized (LOCK) {
					// 暂停后又启动了服务 (继续下载), 或下载中换了地址: 接着下载
					if (Methods.openDownload
							&& (result == PAUSED || !downUrl.equals(url))) {
						continue;
					}
					// worker is cleared and lastStartId read in one locked block. A start arriving
					// later sees no worker and launches a new thread, and stopSelf(stopId) then
					// stays ignored because its id is older.
					worker = null;
					stopId = lastStartId;
				}
				break;
			}
			stopSelf(stopId);
		}
	}

	private static final int DONE = 0, PAUSED = 1, FAILED = 2;

	/** 下载 apkUrl 到 file; 返回 DONE, PAUSED (openDownload 变为false) 或 FAILED */
	private int download(String apkUrl, File file) {
		long done = 0;
		boolean keepPartial = false; // 传输中断时保留已下载的部分
		synchronized (LOCK) {
			// Resume only when the last attempt for this same url left data on disk; otherwise any
			// old file is deleted and the download starts at byte 0.
			if (apkUrl.equals(pausedUrl) && file.exists()) {
				done = file.length();
			} else {
				file.delete();
			}
			pausedUrl = null;
		}
		Methods.downloadCount = 0;
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(Methods.serverUrl(apkUrl))
					.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			long length = conn.getContentLength(); // 未知时为-1
			long total;
			if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
				// For 206 the length covers only the remaining bytes: 300000 on disk plus 700000
				// sent gives a total of 1000000.
				total = length < 0 ? -1 : done + length;
				out = new FileOutputStream(file, true);
			} else if (code == HttpURLConnection.HTTP_OK) {
				done = 0; // 服务器不支持断点续传: 重新下载
				total = length;
				out = new FileOutputStream(file, false);
			} else {
				// keepPartial is still false here, so pausedUrl stays null and the next attempt
				// starts over.
				file.delete();
				throw new IOException("HTTP " + code);
			}
			keepPartial = true;
			Methods.downloadCount = percent(done, total);
			notifyProgress(Methods.downloadCount);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			int shown = -1;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				int p = percent(done, total);
				Methods.downloadCount = p;
				if (p != shown) {
					shown = p;
					notifyProgress(p);
				}
				// Checked after writing each buffer, so no bytes already read are lost on pause.
				if (!Methods.openDownload) { // 取消下载
					in.close();
					out.close();
					synchronized (LOCK) {
						pausedUrl = apkUrl;
					}
					notificationManager.cancel(NOTIFY_ID);
					Log.i(TAG, "download paused at " + done + " bytes");
					return PAUSED;
				}
			}
			in.close();
			out.close();
			out = null;
			if (total > 0 && done != total) {
				throw new IOException("incomplete: " + done + "/" + total);
			}
			Methods.downloadCount = 100;
			notifyText(file.getName() + "已下载完成，点击安装", 100);
			Log.i(TAG, "downloaded " + file + " (" + done + " bytes)");
			return DONE;
		} catch (IOException e) {
			Log.w(TAG, "download " + apkUrl + ": " + e);
			if (keepPartial) {
				synchronized (LOCK) {
					pausedUrl = apkUrl; // 再次下载时接着已下载的部分
				}
			}
			// Clearing this keeps DownloadThread from running another pass after the failure.
			Methods.openDownload = false;
			notifyText(file.getName() + "下载失败", Methods.downloadCount);
			return FAILED;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载中的进度 0~99; 100 只在文件写完后设置 */
	private static int percent(long done, long total) {
		// Example: 500000 of 1000000 gives 50, and even done equal to total gives 99, because 100
		// is set only after the file is closed; an unknown total reports 0 throughout.
		if (total <= 0) {
			return 0;
		}
		return (int) Math.min(99, done * 100 / total);
	}

	private void notifyProgress(int progress) {
		notifyText(Methods.apkDownFile.getName() + "下载进度：" + progress + "%",
				progress);
	}

	@SuppressWarnings("deprecation")
	private void notifyText(String text, int progress) {
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.upgrade_notification);
		views.setTextViewText(R.id.tv_upgrade_notification, text);
		views.setProgressBar(R.id.pb_upgrade_notification, 100, progress, false);

		Intent intent = new Intent(this, UpdateAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(CST.UPDATE_INFO, updateInfo);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, flags);

		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(
				this, CHANNEL_ID) : new Notification.Builder(this);
		// Ongoing below 100 so the progress entry cannot be swiped away; at 100 it becomes
		// dismissible and cancels itself when tapped.
		builder.setSmallIcon(R.drawable.icon).setContent(views)
				.setContentIntent(pending).setTicker(text)
				.setOnlyAlertOnce(true).setOngoing(progress < 100)
				.setAutoCancel(progress >= 100);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
