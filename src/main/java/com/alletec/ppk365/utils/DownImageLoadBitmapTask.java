/*
 * Loads an image for an ImageView off the UI thread, from the cache directory when cacheFile
 * allows it and otherwise over HTTP, and can record the image file's path. doInBackground names
 * the cache file by the URL's digest, tries that file first, then downloads, decodes and writes
 * the bytes back. onPostExecute shows the bitmap or the fallback only if the view still carries
 * this task as its tag. The static download, writeFile and imageFileName helpers are also used by
 * DownImageLoadPathTask.
 */
package com.alletec.ppk365.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载 execute(url) 给出的图片并显示在 ImageView 中 (地址经 Methods.serverUrl).
 * cacheFile 为 true 时图片存入缓存目录, 以后直接从文件读取 (无网络时列表仍有图片);
 * prefName/prefKey 不为null时把图片文件的路径记在该 SharedPreferences 中.
 * 地址为空或下载失败时显示 fallback (为null时保持原图).
 */
public class DownImageLoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "DownImageLoadBitmapTask";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private Context context;
	private ImageView imageView;
	private boolean cacheFile;
	private String prefName, prefKey;
	private Drawable fallback;

	public DownImageLoadBitmapTask(Context context, ImageView imageView,
			boolean cacheFile, String prefName, String prefKey,
			Drawable fallback) {
		this.context = context;
		this.imageView = imageView;
		this.cacheFile = cacheFile;
		this.prefName = prefName;
		this.prefKey = prefKey;
		this.fallback = fallback;
		// 列表中的 ImageView 会被复用: 只有最后一个任务的结果显示在它上面
		imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		// A file is chosen when caching or remembering is asked for, since a remembered path needs
		// a file.
		boolean remember = prefName != null && prefKey != null;
		File file = null;
		if (cacheFile || remember) {
			file = new File(context.getCacheDir(), imageFileName(url));
		}
		// A cached file that fails to decode is ignored, and the image is downloaded and written
		// again.
		if (cacheFile && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				if (remember) {
					rememberPath(file);
				}
				return bitmap;
			}
		}
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// The path is remembered only after both decoding and writing succeed. The bytes are
		// written whenever a file was chosen, even with cacheFile false, but only cacheFile makes
		// a later run read them back.
		if (bitmap != null && file != null && writeFile(file, data) && remember) {
			rememberPath(file);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Example: a recycled list row gets task A, then task B. B's constructor replaces the tag,
		// so A's late result is dropped.
		if (imageView.getTag() != this) { // 该视图已显示别的图片
			return;
		}
		if (result != null) {
			imageView.setImageBitmap(result);
		} else if (fallback != null) {
			imageView.setImageDrawable(fallback);
		}
	}

	private void rememberPath(File file) {
		new SharePreferenceUtil(context).setPreferences(prefName, prefKey,
				file.getAbsolutePath());
	}

	/** 下载地址的内容; 失败 (无法连接、非200应答) 时返回null */
	static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Methods.serverUrl(url))
					.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// HttpURLConnection follows redirects only within the same protocol; any other
			// redirect ends with a non-200 code here.
			conn.setInstanceFollowRedirects(true);
			// Only 200 is accepted, so 204 or 206 replies also return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "download " + url + ": " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole body is held in memory before decoding.
			return out.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, "download " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 写入文件 (先写临时文件再改名, 不留下残缺的文件) */
	static boolean writeFile(File file, byte[] data) {
		// The temporary file sits in the same directory as the target, so the final step is a
		// rename within one directory.
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// A failed rename returns false, the same as a write error.
			return tmp.renameTo(file);
		} catch (IOException e) {
			Log.w(TAG, "write " + file + ": " + e);
			tmp.delete();
			return false;
		}
	}

	/** 由地址得到的文件名: img_ + 地址的MD5 */
	static String imageFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder("img_");
			for (byte b : digest) {
				// OR-ing with 0x100 and dropping the first digit always gives two digits: 0x0a
				// becomes "10a", which becomes "0a". The 16 MD5 bytes give 32 hex characters.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback name if MD5 or UTF-8 is unavailable.
			return "img_" + Integer.toHexString(url.hashCode());
		}
	}
}
