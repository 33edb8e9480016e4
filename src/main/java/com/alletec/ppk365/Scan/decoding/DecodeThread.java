/*
 * Builds the zxing decode hints and owns the background thread whose Looper hosts DecodeHandler.
 * The constructor runs on the caller's thread and run() creates the handler on the new thread. A
 * one-count latch makes getHandler() block until that handler exists, so frames can be addressed
 * to it right after start(). FramePointCallback is passed as a hint, so zxing reports candidate
 * points during decoding; the callback rescales them for the viewfinder.
 */
package com.alletec.ppk365.Scan.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.alletec.ppk365.Scan.CaptureActivity;
import com.alletec.ppk365.Scan.camera.CameraManager;
import com.alletec.ppk365.Scan.view.ViewfinderView;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的 Looper 上运行 DecodeHandler，预览帧在这里解码，不占用主线程。
 */
final class DecodeThread extends Thread {

	private final CaptureActivityHandler resultHandler;
	private final Hashtable<DecodeHintType, Object> hints;
	private final FramePointCallback pointCallback;
	private final CountDownLatch handlerInitLatch;
	private Handler handler;

	DecodeThread(CaptureActivity activity, CaptureActivityHandler resultHandler,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super("DecodeThread");
		this.resultHandler = resultHandler;
		handlerInitLatch = new CountDownLatch(1);
		hints = new Hashtable<DecodeHintType, Object>(3);
		// A null or empty list means QR codes plus nine one-dimensional formats.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
			decodeFormats.add(BarcodeFormat.UPC_A);
			decodeFormats.add(BarcodeFormat.UPC_E);
			decodeFormats.add(BarcodeFormat.EAN_13);
			decodeFormats.add(BarcodeFormat.EAN_8);
			decodeFormats.add(BarcodeFormat.CODE_39);
			decodeFormats.add(BarcodeFormat.CODE_93);
			decodeFormats.add(BarcodeFormat.CODE_128);
			decodeFormats.add(BarcodeFormat.ITF);
			decodeFormats.add(BarcodeFormat.CODABAR);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			// Without a character set hint, zxing guesses the text encoding itself.
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		pointCallback = new FramePointCallback(activity.getViewfinderView());
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
	}

	/**
	 * 等到解码线程的 Looper 建好后返回它的 Handler。
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// If interrupted, the flag is restored and the handler is returned, which may still be
			// null.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// The Looper must be prepared before the handler is built so that the handler binds to
		// this thread's queue. The latch is released only after the field is assigned.
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints, pointCallback);
		handlerInitLatch.countDown();
		Looper.loop();
	}

	/**
	 * 把解码过程中找到的可能的定位点从帧坐标换算成相对扫描框左上角的坐标，交给 ViewfinderView 显示。
	 */
	static final class FramePointCallback implements ResultPointCallback {
		private final ViewfinderView viewfinderView;
		private volatile int frameWidth;
		private volatile int frameHeight;

		FramePointCallback(ViewfinderView viewfinderView) {
			this.viewfinderView = viewfinderView;
		}

		void setFrameSize(int width, int height) {
			// Set by DecodeHandler before each decode attempt, so the rotated retry scales with
			// the swapped size.
			frameWidth = width;
			frameHeight = height;
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			CameraManager manager = CameraManager.get();
			if (viewfinderView == null || manager == null || frameWidth <= 0
					|| frameHeight <= 0) {
				return;
			}
			Rect frame = manager.getFramingRect();
			// With a 640x480 frame and an 810-pixel framing rect, the point (320, 240) maps to
			// (405, 405).
			float x = point.getX() * frame.width() / frameWidth;
			float y = point.getY() * frame.height() / frameHeight;
			viewfinderView.addPossibleResultPoint(new ResultPoint(x, y));
		}
	}
}
