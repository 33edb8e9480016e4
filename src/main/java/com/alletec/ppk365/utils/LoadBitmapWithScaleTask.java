/*
 * Decodes a local image file on a background thread in two passes: the first reads only the
 * bounds, and the second decodes pixels at the chosen sample size.
 */
package com.alletec.ppk365.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * 在后台读取 execute(path) 给出的本地图片文件, 按 width x height 缩小采样
 * (inSampleSize) 后显示; 文件不存在或无法解码时显示 fallback.
 */
public class LoadBitmapWithScaleTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private int width, height;
	private Drawable fallback;

	public LoadBitmapWithScaleTask(ImageView imageView, int width, int height,
			Drawable fallback) {
		this.imageView = imageView;
		this.width = width;
		this.height = height;
		this.fallback = fallback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String path = params.length > 0 ? params[0] : null;
		if (path == null || path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 取不小于目标尺寸的最大2的幂
		int sample = 1;
		// Example: a 4000x3000 file with a 500x500 target. Sample 2 passes (2000 by 1500) and
		// sample 4 passes (1000 by 750), but sample 8 gives 375 < 500 in height, so the result is
		// 1000x750. A width or height of 0 or less keeps sample 1.
		while (width > 0 && height > 0
				&& options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is false again and pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		} else if (fallback != null) {
			imageView.setImageDrawable(fallback);
		}
	}
}
