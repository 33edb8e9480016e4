/*
 * Completes a Tencent or Weibo login, either by binding it to an existing account or by logging in
 * without binding. On the bind button, the first tap reveals the account form; a second tap
 * validates the fields and starts a worker. Login on that worker sends the third-party openid,
 * token and expiry, taken from CST_Auth according to TYPE, plus any typed credentials to
 * ThirdLoginBind.php. It parses the XML reply into LoginExtraTwo, saves the account on success,
 * and reports to mHandler on the main thread. threadState blocks a second worker, and back
 * collapses the form before returning to LoginActivity.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.Account;
import com.alletec.ppk365.model.LoginExtraTwo;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.XmlParse;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.HashMap;
import java.util.Map;

public class LoginExtraSelectActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout mBtnBindLogin, mBtnNoBindLogin;
	private EditText mEtUsername, mEtPwd;
	private LinearLayout mLayoutEAccount;
	private TextView mTvBindLogin;
	private SharePreferencesUser mSp;

	private ProgressDialog m_pDialog;
	private Intent mIntent;
	private String strXML;

	private final String TAG = LoginExtraSelectActivity.class.getSimpleName();
	private Handler mHandler = null;// 处理结果，在handleMessage里面运行在主线程，所以可以做UI界面的处理
	/**
	 * 0 means idle and 1 means a worker is running. It is set to 1 on the main thread right after
	 * start, and reset by doFail, doFailNet and the no-network branch, but not by doSuccess, which
	 * leaves the screen.
	 */
	private int threadState = 0;
	private Message msg;

	private LoginExtraTwo loginExtraTwo;

	private String extraType = null;// "3"为腾讯，其余为微博

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_extra_select);
		// Expects the TYPE extra put by LoginActivity.toLoginExtraSelectActivity.
		extraType = getIntent().getExtras().getString("TYPE");
		mSp = new SharePreferencesUser(this);
		Log.d("uesrid", mSp.getUserID());
		mIntent = new Intent();
		LoginHandler();// 消息处理
		findView();// 查找控件id
		setOnClickListener();// 注册侦听事件
		initActivity();// Sharedpreferences获取值，默认填入值
	}

	private void findView() {
		mBtnBindLogin = (RelativeLayout) findViewById(R.id.btn_bind_extra_login);
		mBtnNoBindLogin = (RelativeLayout) findViewById(R.id.btn_nobind_extra_login);
		mEtUsername = (EditText) findViewById(R.id.username_bind_login);
		mEtPwd = (EditText) findViewById(R.id.password_bind_login);
		mLayoutEAccount = (LinearLayout) findViewById(R.id.layout_existAccount);
		mTvBindLogin = (TextView) findViewById(R.id.tv_btn_bind_extra_login);

	}

	private void setOnClickListener() {// 侦听事件
		mBtnBindLogin.setOnClickListener(this);
		mBtnNoBindLogin.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread; both failure cases reset threadState so the user can try again.
	 */
	private void LoginHandler() {// 消息
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					createProgressDialog();
					Log.d(TAG, "登录中");
					break;
				case R.id.doSuccess:// 登录成功
					m_pDialog.dismiss();
					mIntent.setClass(LoginExtraSelectActivity.this,
							UserManagerActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ,
							R.id.doLoadNet);

					Methods.mainActivity.SwitchActivity(mIntent,
							"UserManagerActivity");

					break;
				case R.id.doFail:
					Log.i("handler", "fail");

					m_pDialog.dismiss();
					Log.i("解析strXml", "解析前：" + strXML);
					// loginExtraTwo was parsed by the worker before doFail was sent, so its info
					// text is available here.
					Validate.Toast(getApplicationContext(),
							loginExtraTwo.getInfo());
					threadState = 0;

					break;
				case R.id.doFailNet:
					Log.i("handler", "failNet");

					m_pDialog.dismiss();
					Methods.ToastFailNet(LoginExtraSelectActivity.this);
					threadState = 0;
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Bind mode follows the form's visibility: visible sends oldbind "1" and the typed
	 * credentials, hidden sends "0" and empty strings. For example, an unbound Weibo login sends
	 * the Weibo openid, token and expiry with empty username and pwd.
	 */
	private void Login() {
		boolean blnIsBind = false;
		if (Methods.netWorkType == 0) {// 无网络
			// The reset is posted so it runs on the main thread, where onClick reads threadState.
			mHandler.post(new Runnable() {
				public void run() {
					threadState = 0;
				}
			});
			Validate.Toast(this, "无网络");
		} else {// 有网络
			msg = new Message();
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);

			Map<String, String> map = new HashMap<String, String>();
			blnIsBind = (mLayoutEAccount.getVisibility() == View.VISIBLE) ? true
					: false;
			map.put("oldbind", blnIsBind ? "1" : "0");
			map.put("type", extraType);
			map.put("openid",
					extraType.equals("3") ? CST_Auth.Tencent_OpenId
							: CST_Auth.Weibo_OpenId);
			map.put("token",
					extraType.equals("3") ? CST_Auth.Tencent_Access_token
							: CST_Auth.Weibo_Access_token);

			map.put("expireIn",
					extraType.equals("3") ? CST_Auth.Tencent_Expire_In
							: CST_Auth.Weibo_Expires_In);
			map.put("username", blnIsBind ? mEtUsername.getText().toString()
					: "");
			map.put("pwd", blnIsBind ? mEtPwd.getText().toString() : "");
			map.put("nItem", "1");

			strXML = Methods.getXML(
					"https://service.example/prot/ThirdLoginBind.php", map);

			msg = new Message();
			// A null reply means the request failed, so it is reported as a network failure, not a
			// server refusal.
			if (strXML == null) {
				msg = new Message();
				msg.what = R.id.doFailNet;
				Methods.mIsLogin = false;
				Methods.mUID = "";
				mHandler.sendMessage(msg);
			} else {
				loginExtraTwo = XmlParse.getXmlObject(strXML,
						LoginExtraTwo.class);
				if (loginExtraTwo.getIsSuccess().equals("1")) {
					Methods.mIsLogin = true;
					Methods.mUID = loginExtraTwo.getSid();

					blnIsBind = (mLayoutEAccount.getVisibility() == View.VISIBLE) ? true
							: false;

					// A bound login saves the typed username and password; an unbound one saves
					// those returned by the server. In both cases the sid becomes the stored user
					// id and Methods.mUID.
					mSp.saveUserInfo(blnIsBind ? mEtUsername.getText()
							.toString() : loginExtraTwo.getUsername(),
							blnIsBind ? mEtPwd.getText().toString()
									: loginExtraTwo.getPwd());
					mSp.setUserID(loginExtraTwo.getSid());

					msg = new Message();
					msg.what = R.id.doSuccess;
					mHandler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = R.id.doFail;
					Methods.mIsLogin = false;
					Methods.mUID = "";
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private void createProgressDialog() {
		// Built once on first use; later attempts reuse it.
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("登录中...");
			m_pDialog.setCancelable(true);
		}
		m_pDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private void initActivity() {// 初始化数据
		// Pre-fills the bind form with the last saved account.
		Account account = mSp.getAccount();

		mEtUsername.setText(account.getUsername());
		mEtPwd.setText(account.getPassword());
	}

	@Override
	public void onClick(View v) {
		Methods.hideSoftInput(v);
		switch (v.getId()) {
		case R.id.btn_bind_extra_login:
			// With the form hidden, the first tap only expands it and hides the no-bind button; a
			// tap with the form visible starts the login.
			if (mLayoutEAccount.getVisibility() == View.VISIBLE) {
				if (threadState == 0) {
					if (Validate.getAPNType(LoginExtraSelectActivity.this) == -1) {
						Validate.Toast(
								getApplicationContext(),
								getResources().getString(
										R.string.network_not_available));
					} else {
						if (isValid(mEtUsername.getText().toString(), mEtPwd
								.getText().toString())) {

							new Thread(new loginThread()).start();
							// Set after start() on the main thread, so a repeated tap before the
							// handler resets it gets the duplicate-click toast.
							threadState = 1;
						}
					}
				} else {
					Validate.Toast(this, "请勿重复点击");
				}

			} else {
				mLayoutEAccount.setVisibility(View.VISIBLE);
				mTvBindLogin.setText(getResources().getText(
						R.string.bindThisAccount));
				mBtnNoBindLogin.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_nobind_extra_login:
			if (threadState == 0) {
				if (Validate.getAPNType(LoginExtraSelectActivity.this) == -1) {
					Validate.Toast(
							getApplicationContext(),
							getResources().getString(
									R.string.network_not_available));
				} else {
					// No credential check here, since the unbound request sends empty username and
					// password.
					new Thread(new loginThread()).start();
					threadState = 1;
				}
			} else {
				Validate.Toast(this, "请勿重复点击");
			}
			break;
		default:
			break;
		}
	}

	class loginThread implements Runnable {
		public void run() {
			// Login may call Validate.Toast from this thread, and creating a Toast needs a Looper
			// on the calling thread.
			Looper.prepare();
			Login();
		}
	}

	/**
	 * Null is checked first, then length: the name must be longer than 10 characters and the
	 * password longer than 5. For example, a 10-character name is rejected and an 11-character one
	 * passes; "12345" fails as a password and "123456" passes.
	 */
	private boolean isValid(String strname, String strpwd) {
		boolean result = false;
		if (strname == null) {

			Validate.Toast(this, "请输入要绑定的账号");
		} else if (strpwd == null) {
			Validate.Toast(this, "请输入要绑定账号的密码");

		} else if (strname.length() <= 10) {
			Validate.Toast(this, "该账号无效");
		} else if (strpwd.length() <= 5) {
			Validate.Toast(this, "密码无效");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		backToLogin();
		return;
	}

	/**
	 * If the form is open, back closes it and restores the bind label and no-bind button; only
	 * when it is already closed does it switch to LoginActivity.
	 */
	void backToLogin() {
		if (mLayoutEAccount.getVisibility() == View.GONE) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			Methods.mainActivity.SwitchActivity(mIntent, "LoginActivity");
		} else {
			mLayoutEAccount.setVisibility(View.GONE);
			mTvBindLogin.setText(getResources().getText(R.string.bindAccount));
			mBtnNoBindLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}
}
