/*
 * Shows a settings screen with four on/off options and a cache-clearing row, keeping the options
 * as booleans in the private preference file named by NAME_SETTING. onCreate binds the views,
 * loads the saved values into the check boxes, and then registers this activity as the listener
 * for every check box and row. A row tap flips its check box and commits the new value. A direct
 * check box change is committed by onCheckedChanged. Both paths use the one editor opened in
 * findView. The clean dialog wipes five other preference files and resets the options to their
 * defaults, and both back paths hand control to Methods.mainActivity.clickToShowMore.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.ModelDialog;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

public class SettingActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	private TextView tv_title_clean, tv_title_gps, tv_title_light,
			tv_title_update, tv_title_sound, tv_content_clean, tv_content_gps,
			tv_content_light, tv_content_update, tv_content_sound;
	private CheckBox chk_gps, chk_light, chk_update, chk_sound;
	private RelativeLayout layout_clean_setting, layout_gps_setting,
			layout_update_setting, layout_light_setting, layout_sound_setting;
	private View mBtnBack;
	/**
	 * Opened in findView on NAME_SETTING. The editor below is taken from it once and reused for
	 * every write; each write ends in commit(), which saves synchronously.
	 */
	private SharedPreferences sp = null;
	private Editor editor = null;
	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The order is needed: findView fills the fields the other two dereference. setText
		// applies the stored states before setListener attaches the listeners, so those first
		// setChecked calls do not write anything back.
		findView();
		setText();
		setListener();
	}

	void findView() {
		Methods.findHeadTitle(this, R.string.title_activity_setting);
		tv_title_clean = (TextView) findViewById(R.id.tv_title_clean_setting);
		tv_content_clean = (TextView) findViewById(R.id.tv_content_clean_setting);
		tv_title_gps = (TextView) findViewById(R.id.tv_title_gps_setting);
		tv_content_gps = (TextView) findViewById(R.id.tv_content_gps_setting);
		chk_gps = (CheckBox) findViewById(R.id.chk_gps_setting);
		tv_title_light = (TextView) findViewById(R.id.tv_title_light_setting);
		tv_content_light = (TextView) findViewById(R.id.tv_content_light_setting);
		chk_light = (CheckBox) findViewById(R.id.chk_light_setting);
		tv_title_update = (TextView) findViewById(R.id.tv_title_update_setting);
		tv_content_update = (TextView) findViewById(R.id.tv_content_update_setting);
		chk_update = (CheckBox) findViewById(R.id.chk_update_setting);
		tv_title_sound = (TextView) findViewById(R.id.tv_title_sound_setting);
		tv_content_sound = (TextView) findViewById(R.id.tv_content_sound_setting);
		chk_sound = (CheckBox) findViewById(R.id.chk_sound_setting);
		layout_clean_setting = (RelativeLayout) findViewById(R.id.layout_clean_setting);
		layout_gps_setting = (RelativeLayout) findViewById(R.id.layout_gps_setting);
		layout_light_setting = (RelativeLayout) findViewById(R.id.layout_light_setting);
		layout_update_setting = (RelativeLayout) findViewById(R.id.layout_update_setting);
		layout_sound_setting = (RelativeLayout) findViewById(R.id.layout_sound_setting);
		mBtnBack = Methods.findHeadLeftView(this, 0);
		mBtnBack.setOnClickListener(this);
		// Both the check boxes and the clean dialog's reset write through this file's editor.
		sp = getSharedPreferences(CST_SharePreferName.NAME_SETTING, MODE_PRIVATE);
		editor = sp.edit();
	}

	void setText() {
		tv_title_clean.setText("清理缓存");
		tv_content_clean.setText("包括用户账户、图片、扫描历史等");
		tv_title_gps.setText("GPS定位");
		tv_content_gps.setText("扫描时打开GPS");
		tv_title_light.setText("闪光灯");
		tv_content_light.setText("光线较暗时默认打开闪光灯");
		tv_title_update.setText("自动更新");
		tv_content_update.setText("启动软件时自动检测新版本");
		tv_title_sound.setText("提示音");
		tv_content_sound.setText("扫描成功后提示音");
		
		//根据上次用户设置的状态设置选择框
		chk_gps.setChecked(sp.getBoolean(CST_SharePreferName.GPS, true));
		// When a key is absent, GPS, auto-update and sound start checked and the flash starts
		// unchecked. These defaults match the values showCleanDialog writes back, so change them
		// together.
		chk_update.setChecked(sp.getBoolean(CST_SharePreferName.AUTOUPDATE, true));
		chk_light.setChecked(sp.getBoolean(CST_SharePreferName.LIGHT, false));
		chk_sound.setChecked(sp.getBoolean(CST_SharePreferName.SOUND, true));
	}

	void setListener() {

		chk_gps.setOnCheckedChangeListener(this);
		chk_light.setOnCheckedChangeListener(this);
		chk_sound.setOnCheckedChangeListener(this);
		chk_update.setOnCheckedChangeListener(this);
		layout_clean_setting.setOnClickListener(this);
		layout_gps_setting.setOnClickListener(this);
		layout_update_setting.setOnClickListener(this);
		layout_light_setting.setOnClickListener(this);
		layout_sound_setting.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each check box id to its preference key and commits the new state at once. Ids not
		// listed fall through to default and are ignored.
		switch (buttonView.getId()) {
		case R.id.chk_gps_setting:
			this.editor.putBoolean(CST_SharePreferName.GPS, isChecked).commit();
			break;
		case R.id.chk_update_setting:
			this.editor.putBoolean(CST_SharePreferName.AUTOUPDATE, isChecked)
					.commit();
			break;
		case R.id.chk_light_setting:
			this.editor.putBoolean(CST_SharePreferName.LIGHT, isChecked)
					.commit();
			break;
		case R.id.chk_sound_setting:
			this.editor.putBoolean(CST_SharePreferName.SOUND, isChecked)
					.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the GPS box from the row click. Because the listener is attached, setChecked also runs
	 * onCheckedChanged, which commits the same value before the commit here. For example, if the
	 * box is checked, it becomes unchecked and GPS=false is stored.
	 */
	void switchGpsState() {
		if (chk_gps.isChecked() == true) {
			chk_gps.setChecked(false);
		} else {
			chk_gps.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.GPS, chk_gps.isChecked()).commit();
	}

	/**
	 * Same flip-and-commit pattern as the GPS row, for the auto-update key.
	 */
	void switchUpdateState() {
		if (chk_update.isChecked() == true) {
			chk_update.setChecked(false);
		} else {
			chk_update.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.AUTOUPDATE, chk_update.isChecked())
				.commit();
	}

	/**
	 * Same flip-and-commit pattern, for the flash key.
	 */
	void switchLightState() {
		if (chk_light.isChecked() == true) {
			chk_light.setChecked(false);
		} else {
			chk_light.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.LIGHT, chk_light.isChecked()).commit();
	}

	/**
	 * Same flip-and-commit pattern, for the sound key, and it also prints the resulting state to
	 * standard output.
	 */
	void switchSoundState() {
		if (chk_sound.isChecked() == true) {
			chk_sound.setChecked(false);
		} else {
			chk_sound.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.SOUND, chk_sound.isChecked()).commit();
		System.out.println("声音设置状态：" + chk_sound.isChecked());
	}

	@Override
	public void onClick(View v) {
		// Row ids toggle their matching option, the clean row opens the confirmation dialog, and
		// the header's left image returns to the main activity.
		switch (v.getId()) {
		case R.id.layout_clean_setting:
			showCleanDialog();
			break;
		case R.id.layout_gps_setting:
			switchGpsState();
			break;
		case R.id.layout_update_setting:
			switchUpdateState();
			break;
		case R.id.layout_light_setting:
			switchLightState();
			break;
		case R.id.layout_sound_setting:
			switchSoundState();
			break;
		case R.id.mhead_left_img:
			Methods.mainActivity.clickToShowMore();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a confirmation dialog from dialog_clean. Nothing is cleared unless its OK button is
	 * pressed; cancel only dismisses it.
	 */
	void showCleanDialog() {
		final ModelDialog dialog = new ModelDialog(this, R.layout.dialog_clean,
				R.style.Theme_dialog);
		dialog.show();
		final Button btn_ok_clean = (Button) dialog
				.findViewById(R.id.btn_ok_clean);
		btn_ok_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then clears the product, location, scan history, user info and
				// user main files in full with synchronous commits.
				dialog.dismiss();
				// 清理各个缓存文件
				SharedPreferences sp = SettingActivity.this.getSharedPreferences(
						CST_SharePreferName.NAME_PRODUCT, Context.MODE_PRIVATE);
				sp.edit().clear().commit(); // 清理产品缓存

				sp = SettingActivity.this.getSharedPreferences(
						CST_SharePreferName.NAME_LOCATION, Context.MODE_PRIVATE);
				sp.edit().clear().commit(); // 清理定位信息缓存

				sp = SettingActivity.this.getSharedPreferences(
						CST_SharePreferName.NAME_SCAN_HISTORY,
						Context.MODE_PRIVATE);
				sp.edit().clear().commit(); // 清理历史列表缓存

				sp = SettingActivity.this.getSharedPreferences(
						CST_SharePreferName.NAME_USERINFO, Context.MODE_PRIVATE);
				sp.edit().clear().commit(); // 清理用户信息缓存

				sp = SettingActivity.this.getSharedPreferences(
						CST_SharePreferName.NAME_USERMAIN,Context.MODE_PRIVATE);
				sp.edit().clear().commit(); // 清理用户主页缓存

				// The settings file itself is not cleared; only these five keys are reset, so any
				// other keys stored in NAME_SETTING survive the clean.
				editor.putBoolean(CST_SharePreferName.SHOW_3PIC, true).commit();
				editor.putBoolean(CST_SharePreferName.GPS, true).commit(); // 初始化gps状态
				editor.putBoolean(CST_SharePreferName.AUTOUPDATE, true).commit(); // 初始化自动更新状态
				editor.putBoolean(CST_SharePreferName.LIGHT, false).commit(); // 初始化闪光灯状态
				editor.putBoolean(CST_SharePreferName.SOUND, true).commit(); // 初始化声音状态
				// The boxes are synced to the reset values. Any box whose state changes fires
				// onCheckedChanged, which commits the same value again.
				chk_gps.setChecked(true);
				chk_light.setChecked(false);
				chk_update.setChecked(true);
				chk_sound.setChecked(true);
				Methods.mIsLogin = false; // 初始化登录状态为未登录
				Toast.makeText(SettingActivity.this, "清理完毕", Toast.LENGTH_SHORT)
						.show();
			}
		});
		final Button btn_cancel_clean = (Button) dialog
				.findViewById(R.id.btn_cancel_clean);
		btn_cancel_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished here. The back key
		// behaves like the header's back button and asks the main activity to show its menu.
		Methods.mainActivity.clickToShowMore();
	}

}
