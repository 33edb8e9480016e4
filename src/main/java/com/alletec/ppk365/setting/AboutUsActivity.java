/*
 * Shows the "about us" page, whose contact rows all route through one onClick switch on the view
 * id. The phone row dials through Methods.tel, and the account rows copy an ID through
 * Methods.copy and then toast. Link rows set Methods.strURL and Methods.backToActivity before
 * calling mainActivity.showWebView. The header back icon and the hardware back key both go through
 * backActivity, which calls clickToShowMore on the main activity.
 */
package com.alletec.ppk365.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;

/**
 * 关于我们页面
 * */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private View backView;
	private LinearLayout llytTel, llytQQ, llytWeibo, llytTencent, llytWeixin,
			llytWebSite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		Methods.findHeadTitle(this, R.string.about);
		backView = Methods.findHeadLeftView(this, 0);
		backView.setOnClickListener(this);
		llytTel = (LinearLayout) findViewById(R.id.llyt_tel_aboutUs);
		llytQQ = (LinearLayout) findViewById(R.id.llyt_qq_aboutUs);
		llytWeibo = (LinearLayout) findViewById(R.id.llyt_weibo_aboutUs);
		llytTencent = (LinearLayout) findViewById(R.id.llyt_tencent_aboutUs);
		llytWeixin = (LinearLayout) findViewById(R.id.llyt_weixin_aboutUs);
		llytWebSite = (LinearLayout) findViewById(R.id.llyt_officalWebSite_aboutUs);
		
		llytTel.setOnClickListener(this);
		llytQQ.setOnClickListener(this);
		llytWeibo.setOnClickListener(this);
		llytTencent.setOnClickListener(this);
		llytWeixin.setOnClickListener(this);
		llytWebSite.setOnClickListener(this);

	}
	
	// 回到更多界面
    void backActivity() {
		Methods.mainActivity.clickToShowMore();
	}

	// 返回监听
	@Override
	public void onBackPressed() {
		// The default back handling is replaced, so the activity is not finished here; control
		// moves to the main activity's "more" screen.
		backActivity();
	}
	
	
	// 接口方法
	@Override
	public void onClick(View v) {
		// Every row registered in onCreate has a case here. The link cases assign the shared URL
		// and return tag first and only then call showWebView.
		switch (v.getId()) {
		case R.id.llyt_tel_aboutUs: {
			Methods.tel(this, "4000000000");
			break;
		}
		case R.id.llyt_qq_aboutUs: {
			Methods.copy("123456789", this);
			Validate.Toast(this, "QQ号码复制完毕");
			break;
		}
		case R.id.llyt_weibo_aboutUs: {
			Methods.strURL = "http://m.weibo.cn/u/1234567890";
			Methods.backToActivity = "AboutUsActivity";
			Methods.mainActivity.showWebView();
			break;
		}
		case R.id.llyt_tencent_aboutUs: {
			Methods.strURL = "http://t.qq.com/example_account";
			Methods.backToActivity = "AboutUsActivity";
			Methods.mainActivity.showWebView();
			break;
		}
		case R.id.llyt_weixin_aboutUs: {
			Methods.copy("example_account", this);
			Validate.Toast(this, "微信号码复制完毕");
			break;
		}
		case R.id.llyt_officalWebSite_aboutUs: {
			Methods.strURL = "http://shop.example";
			Methods.backToActivity = "AboutUsActivity";
			Methods.mainActivity.showWebView();
			break;
		}
		case R.id.mhead_left_img: {
			backActivity();
			break;
		}
		default:
			break;
		}
	}
}
