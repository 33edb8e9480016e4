/*
 * Runs on the decode thread's Looper. Each decode message carries one NV21 frame, with width and
 * height in arg1 and arg2. zxing's MultiFormatReader tries the luminance plane first as captured
 * and then rotated, and exactly one success or failure message goes back to CaptureActivityHandler
 * per frame. A quit message stops the Looper, which ends DecodeThread.run.
 */
package com.alletec.ppk365.Scan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.alletec.ppk365.R;

import java.util.Hashtable;

/**
 * 在解码线程上解码一帧 NV21 预览数据（整帧的亮度平面）。
 * 结果以 decode_succeeded（obj 为 Result）或 decode_failed 发回主线程的 CaptureActivityHandler。
 */
final class DecodeHandler extends Handler {

	private final CaptureActivityHandler resultHandler;
	private final MultiFormatReader multiFormatReader;
	private final DecodeThread.FramePointCallback pointCallback;

	DecodeHandler(CaptureActivityHandler resultHandler,
			Hashtable<DecodeHintType, Object> hints,
			DecodeThread.FramePointCallback pointCallback) {
		this.resultHandler = resultHandler;
		this.pointCallback = pointCallback;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * 先按摄像头的方向解码；找不到时把画面旋转 90 度再试一次（竖屏时横放的一维码在帧里是竖的）。
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// NV21 begins with width*height luma bytes, so a 640x480 frame needs at least 307200
		// bytes. A short buffer or a non-positive size skips decoding and reports a failure.
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			rawResult = decodeLuminance(data, width, height);
			if (rawResult == null) {
				// The rotated plane has width and height swapped, so they are passed in the
				// opposite order.
				rawResult = decodeLuminance(rotate(data, width, height), height, width);
			}
		}
		Message message;
		if (rawResult != null) {
			message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
		} else {
			message = Message.obtain(resultHandler, R.id.decode_failed);
		}
		message.sendToTarget();
	}

	private Result decodeLuminance(byte[] yData, int width, int height) {
		// The point callback gets the size of the current attempt, so points from the rotated pass
		// are scaled with the swapped size.
		pointCallback.setFrameSize(width, height);
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yData,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			return null;
		} finally {
			// The reader is reset after every attempt, whether it succeeded or not, before the
			// next frame or the rotated retry.
			multiFormatReader.reset();
		}
	}

	/**
	 * 亮度平面顺时针旋转 90 度：宽高互换。
	 */
	private static byte[] rotate(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source row y becomes column height-1-y and source column x becomes row x. With
				// width 3 and height 2, pixel (0,0) moves to index 1 and pixel (2,1) moves to
				// index 4.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return rotated;
	}
}
