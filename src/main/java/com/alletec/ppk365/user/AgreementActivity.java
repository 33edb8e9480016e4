/*
 * Shows the registration agreement; its close button finishes the activity.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alletec.ppk365.R;

/**
 * 注册协议
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.btn_close_activity_agreement).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
