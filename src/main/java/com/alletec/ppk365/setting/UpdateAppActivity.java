/*
 * Shows the download progress of an app update package and offers cancel, continue and install
 * actions. A worker thread polls the shared counter Methods.downloadCount and posts messages to a
 * Handler created on the main thread; the handler redraws the bar and, at 100, swaps in the
 * install button. Cancel clears Methods.openDownload from a short thread, and continue sets it
 * again and restarts the download service. Button visibility depends on whether UpgradeService is
 * running or the first-show flag is set. onDestroy clears threadState so the polling loop exits.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.cst.CST;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.alletec.ppk365.utils.service.UpgradeService;

public class UpdateAppActivity extends Activity implements OnClickListener {
	private Thread mThread; // 进度条线程
	private int oldProgress = 0;
	/**
	 * Volatile so that the polling thread sees the false written on the main thread by onDestroy
	 * or the doSuccess case.
	 */
	private volatile boolean threadState = true;
	private ProgressBar mProgressBar;
	/**
	 * Static and replaced on every onCreate; the polling thread sends to whichever handler is
	 * current when it posts.
	 */
	private static Handler mHandler;
	private TextView tvProgressTitle;
	private RelativeLayout btnCancel, btnContinue, btnInstall;
	private TextView tvUpdateContent, tvUpdateContent1;// 更新详情
	private View btnBackground;
	private LinearLayout mLayoutContent;
	private String strUpdateInfo;
	private String fileName = null; // 要下载的文件名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);

		// getExtras() must not be null here. A missing UPDATE_INFO string only hides the content
		// layout.
		strUpdateInfo = getIntent().getExtras().getString(CST.UPDATE_INFO);
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_updateContent_app_update);
		if (strUpdateInfo != null) {
			mLayoutContent.setVisibility(View.VISIBLE);
			tvUpdateContent = (TextView) findViewById(R.id.content_app_update);
			tvUpdateContent1 = (TextView) findViewById(R.id.content1_app_update);
			// Splits at the first 'W': "abcWdef" shows "abc" in the first view and "def" in the
			// second. Without a 'W', neither view's text is set.
			if (strUpdateInfo.contains("W")) {
				tvUpdateContent.setText(strUpdateInfo.substring(0,
						strUpdateInfo.indexOf('W'))); // 截取W符号之前的字符串
				tvUpdateContent1.setText(strUpdateInfo
						.substring(strUpdateInfo.indexOf('W') + 1));
			}
		} else {
			mLayoutContent.setVisibility(View.GONE);
		}

		// Must run before the thread starts at the end of onCreate, because the thread posts to
		// mHandler straight away.
		MyHandler();
		btnBackground = Methods.findHeadRightView(this, R.string.remove_download);
		btnBackground.setOnClickListener(this);
		btnCancel = (RelativeLayout) findViewById(R.id.btn_appCancel);
		btnCancel.setOnClickListener(this);
		Methods.findHeadTitle(this, R.string.title_upgrade_apk);
		btnInstall = (RelativeLayout) findViewById(R.id.btn_appUpdate);
		btnInstall.setOnClickListener(this);
		btnContinue = (RelativeLayout) findViewById(R.id.btn_appContinue);
		btnContinue.setOnClickListener(this);
		tvProgressTitle = (TextView) findViewById(R.id.tv_appUpdate);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_appUpdate);

		if (Methods.isServiceRunning(this.getApplicationContext(),
				UpgradeService.class)
				|| Methods.isFirstShowUpdateAppActivity) { // 下载过程中，正常下载，显示取消按钮，隐藏继续按钮
			btnCancel.setVisibility(View.VISIBLE);
			btnContinue.setVisibility(View.GONE);
		} else {
			btnCancel.setVisibility(View.GONE);
			btnContinue.setVisibility(View.VISIBLE);
		}

		mThread = new Thread(new MyProgressCount());
		mThread.start();
		// Set after the thread starts, but messages are handled on the main thread only after
		// onCreate returns, so fileName is filled by then.
		fileName = Methods.apkDownFile.getName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mhead_right_img: // 后台下载
			finish();
			break;
		case R.id.btn_appCancel: // 取消更新按钮
			// Above 95% the click does nothing, and the cancel button stays visible.
			if (Methods.downloadCount <= 95) { // 下载不超过95%时可以取消
				new Thread(new MyCancelDownload()).start();
				Methods.isFirstShowUpdateAppActivity = false;
			}
			break;
		case R.id.btn_appContinue: // 继续下载
			Methods.openDownload = true; // 打开下载
			Methods.startAPKdownLoadService(this, Methods.httpUrl,
					strUpdateInfo, false);
			btnContinue.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_appUpdate: // 安装应用
			// Hands the downloaded file to Methods.APKopenFile and sets SHOW_3PIC to true in the
			// settings file before closing.
			Methods.APKopenFile(this, Methods.apkDownFile);
			new SharePreferenceUtil(this).setPreferences(
					CST_SharePreferName.NAME_SETTING,
					CST_SharePreferName.SHOW_3PIC, true);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Makes both loops in MyProgressCount exit on their next check, so no message is posted
		// after this screen is gone.
		threadState = false; // 结束进度线程
		super.onDestroy();
	}

	void MyHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case R.id.doGetting:
					mProgressBar.setProgress(oldProgress);
					tvProgressTitle.setText(fileName + "下载进度：" + oldProgress
							+ "%");
					break;
				case R.id.doSuccess:
					// The progress thread has ended after posting this. Only the install button
					// stays visible.
					threadState = false;
					btnCancel.setVisibility(View.GONE);
					mProgressBar.setProgress(100);
					tvProgressTitle.setText(fileName + "已下载完成，请点击安装按钮!");
					btnInstall.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.GONE);
					btnContinue.setVisibility(View.GONE);
					break;
				// Sent by MyCancelDownload; swaps the cancel button for continue, and the bar
				// keeps its last value.
				case R.id.doCancel:
					btnCancel.setVisibility(View.GONE);
					btnContinue.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * The bar is refreshed only when progress moves more than 1 past the last shown value. For
	 * example, after showing 40, the next post comes at 42. When progress reaches 100, doSuccess
	 * is posted once and the thread ends; it also ends when the screen is destroyed.
	 */
	class MyProgressCount implements Runnable { // 进度线程
		@Override
		public void run() {
			Message msg;
			while (threadState) {
				oldProgress = Methods.downloadCount; // 读取显示最新进度，
				msg = new Message();
				msg.what = R.id.doGetting;
				mHandler.sendMessage(msg);
				// Busy-waits without sleeping until the download reaches 100 or the screen closes.
				while (threadState && Methods.downloadCount < 100) {
					if (Methods.downloadCount - 1 > oldProgress) {
						oldProgress = Methods.downloadCount;
						msg = new Message();
						msg.what = R.id.doGetting;
						mHandler.sendMessage(msg);
					}
				}
				// Exiting the inner loop means either the screen closed or progress reached 100;
				// only the second case reports success.
				if (!threadState) { // 界面已关闭
					break;
				}
				msg = new Message();
				msg.what = R.id.doSuccess;
				mHandler.sendMessage(msg);
				threadState = false;
			}
		}
	}

	/**
	 * Turns off Methods.openDownload, then posts doCancel so the main thread shows the continue
	 * button.
	 */
	class MyCancelDownload implements Runnable { // 取消下载线程
		@Override
		public void run() {
			Methods.openDownload = false; // 关闭下载
			Message msg = new Message();
			msg.what = R.id.doCancel;
			mHandler.sendMessage(msg);
		}
	}

}
