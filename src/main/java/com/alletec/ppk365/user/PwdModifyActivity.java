/*
 * Lets a logged-in user change their password. onClick checks the three fields on the UI thread
 * and starts UpdateThread only when every check passes. UpdateThread runs updatePwd off the UI
 * thread: it sends the user ID with the old and new passwords, parses the XML reply into nResult
 * and posts a status code to mHandler. The handler closes the progress dialog and then either
 * shows a success toast and goes back, shows the server's info text, or reports a network error.
 * nResult is shared between the two threads, and the handler reads it only after the worker posts
 * doFail.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.NormalResult;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;

import java.util.HashMap;

public class PwdModifyActivity extends Activity implements View.OnClickListener {
	/** 标识用的常量 */
	private static final String OLD_PWD = "Pwd"; // 接受密码标识
	/**
	 * OLD_PWD and NEW_PWD are the request parameter names that updatePwd uses for the old and new
	 * passwords.
	 */
	private static final String NEW_PWD = "Pwd1";// 接受密码标识
	private static final int BACK = 1;
	private static final int CONFIRM = 2;
	// 声明指针对象
	private EditText mEtOld, mEtNew, mEtConfirm; // 声明修改密码文本框指针对象
	// 声明顶部返回按钮指针对象
	private View mImBack;
	private RelativeLayout mBtnConfirm;
	private Handler mHandler;// 声明handler指针对象
	private ProgressDialog m_pDialog;
	private String UserID;
	private String mUpdateInfo;
	private String strXML = null;
	/**
	 * Set by updatePwd before doSuccess or doFail is posted; the doFail branch of the handler
	 * reads its info text.
	 */
	private NormalResult nResult = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pwd);
		findView();
		UpdateHandler(); // 更新密码
		setOnclickListener();
	}

	/**
	 * 功能：取得用户页面组件元素
	 * 
	 */
	private void findView() {

		mImBack = Methods.findHeadLeftView(PwdModifyActivity.this,0);
		Methods.findHeadTitle(PwdModifyActivity.this,R.string.modify_pwd);
		mBtnConfirm = (RelativeLayout) findViewById(R.id.btn_confirm);
		mEtOld = (EditText) findViewById(R.id.editTextOld);
		mEtNew = (EditText) findViewById(R.id.editTextNew);
		mEtConfirm = (EditText) findViewById(R.id.editTextConfirm);
	}

	/**
	 * 功能：执行相应事件
	 * 
	 */
	private void setOnclickListener() {
		mImBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The soft keyboard is hidden before either button's action runs.
		Methods.hideSoftInput(v);
		switch (v.getId()) {
		case R.id.mhead_left_img:
			backActivity();
			break;
		case R.id.btn_confirm:
			Log.d("password", "modify password!");
			// The checks run in order and stop at the first failure, so only one toast appears.
			// Lengths 1 to 5 are rejected: "12345" fails and "123456" passes. The confirmation
			// must equal the new password exactly.
			if (mEtOld.getText().length() == 0) {
				Validate.Toast(PwdModifyActivity.this, "请输入旧密码");
			} else if (mEtOld.getText().length() <= 5) {
				Validate.Toast(PwdModifyActivity.this, "旧密码长度不得少于6位");
			} else if (mEtNew.getText().length() == 0) {
				Validate.Toast(PwdModifyActivity.this, "请输入新密码");
			} else if (mEtNew.getText().length() <= 5) {
				Validate.Toast(PwdModifyActivity.this, "新密码长度不得少于6位");
			} else if (mEtConfirm.getText().length() == 0) {
				Validate.Toast(PwdModifyActivity.this, "请再次输入新密码");
			} else if (!mEtNew.getText().toString()
					.equals(mEtConfirm.getText().toString())) {
				Validate.Toast(PwdModifyActivity.this, "您两次输入的新密码不一致");
			} else {
				// The request runs on a new thread because updatePwd makes a blocking network call
				// and reports back only through mHandler.
				new Thread(new UpdateThread()).start();// 线程开始
			}

			break;
		}
	}

	// 实例化handler对象
	private void UpdateHandler() {
        // Created on the UI thread during onCreate, so every status posted by updatePwd is handled
        // on the UI thread.
        mHandler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {
	            switch (msg.what) { 
	            case R.id.doGetting:
	            	Validate.createProgressDialog();
	            	break;
	            case R.id.doSuccess:
	            	Validate.closeProgressDialog();
	            	Validate.Toast(PwdModifyActivity.this,"密码修改成功！");
	            	backActivity();
	            	break;  
	            case R.id.doFail:
	            	Validate.closeProgressDialog();
	            	Validate.Toast(PwdModifyActivity.this,"修改失败:"+nResult.getInfo());	            	
	            	break;
	            case R.id.doFailNet:
	            	Validate.closeProgressDialog();
	            	Methods.ToastFailNet(PwdModifyActivity.this);
	            	break;    
	           }
	    	}
		};
	}

	// 修改密码的子线程
	class UpdateThread implements Runnable {
		public void run() {
			updatePwd();
		}
	}

	/**
	 * 功能：修改密码
	 * 
	 */
	private void updatePwd() {
		Message msg;
		// A netWorkType of 0 is treated as no connection, so no request is sent.
		if(Methods.netWorkType==0){
			msg = new Message();  
    	    msg.what = R.id.doFailNet;  
    	    mHandler.sendMessage(msg);
		}else{
			// The field texts are read here, on the worker thread, when the request starts.
			HashMap<String, String> map = new HashMap<String, String>();

			// The user ID comes from Methods.mUID, while MessageActivity reads it from
			// SharePreferencesUser.
			map.put("UserId", Methods.mUID);
			map.put(OLD_PWD, mEtOld.getText().toString());
			map.put(NEW_PWD, mEtNew.getText().toString());

			msg = new Message();
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);
			strXML = Methods.getXML("https://app.example/prot/UpdatePassword.php", map);
			if (strXML == null) {
				msg = new Message();
				msg.what = R.id.doFailNet;
				mHandler.sendMessage(msg);
			} else {
				nResult = (NormalResult) Methods.getParserFromXmlObject(strXML,NormalResult.class);
				// Only the string "1" counts as success; any other value posts doFail.
				if (nResult.getIsSuccess().equals("1")) {
						 msg = new Message();  
				         msg.what = R.id.doSuccess;  
				         mHandler.sendMessage(msg);
				} else {
					msg = new Message();  
			        msg.what = R.id.doFail;  
			        mHandler.sendMessage(msg);
				}
			}
		}

	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
     * 响应返回键事件
     */
    @Override
    public void onBackPressed() {
    	backActivity();
    }
	
    /**
     * Reached from the header button, from the back key and after a successful change. It always
     * returns to UserManagerActivity through the main activity.
     */
    void backActivity(){
		Methods.mainActivity.backOff(PwdModifyActivity.this,"com.alletec.ppk365.user.UserManagerActivity","UserManagerActivity");
    }
    
}
