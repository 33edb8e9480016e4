/*
 * Shows the activity_start layout, and makes the back key open the app's exit dialog through
 * Methods.showExitDialog instead of closing the screen.
 */
package com.alletec.ppk365.main;

import android.app.Activity;
import android.os.Bundle;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

/**
 * 启动图：MainActivity 启动后的前3秒显示
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	}

	@Override
	public void onBackPressed() {
		Methods.showExitDialog(this);
	}
}
