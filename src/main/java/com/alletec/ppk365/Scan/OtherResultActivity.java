/*
 * Shows a scanned non-URL string taken from the shared Methods.strURL. onCreate builds a
 * TextHandler over it and publishes that handler in Methods.textHandler, where the bottom button's
 * action can reach it. It then fills the type label, the raw text and a list of parsed lines, and
 * hands the numeric type to MainActivity.SwitchIcon. Back presses go through
 * MainActivity.rtnToActivity when that activity is set, and otherwise simply finish this screen.
 */
package com.alletec.ppk365.Scan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;

/**
 * 显示扫描得到的非网址文本（Methods.strURL）：它的种类、原文和解析出的各项内容。
 * 种类告诉 MainActivity（SwitchIcon 换底部按钮的图标），按钮的操作由 Methods.textHandler.handleText() 完成。
 */
public class OtherResultActivity extends Activity {
	private TextHandler textHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_result);
		Methods.findHeadTitle(this, R.string.title_other_result);
		// A null shared value becomes empty text, which TextHandler classifies as plain text with
		// one blank line.
		String text = Methods.strURL == null ? "" : Methods.strURL;
		textHandler = new TextHandler(this, text);
		Methods.textHandler = textHandler;

		TextView tvType = (TextView) findViewById(R.id.tv_other_result);
		tvType.setText("类型：" + textHandler.getTypeName());
		TextView tvText = (TextView) findViewById(R.id.tv_barcode_otherResult);
		tvText.setText(text);
		ListView listView = (ListView) findViewById(R.id.ListOtherResult);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_other_result, R.id.tv_other_result_item,
				textHandler.getFields()));

		if (Methods.mainActivity != null) {
			Methods.mainActivity.SwitchIcon(textHandler.getType());
		}
	}

	@Override
	public void onBackPressed() {
		if (Methods.mainActivity != null) {
			Methods.mainActivity.rtnToActivity();
		} else {
			finish();
		}
	}
}
