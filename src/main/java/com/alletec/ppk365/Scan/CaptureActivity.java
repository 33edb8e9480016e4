/*
 * Runs a barcode-scanning screen: a camera preview on a SurfaceView, live decoding driven by
 * CaptureActivityHandler, and a result handed back through static fields on Methods (strURL,
 * isOneDFormats, backToActivity) before the activity finishes. The camera is opened in initCamera
 * only once a surface exists. That happens either in surfaceCreated or in onResume when hasSurface
 * is still true, and onPause quits the handler and closes the driver. Torch changes, from the
 * button or the ambient light sensor, set Methods.flashLightState and isFlashLightChanged and then
 * re-run initCamera. A gallery image can also be picked, cropped to 335x335 and decoded from the
 * returned bitmap.
 */
package com.alletec.ppk365.Scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alletec.ppk365.R;
import com.alletec.ppk365.Scan.camera.CameraManager;
import com.alletec.ppk365.Scan.decoding.CaptureActivityHandler;
import com.alletec.ppk365.Scan.decoding.InactivityTimer;
import com.alletec.ppk365.Scan.view.ViewfinderView;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.ModelDialog;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback, SensorEventListener {
	private String TAG = "CaptureActivity";
	/** 扫描的播放器 */
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed in every onResume: it is false unless the ringer mode is normal, and
	 * initBeepSound and playBeepSoundAndVibrate both check it.
	 */
	private boolean playBeep;
	/**
	 * Applied to both the left and the right channel of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private ViewfinderView viewfinderView;
	private CaptureActivityHandler handler;
	private Dialog dialog = null;
	/**
	 * Held in a static field and reassigned from the layout in every onCreate.
	 */
	public static View scanLineView;

	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Together with characterSet, this is only ever null in the code shown, and that is the value
	 * the new CaptureActivityHandler receives.
	 */
	private Vector<BarcodeFormat> decodeFormats;

	private String characterSet;
	/** 扫描不活动计时器 */
	private InactivityTimer inactivityTimer;
	/**
	 * Sensor感光器实例
	 */
	SensorManager sm = null;
	Sensor sensor = null;
	/**
	 * Read in onCreate from the SOUND setting, default true. It decides whether handleDecode
	 * starts the beep and vibrate thread.
	 */
	private Boolean isEnableSound = true;
	public Button mButton;
	private Button btnFromImage, btnLight, btnCancel;
	/**
	 * Request code for the gallery pick. PHOTORESULT is the request code for the crop that follows
	 * it.
	 */
	public static final int SELECTPICTURE = 11;
	public static final int PHOTOZOOM = 12;
	public static final int PHOTORESULT = 13;
	private Boolean hasAutoFocused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_main);
		// Publishes this instance through a static field on Methods.
		Methods.captureActivity = this;
		scanLineView = findViewById(R.id.scanLine);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		Methods.findHeadTitle(this, R.string.scanTitle);
		btnFromImage = (Button) findViewById(R.id.btnFromImage_scan);// 从图片识别
		btnLight = (Button) findViewById(R.id.btnLight_scan);// 闪光灯
		btnCancel = (Button) findViewById(R.id.btnCancel_scan);// 取消
		btnFromImage.setOnClickListener(listener);
		btnLight.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are what camera preview needs on older Android releases. Later
		// releases ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Each new screen starts with the torch marked off and no pending flash change.
		Methods.flashLightState = false;
		Methods.isFlashLightChanged = false;
		// Must run before any CameraManager.get() call. initCamera calls it again before each
		// open.
		CameraManager.init(this);
		openDialog();
		// ---------------------寻找Sensor控制器和制定感光器实例--------------------------
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);// 通过传递感光器名称，来指定一个具体的感光类型
		// ---------------------是否开启声音--------------------------
		SharedPreferences sp = getSharedPreferences(
				CST_SharePreferName.NAME_SETTING, Activity.MODE_PRIVATE);
		isEnableSound = sp.getBoolean(CST_SharePreferName.SOUND, true);

		// Clears the previous scan result so an earlier value is not read as this scan's result.
		Methods.isOneDFormats = false;
		Methods.strURL = null;
	}
	@Override
	protected void onResume() {
		System.out.println("capture+++onResume++++hasSurface:"+hasSurface);
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera is opened now. Otherwise surfaceCreated
		// opens it once the new surface exists.
		if (hasSurface) {
			this.initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// In silent or vibrate mode playBeep becomes false, so initBeepSound builds no player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		// ---------------------注册监听器--------------------------
		if (sm != null) {
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
		}
	}
	void backToMainActivity() {
		Methods.backToActivity = "Pic_CaptureActivity";
		finish();
		Log.i(TAG, "backToMainActivity");
	}
	@Override
	protected void onStop() {
		System.out.println("capture+++onStop");
		super.onStop();
	}
	@Override
	protected void onPause() {
		System.out.println("capture+++onPause");
		super.onPause();
		// The decode handler is stopped before the camera driver closes, and the handler is nulled
		// so that initCamera builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// The light sensor would reopen the camera; onResume registers it again.
		if (sm != null) {
			sm.unregisterListener(this, sensor);
		}
	}
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		// 解除监听器
		if (sm != null) {
			sm.unregisterListener(this, sensor);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Any IOException or RuntimeException while opening the driver or starting the preview returns
	 * silently, leaving no handler and so no decoding until the next call. When a handler already
	 * exists, repeated calls (torch toggles, sensor readings) reuse it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.init(this);
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get().startPreview();
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	@Override
	public void onBackPressed() {
		backToMainActivity();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated+++hasSurface:"+hasSurface);
		// The guard keeps a second surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed+++");
		hasSurface = false;
	}
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	public Handler getHandler() {
		return handler;
	}
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	/**
	 * Records the scan as activity for the inactivity timer, then publishes the text and whether
	 * the format counts as one-dimensional. It optionally beeps on a background thread and then
	 * closes the screen with a slide animation.
	 */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		Methods.strURL = result.getText();
		Methods.backToActivity = "CaptureActivity";
		if (isEnableSound) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					playBeepSoundAndVibrate();
				}
			}).start();
		}
		String strFormat = result.getBarcodeFormat().toString();
		// isOneDFormats is set exactly to what Methods.checkBarcodeFormat returns for the format
		// name.
		if (Methods.checkBarcodeFormat(strFormat)) {
			Methods.isOneDFormats = true;
			System.out.println("扫描码格式：" + strFormat);
		} else {
			Methods.isOneDFormats = false;
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	/**
	 * The player is built at most once per instance. An IOException leaves mediaPlayer null, so
	 * later beeps are skipped without error.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is only needed to hand the raw resource to setDataSource, so it
				// is closed before prepare.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException ioe) {
				mediaPlayer = null;
			}
		}
	}
	/**
	 * Plays the prepared beep when allowed, then vibrates for VIBRATE_DURATION, which is 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
		final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.seekTo(0);
			}
		};

	}
	private void openDialog() {
		SharePreferenceUtil mSharePreferenceUtil = new SharePreferenceUtil(this);
		SharedPreferences sp = mSharePreferenceUtil.getPreferences(CST_SharePreferName.NAME_SETTING);
		// Shown only when both the GPS and GPS_DIALOG settings are true, each defaulting to true.
		if (sp.getBoolean(CST_SharePreferName.GPS, true) && sp.getBoolean(CST_SharePreferName.GPS_DIALOG, true)) {
			dialog = new ModelDialog(CaptureActivity.this,
					R.layout.dialog_gps, R.style.Theme_dialog);
			dialog.show();
			TextView tv_content = (TextView) dialog
					.findViewById(R.id.content_dialog_gps);
			Button btnOK = (Button) dialog.findViewById(R.id.btn_dialog_gps);
			tv_content.setText("为了更好地保障消费者的权益，提高商品的售后服务质量，系统已默认打开GPS定位功能。\n您可以在软件设置里选择关闭或打开。");
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Writing GPS_DIALOG as false stops the notice from appearing again until that setting
			// changes.
			sp.edit().putBoolean(CST_SharePreferName.GPS_DIALOG, false).commit();
		}
	}
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnFromImage_scan:// 选择相册图片识别
				Methods.backToActivity = "ImageDecode_CaptureActivity";
				Methods.intentImage(CaptureActivity.this, SELECTPICTURE);
				break;
			case R.id.btnLight_scan:
				// The new torch state is the opposite of the camera's current flash mode. If the
				// mode is torch or on, the torch is marked off; any other mode marks it on.
				Camera camera = CameraManager.get().getCamera();
				Camera.Parameters parameter = camera.getParameters();
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameter.getFlashMode())
						|| Camera.Parameters.FLASH_MODE_ON.equals(parameter.getFlashMode())) {
					Methods.flashLightState = false;
					btnLight.setText(R.string.light_menu_scan);
				} else {
					Methods.flashLightState = true;
					btnLight.setText(R.string.light_menu_scan_off);
				}
				// The new flash state reaches the camera only when initCamera runs with isFlashLightChanged
				// set.
				Methods.isFlashLightChanged = true;
				initCamera(surfaceHolder);
				break;
			case R.id.btnCancel_scan:
				backToMainActivity();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only acts when the LIGHT setting is enabled (default false) and the event comes from the
		// light sensor.
		SharedPreferences sp = getSharedPreferences(CST_SharePreferName.NAME_SETTING,
				Activity.MODE_PRIVATE);
		Boolean light = sp.getBoolean(CST_SharePreferName.LIGHT, false);
		if (light) {
			// 事件的感光器类型为环境光传感器
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

				float lightValue = event.values[0];// 获取光线强度
				System.out.println("lightValue:" + lightValue);

				// 光线过暗时自动打开闪光灯
				if (lightValue < 1) {
					Methods.flashLightState = true;
					btnLight.setText(R.string.light_menu_scan_off);
				Methods.isFlashLightChanged = true;
				initCamera(surfaceHolder);
				}
			}
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 335);
		intent.putExtra("outputY", 335);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop returns before any request code is handled.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == PHOTORESULT) {
			Bundle extras = data.getExtras();
			if (null != extras) {
				Bitmap bitmap = extras.getParcelable("data");
				if (null == bitmap) {
					Validate.Toast(CaptureActivity.this, "裁剪图片失败");
				} else {
					Result result = Methods.decodeFromBitmap(bitmap, null);
					if (null == result) {
						Validate.Toast(CaptureActivity.this, "图片解码失败");
					} else {
						// The file name is the auto directory plus "barcodeCrop", a timestamp in
						// the pattern yyyyMMddHHmmssSS, and ".png".
						String before = Methods.getAutoDirectory()
								+ "barcodeCrop";
						String dateStr = new SimpleDateFormat("yyyyMMddHHmmssSS")
								.format(new Date());
						String filePathName = before + dateStr + ".png";
						try {
							Methods.saveMyBitmap(filePathName, bitmap, 100);
							Methods.mScanBitmapPath = filePathName;
						} catch (IOException e) {
							// A failed save only clears the image path. The decoded result is
							// still published below.
							Methods.mScanBitmapPath = null;
						}
						Methods.strURL = result.getText();
						Methods.backToActivity = "CaptureActivity";
						if (Methods.checkBarcodeFormat(result.getBarcodeFormat()
								.toString())) {
							Methods.isOneDFormats = true;
						} else {
							Methods.isOneDFormats = false;
						}
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				}
			}
		} else if (requestCode == SELECTPICTURE) {
			Uri uri = data.getData();
			// Once the picked image goes to the crop step, live camera decoding is stopped.
			startPhotoZoom(uri);
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
