/*
 * Registers a new account with a phone number and a password. onClick validates the input and
 * starts registerThread, which calls doRegister in the background. doRegister reports doGetting,
 * sends UserName and Pwd, parses the XML reply into register and posts doSuccess, doFail or
 * doFailNet to the static mHandler. On success the handler saves the credentials and the returned
 * ID, marks the user as logged in both in SharePreferencesUser and in Methods, and switches to
 * UserManagerActivity. The agreement checkbox enables or disables the register button, and back
 * returns to LoginActivity.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.Register;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.HashMap;
import java.util.Map;

public class RegisterNewActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	/**
	 * Static, so it holds the handler of the most recently created instance; MyHandler assigns it
	 * in onCreate before any worker can send to it.
	 */
	private static Handler mHandler; // 声明handler对象
	/**
	 * Set by doRegister before doSuccess or doFail is posted; the handler reads getSid or getInfo
	 * from it.
	 */
	private Register register = null;
	private String strXML = null;
	/**
	 * Copied from the fields in onClick before the worker starts, so doRegister sends the values
	 * that passed validation.
	 */
	private String UserName,Pwd;
	private CheckBox chkAgreement;
	private TextView tView_agreement;
	private EditText et_user_reg, et_pwd_reg,et_pwd_confirm_reg;
	private ImageView btn_reg;// 注册按钮
	private View reg_btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		MyHandler();

		et_user_reg = (EditText) findViewById(R.id.et_user_reg);
		et_pwd_reg = (EditText) findViewById(R.id.et_pwd_reg);
		et_pwd_confirm_reg = (EditText) findViewById(R.id.et_pwd_confirm_reg);
		// Numeric input matches the phone-number check that onClick applies to this field.
		et_user_reg.setInputType(InputType.TYPE_CLASS_NUMBER);		
		btn_reg = (ImageView) findViewById(R.id.iv_reg_reg);
		btn_reg.setOnClickListener(this);
		reg_btnBack = Methods.findHeadLeftView(RegisterNewActivity.this,0);
		reg_btnBack.setOnClickListener(this);
		Methods.findHeadTitle(RegisterNewActivity.this,R.string.free_reg);
		tView_agreement=(TextView)findViewById(R.id.tvAgreement_register_new);
		tView_agreement.setOnClickListener(this);
		chkAgreement=(CheckBox) findViewById(R.id.chkAgreement_register_new);
		chkAgreement.setOnCheckedChangeListener(this);
		
	}
	private void MyHandler(){
		mHandler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {
	            switch (msg.what) { 
	            case R.id.doGetting:
	            	Validate.createProgressDialog();
	            	break;
	            case R.id.doSuccess:{
	            	Validate.closeProgressDialog();
	            	SharePreferencesUser sp = new SharePreferencesUser(RegisterNewActivity.this.getApplicationContext());
	            	// Stores the user name and password as typed on screen, and the server-issued
	            	// ID as the user ID.
	            	sp.saveUserInfo(et_user_reg.getText().toString(), et_pwd_reg.getText().toString());
	            	sp.setUserID(register.getSid());
	            	sp.setIsLogin(true);
	            	Methods.mIsLogin=true;
	            	
	            	// Methods.mUID is the ID that PwdModifyActivity later sends with password
	            	// changes.
	            	Methods.mUID=register.getSid();
	            	Intent it=new Intent(RegisterNewActivity.this, UserManagerActivity.class);
	            	// Passes doLoadNet under the USERMAIN_OBJ key as an extra for
	            	// UserManagerActivity.
	            	it.putExtra(CST_SharePreferName.USERMAIN_OBJ, R.id.doLoadNet);
					Methods.mainActivity.SwitchActivity(it,"UserManagerActivity");
	            	
				    break;  
	            }
	            case R.id.doFail:
	            	Validate.closeProgressDialog();
	            	Validate.Toast(RegisterNewActivity.this, register.getInfo());
	            	break;
	            case R.id.doFailNet:
	            	Validate.closeProgressDialog();
	            	Methods.ToastFailNet(RegisterNewActivity.this);
	            	break;
	           }
	    	}
		};
	}
	
	void doRegister() {
		Message msg;
		if (Methods.netWorkType == 0) {
			msg = new Message();  
             msg.what = R.id.doFailNet;  
             mHandler.sendMessage(msg);
		} else {
			    msg = new Message();  
		        msg.what = R.id.doGetting;  
		        mHandler.sendMessage(msg);
		        Map<String,String> map=new HashMap<String,String>();
	     		map.put("UserName", UserName);
	     		map.put("Pwd", Pwd);
	     		map.put("nItem", "1");
	     		strXML=Methods.getXML("https://app.example/prot/register.php", map);
	     					     		
	     		if(strXML==null){
	     			msg = new Message();  
	     			msg.what = R.id.doFailNet;  
	     			mHandler.sendMessage(msg);
	     		}else{
	     			register = (Register)Methods.getParserFromXmlObject(strXML, Register.class);
	     			// Only the string "1" counts as success; any other value posts doFail, whose
	     			// toast shows register's info text.
	     			if(register.getIsSuccess().equals("1")){
	     			        msg = new Message();  
	     			        msg.what = R.id.doSuccess;  
	     			        mHandler.sendMessage(msg); 
	     			}else{
	     				 msg = new Message();  
	     				 msg.what = R.id.doFail;  
	     				 mHandler.sendMessage(msg);
	     			}         			    
	     		}
		}
	}
	
	@Override
	public void onClick(View v) {
	   Methods.hideSoftInput(v);
	   switch (v.getId()) {
		case R.id.iv_reg_reg:
			UserName=et_user_reg.getText().toString();
			Pwd=et_pwd_reg.getText().toString();
			String pwdConfirmString=et_pwd_confirm_reg.getText().toString();
			// The checks stop at the first failure. The user name must pass isRegexPhone, the
			// password needs at least 6 characters (a 5-character one is rejected), and the
			// confirmation must match exactly.
			if (!Methods.isRegexPhone(UserName)) {//is not PhoneNumber
					Toast.makeText(RegisterNewActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else if (Pwd == null) {
					Toast.makeText(RegisterNewActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else if (pwdConfirmString == null) {
				Toast.makeText(RegisterNewActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		    }else if (Pwd.length() <= 5) {
					Toast.makeText(RegisterNewActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			}else if (!Pwd.equals(pwdConfirmString)) {
					Toast.makeText(RegisterNewActivity.this, "您输入两次密码不一致", Toast.LENGTH_SHORT).show();
			}
             else{
				new Thread(new registerThread()).start();
			}
			break;
		case R.id.tvAgreement_register_new:
			// Opens the agreement with startActivity, on top of this screen, rather than through
			// the main activity's switch.
			startActivity(new Intent(RegisterNewActivity.this, AgreementActivity.class));
			break;
		case R.id.mhead_left_img:
			backActivity();
			break;
		}
	}
	
	void backActivity() {
		Intent it=new Intent(RegisterNewActivity.this,LoginActivity.class);
		Methods.mainActivity.SwitchActivity(it,"LoginActivity");
	}

    /**
     * 响应返回键事件
     */
    @Override
    public void onBackPressed() {
    	backActivity();
    }
    
	// 执行注册，在线程中调用
	class registerThread implements Runnable {
		public void run() {
			// Attaches a Looper to this worker thread; status messages still go to mHandler, which
			// belongs to the UI thread.
			Looper.prepare();
			doRegister();
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Clickable and enabled both follow the checkbox, so the register button accepts taps only
		// while the agreement is ticked.
		if(isChecked){
			btn_reg.setClickable(true);
			btn_reg.setEnabled(true);
		}else{
			btn_reg.setClickable(false);
			btn_reg.setEnabled(false);	
		}
	}
}
