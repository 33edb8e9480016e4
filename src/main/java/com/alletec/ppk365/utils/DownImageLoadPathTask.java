/*
 * Downloads an image into the app's files directory, records its path in the given preferences,
 * and shows it, falling back to the previously recorded file. It reuses the static helpers of
 * DownImageLoadBitmapTask. doInBackground decodes only to check that the bytes are an image, and
 * onPostExecute decodes again from the chosen path.
 */
package com.alletec.ppk365.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * 下载 execute(url) 给出的图片存为文件并显示在 ImageView 中, 文件路径记在
 * SharedPreferences (prefName, prefKey) 中. 下载失败时显示上次记下的文件;
 * 地址为空或没有可显示的文件时 ImageView 保持不变.
 */
public class DownImageLoadPathTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ImageView imageView;
	private String prefName, prefKey;

	public DownImageLoadPathTask(Context context, ImageView imageView,
			String prefName, String prefKey) {
		this.context = context;
		this.imageView = imageView;
		this.prefName = prefName;
		this.prefKey = prefKey;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		SharePreferenceUtil spUtil = new SharePreferenceUtil(context);
		SharedPreferences sp = spUtil.getPreferences(prefName);
		String oldPath = sp.getString(prefKey, null);

		byte[] data = DownImageLoadBitmapTask.download(url);
		if (data != null
				&& BitmapFactory.decodeByteArray(data, 0, data.length) != null) {
			File file = new File(context.getFilesDir(),
					DownImageLoadBitmapTask.imageFileName(url));
			if (DownImageLoadBitmapTask.writeFile(file, data)) {
				String path = file.getAbsolutePath();
				// The old file is deleted only after the new one is written and only when the path
				// differs. The same URL gives the same name, so that file is overwritten instead.
				if (oldPath != null && !oldPath.equals(path)) {
					new File(oldPath).delete(); // 旧图片不再使用
				}
				spUtil.setPreferences(prefName, prefKey, path);
				return path;
			}
		}
		// 下载失败: 使用上次保存的图片
		if (oldPath != null && new File(oldPath).exists()) {
			return oldPath;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String path) {
		if (path == null) {
			return;
		}
		// This decode runs on the UI thread; a file that no longer decodes leaves the view
		// unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
