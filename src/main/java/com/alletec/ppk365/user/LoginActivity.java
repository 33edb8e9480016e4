/*
 * Shows the account and password login screen, with links to registration and password recovery
 * and buttons for Tencent and Weibo authorization. A tap on the login button validates the fields
 * and runs Login on a new thread. Login calls the server synchronously and reports progress and
 * outcome as Message codes to mHandler. That handler is created in onCreate on the main thread, so
 * its handleMessage can safely touch the dialog and views. mUsername, mPwd and loginBean are
 * shared between the click, the worker and the handler; the Tencent receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.Account;
import com.alletec.ppk365.model.LoginBean;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.auth.Tencent_AuthReceiver;
import com.alletec.ppk365.utils.auth.Weibo_Listener_AuthGet;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;
import com.tencent.tauth.TencentOpenAPI2;
import com.weibo.sdk.android.Weibo;

public class LoginActivity extends Activity implements View.OnClickListener{

	private TextView mBtnReg,mBtnForgetPwd;// 注册,找回密码
	private RelativeLayout mBtnLogin;// 登录
	private EditText mEtUsername, mEtPwd;// 用户名,密码
	private ImageView login_Tencent,login_Weibo;// 腾讯,微博登录按钮
	private Tencent_AuthReceiver receiver;//腾讯授权回调

	private ProgressDialog m_pDialog;
	private Intent mIntent;// 作为启动另一个activity
	/**
	 * Null when the screen is opened without extras; only then does a successful login move on to
	 * UserManagerActivity.
	 */
	private Bundle mBundle;// 点击进入此界面前的实例化bundle
	private SharePreferencesUser mSp;
	private Validate mValidate;// 验证实例化对象
	private String mFailedMsg = null;
	private final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set on the main thread in onClick before the worker starts, read by Login through
	 * loginThread, and saved by the success handler.
	 */
	private String mUsername = null, mPwd = null;//暂存用户名，密码
	private Handler handler = new Handler();
	private Handler mHandler = null;// 处理结果，在handleMessage里面运行在主线程，所以可以做UI界面的处理
	private Weibo mWeibo;//微博认证对象
	/**
	 * Assigned by the worker before doFail is sent, so the handler can show its getInfo text.
	 */
	private LoginBean loginBean = null;//接收登录网络返回的数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Log.d("uesrid",new SharePreferencesUser(getApplicationContext()).getUserID());
		mIntent = new Intent();
		mBundle = getIntent().getExtras();
		// Must run before any click can start the worker; building the handler here ties it to the
		// main thread.
		LoginHandler();// 消息处理
		mSp = new SharePreferencesUser(this);// 共享参数
		findView();// 查找控件id
		registerIntentReceivers();// 注册接收器
		setOnClickListener();// 注册侦听事件
		// Runs after findView because it fills the EditTexts with the stored Account.
		initActivity();// Sharedpreferences获取值，默认填入值
	}
	
	private void findView() {
		mBtnReg = (TextView) findViewById(R.id.tv_regPwd_login);
		mBtnForgetPwd = (TextView) findViewById(R.id.tv_forgetPwd_login);
		mBtnLogin = (RelativeLayout) findViewById(R.id.login_bt);
		mEtUsername = (EditText) findViewById(R.id.user);
		mEtUsername.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEtPwd = (EditText) findViewById(R.id.pwd);
		login_Tencent = (ImageView) findViewById(R.id.login_Tencent);
		login_Weibo = (ImageView) findViewById(R.id.login_Weibo);
		// A single Weibo instance, built with the app's key and redirect URL, is reused by every
		// Weibo tap.
		mWeibo =  Weibo.getInstance(CST_Auth.Weibo_Consumer_Key, CST_Auth.Weibo_Redirect_Url);
	}

	private void setOnClickListener() {// 侦听事件
		mBtnLogin.setOnClickListener(this);
		mBtnForgetPwd.setOnClickListener(this);
		mBtnReg.setOnClickListener(this);
		login_Tencent.setOnClickListener(this);
		login_Weibo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterIntentReceivers();
		}
	}
	/**
	 * Handles the four codes sent by Login: doGetting shows the spinner, doSuccess stores
	 * credentials and may navigate, doFail shows the server's info text, and doFailNet shows the
	 * network toast.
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
					// Stores the trimmed values captured at click time, which initActivity later
					// uses to refill the fields.
					mSp.saveUserInfo(mUsername, mPwd);// 保存账户信息
					m_pDialog.dismiss();

					if (mBundle == null) {// 需要直接跳入UserManager
						mIntent.setClass(LoginActivity.this,
								UserManagerActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ,
								R.id.doLoadNet);

						Methods.mainActivity.SwitchActivity(mIntent,
								"UserManagerActivity");
					}
					break;
				case R.id.doFail:// 登录失败
					m_pDialog.dismiss();
					Validate.Toast(LoginActivity.this, "登录失败："+loginBean.getInfo());
					break;
				case R.id.doFailNet:// 网络访问失败
					// The null check is needed because doFailNet can come from the no-network
					// branch before doGetting has ever created the dialog.
					if (m_pDialog != null) m_pDialog.dismiss();
					Methods.ToastFailNet(LoginActivity.this);
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Runs on the worker thread and blocks on LoginToServer, so it reaches the UI only through
	 * mHandler. If netWorkType is 0 it sends doFailNet without a request. A null bean also gives
	 * doFailNet, isSuccess "1" gives doSuccess, and any other value gives doFail. Each outcome
	 * also updates the static Methods.mIsLogin and mUID.
	 */
	private void Login(String username,String password) {
		Message msg;// 作为传递消息---handler用
		if (Methods.netWorkType == 0) {// 无网络
			msg = new Message();
			msg.what = R.id.doFailNet;
			mHandler.sendMessage(msg);
		} else {// 有网络
			
			msg = new Message();
			// Sent before the blocking call so the spinner is up while the request runs.
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);
			
			loginBean = Methods.LoginToServer(
					getApplicationContext(), username,
					password);

			msg = new Message();
			if (loginBean == null) {
				msg.what = R.id.doFailNet;
				Methods.mIsLogin = false;
				Methods.mUID = "";
				mHandler.sendMessage(msg);
			} else {
				// Plain string comparison, so a reply of "0", or any value other than "1", is
				// treated as failure.
				if (loginBean.getIsSuccess().equals("1")) {
					SharePreferencesUser sp = new SharePreferencesUser(
							getApplicationContext());
					// The user id is persisted here on the worker thread; the username and
					// password are saved later by the handler on doSuccess.
					sp.setUserID(loginBean.getUserId());
					
					Methods.mIsLogin = true;
					Methods.mUID = loginBean.getUserId();
					msg.what = R.id.doSuccess;
					mHandler.sendMessage(msg);
				} else {
					msg.what = R.id.doFail;
					Methods.mIsLogin = false;
					Methods.mUID = "";
					mHandler.sendMessage(msg);
				}

			}
		}
	}
	
	private void createProgressDialog() {
		// Created once and reused for later attempts; cancelable, so back dismisses the spinner
		// without stopping the request.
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

	/**
	 * Checks the username first, so at most one toast is shown; the result is true only when
	 * neither field is empty according to Validate.IsEmpty.
	 */
	private boolean isValid(String username,String password) {
		boolean result = false;
		mValidate = new Validate();// 验证对象初始化
		if (mValidate.IsEmpty(username)) {// 判断用户名
			Toast.makeText(
					getApplicationContext(),
					"" + getResources().getText(R.string.userid)
							+ getResources().getText(R.string.isempty),
					Toast.LENGTH_SHORT).show();
		} else if (mValidate.IsEmpty(password)) {// 判断密码
			Toast.makeText(
					getApplicationContext(),
					"" + getResources().getText(R.string.text_pwd)
							+ getResources().getText(R.string.isempty),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void Toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	private void initActivity() {// 初始化数据
		Account account = new SharePreferencesUser(getApplicationContext()).getAccount();// 获取用户名，密码

		mEtUsername.setText(account.getUsername());// 填充上次登录的用户名
		mEtPwd.setText(account.getPassword());// 填充密码
	}

	private boolean isLoginSuccess() {// 检测是否登录成功
		boolean result = true;

		return result;
	}

	public void onClick(View v) {
		// The keyboard is hidden before any action, whichever button was tapped.
		Methods.hideSoftInput(v);
		switch (v.getId()) {
		case R.id.login_bt:// 登录按钮
			
			mUsername = mEtUsername.getText().toString().trim();
			mPwd = mEtPwd.getText().toString().trim();
			if (isValid(mUsername,mPwd)) {
				// A value of -1 from getAPNType means no network, and the worker is not started;
				// Login then checks Methods.netWorkType again.
				if (Validate.getAPNType(LoginActivity.this) != -1) {
					new Thread(new loginThread()).start();
				} else {
					Validate.Toast(
							getApplicationContext(),
							getResources().getString(
									R.string.network_not_available));
				}
				Log.d(TAG, "user:" + mUsername);
			}

			break;

		case R.id.tv_forgetPwd_login:// 找回密码
			Methods.backToActivity = "LoginActivity";
			mIntent = new Intent(this, GetPwdOneActivity.class);
			Methods.mainActivity.SwitchActivity(mIntent, "GetPwdOneActivity");
			break;
		case R.id.tv_regPwd_login:// 注册
			Methods.backToActivity = "LoginActivity";
			mIntent = new Intent(this, RegisterNewActivity.class);
			Methods.mainActivity.SwitchActivity(mIntent, "RegisterNewActivity");
			break;
		case R.id.login_Tencent:
			// The third-party buttons test Methods.netWorkType >= 1 instead of getAPNType.
			if (Methods.netWorkType >= 1) {
				TencentOpenAPI2.logIn(getApplicationContext(),
						CST_Auth.Tencent_OpenId, CST_Auth.Tencent_Scope,
						CST_Auth.Tencent_AppId, "_self",
						CST_Auth.Tencent_CALLBACK, null, null);
			} else {
				Validate.Toast(
						getApplicationContext(),
						getResources().getString(
								R.string.network_not_available));
			}

			break;
		case R.id.login_Weibo:
			if (Methods.netWorkType >= 1) {
				mWeibo.authorize(this, new Weibo_Listener_AuthGet(this,R.id.login_Weibo,null));
			} else {
				Validate.Toast(
						getApplicationContext(),
						getResources().getString(
								R.string.network_not_available));
			}
			
			break;
		}
	}
	
	/**
	 * Passes the type string as the TYPE extra that LoginExtraSelectActivity reads in onCreate;
	 * there "3" selects the Tencent tokens and any other value the Weibo ones.
	 */
	public void toLoginExtraSelectActivity(String strType){
		Intent mIntent = new Intent(LoginActivity.this,LoginExtraSelectActivity.class);
		mIntent.putExtra("TYPE", strType);
		Methods.mainActivity.SwitchActivity(mIntent, "LoginExtraSelectActivity");
	}

	public void loginExtra( String strSid ){
		Methods.login_QQ_WEIBO(this, strSid);
	}
	
	/**
	 * Reads mUsername and mPwd when run, so it uses the values set by the click that started it.
	 */
	class loginThread implements Runnable {
		public void run() {
			Login(mUsername,mPwd);
		}
	}

	private void registerIntentReceivers() {  
		// The receiver gets this activity and the login_Tencent id; the filter admits only
		// "com.tencent.auth.BROWSER" broadcasts.
		receiver = new Tencent_AuthReceiver(this, R.id.login_Tencent, null);
		IntentFilter filter = new IntentFilter();  
	    filter.addAction("com.tencent.auth.BROWSER");  
	    registerReceiver(receiver, filter);  
	}
	
	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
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
	
	@Override
	protected void onRestart() {
		System.err.println("login onRestart");
		super.onRestart();
		
	}
	
	@Override
	public void onBackPressed() {
		Methods.showExitDialog(null);
		return;
	}
}
