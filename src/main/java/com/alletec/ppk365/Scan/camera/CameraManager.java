/*
 * Keeps one process-wide camera wrapper, created by init and fetched with get. It opens the camera
 * onto a SurfaceHolder, tracks whether preview is running, and turns one-shot preview frames and
 * autofocus results into Handler messages. Frame and focus requests do nothing unless the
 * previewing flag is set, so openDriver and then startPreview must come first. stopPreview clears
 * both callbacks' handlers so no late message is sent, and closeDriver stops preview before it
 * releases the camera. Flash state comes from the shared Methods flags, and getFramingRect derives
 * a centered square from the screen size.
 */
package com.alletec.ppk365.Scan.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.alletec.ppk365.utils.Methods;

import java.io.IOException;
import java.util.List;

/**
 * 扫描用的摄像头（android.hardware.Camera）。CaptureActivity 通过 init/get 使用唯一的实例：
 * 打开驱动、开始/停止预览、请求一帧预览数据交给解码线程、请求自动对焦、闪光灯。
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	/** 扫描框的最小边长（像素） */
	private static final int MIN_FRAME_SIZE = 240;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;

	/**
	 * 只在第一次调用时建立实例；之后的调用不做任何事。
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		// Keeps the application context when one exists, so the static instance does not hold on
		// to an activity.
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		previewCallback = new PreviewCallback();
		autoFocusCallback = new AutoFocusCallback();
	}

	/**
	 * 打开摄像头并把预览显示在 holder 上；摄像头已打开时只重新应用闪光灯状态。
	 * Methods.isFlashLightChanged 为 true 时按 Methods.flashLightState 打开或关闭闪光灯。
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的摄像头");
			}
			try {
				camera.setPreviewDisplay(holder);
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait mode rotates only the on-screen preview; the frames given to the
					// preview callback keep the sensor orientation.
					camera.setDisplayOrientation(90);
				}
				Camera.Parameters parameters = camera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					camera.setParameters(parameters);
				}
			} catch (IOException e) {
				// A camera that fails during setup is released and the field cleared, so the next
				// openDriver starts over.
				camera.release();
				camera = null;
				throw e;
			} catch (RuntimeException e) {
				camera.release();
				camera = null;
				throw e;
			}
		}
		// This runs even when the camera was already open, so reopening the screen reapplies the
		// flash state.
		if (Methods.isFlashLightChanged) {
			setFlashLight(Methods.flashLightState);
		}
	}

	/**
	 * 没有闪光灯的摄像头（getSupportedFlashModes 为 null）不做改动；摄像头拒绝该模式时保持原状。
	 */
	private void setFlashLight(boolean on) {
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFlashModes() == null) {
			return;
		}
		String oldMode = parameters.getFlashMode();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
				: Camera.Parameters.FLASH_MODE_OFF);
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			parameters.setFlashMode(oldMode);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The pending one-shot callback is removed before preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 下一帧预览数据以 message 的形式发给 handler：what 为 message，arg1/arg2 为帧的宽高，obj 为 NV21 数据。
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 对焦完成后（延时）把 message 发给 handler。
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持自动对焦的摄像头
				autoFocusCallback.setHandler(null, 0);
			}
		}
	}

	/**
	 * 屏幕上的扫描框：屏幕较短边的 3/4 的正方形，居中。
	 */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For a 1080x1920 screen the size is 810 and the Rect is (135, 555, 945, 1365). A 300x400
		// screen gives 225, which is raised to 240.
		int size = Math.min(screenWidth, screenHeight) * 3 / 4;
		if (size < MIN_FRAME_SIZE) {
			// The 240 minimum is itself capped at the shorter screen side, so the square never
			// exceeds the screen.
			size = Math.min(MIN_FRAME_SIZE, Math.min(screenWidth, screenHeight));
		}
		int left = (screenWidth - size) / 2;
		int top = (screenHeight - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * 一次性的预览回调：帧的宽高取回调当时的 Camera.Parameters.getPreviewSize()。
	 */
	private static final class PreviewCallback implements Camera.PreviewCallback {
		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler previewHandler, int previewMessage) {
			this.previewHandler = previewHandler;
			this.previewMessage = previewMessage;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Only one message is sent per request: the handler is cleared after the first frame,
			// and frames with null data are ignored.
			Handler handler = previewHandler;
			if (handler != null && data != null) {
				// Width and height are read from the current parameters when the frame arrives and
				// sent as arg1 and arg2.
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data)
						.sendToTarget();
				previewHandler = null;
			}
		}
	}

	private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
		private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
		private Handler autoFocusHandler;
		private int autoFocusMessage;

		void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
			this.autoFocusHandler = autoFocusHandler;
			this.autoFocusMessage = autoFocusMessage;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The message, whose obj is the Boolean success flag, is delayed by 1.5 seconds,
				// which paces repeated focus requests.
				autoFocusHandler.sendMessageDelayed(
						autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTOFOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	}
}
