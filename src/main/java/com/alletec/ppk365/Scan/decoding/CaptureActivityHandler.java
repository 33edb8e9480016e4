/*
 * Runs on the scanning screen's main thread and drives a loop with the decode thread. It asks
 * CameraManager for one preview frame addressed to the decode thread, which replies with
 * decode_succeeded or decode_failed; a failure requests another frame, and a success goes to the
 * activity. PREVIEW means a frame is in flight, SUCCESS pauses the loop until restart_preview
 * arrives, and DONE ends it.
 */
package com.alletec.ppk365.Scan.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.CaptureActivity;
import com.alletec.ppk365.Scan.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描界面在主线程上的消息处理：预览帧交给解码线程，解码成功交给 CaptureActivity.handleDecode，
 * 解码失败再请求下一帧，对焦完成后继续对焦。
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	/**
	 * decodeFormats 为 null 时识别二维码和一维码；characterSet 为 null 时由 zxing 判断编码。
	 */
	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and issue the first
		// frame and focus requests.
		state = State.SUCCESS;
		// Preview must be running first, because CameraManager ignores frame and focus requests
		// otherwise.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 只在预览中继续对焦，解码成功或退出后不再对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj);
			break;
		case R.id.decode_failed:
			// 这一帧没有条码，请求下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			break;
		default:
			break;
		}
	}

	/**
	 * 停止预览，结束解码线程并等它退出；之后到达的结果被丢弃。
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// getHandler() blocks until the decode thread's Looper exists, so the quit message always
		// has a target.
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Once the decode thread has exited, no new results can arrive, so clearing the queued
			// result and focus messages afterwards drops every late one.
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		// Only a paused loop restarts, so a restart during PREVIEW does not request a second
		// frame.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
