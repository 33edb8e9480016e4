/*
 * Third step of password recovery: it sets the new password and logs the user in. The submit
 * handler requires both fields to be non-empty and equal. It then posts the phone number saved by
 * step one in Methods.getPwdPhone together with the new password. A status-1 reply with a session
 * id of at least two characters stores that id in SharePreferencesUser and Methods.mUID, sets
 * Methods.mIsLogin, and switches to the success screen. Any other reply shows the server message.
 * The header cancel view returns to the login screen.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.GetPassword;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.XmlParse;
import com.alletec.ppk365.utils.cst.CST;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第三步，重置密码
 * 
 * */
public class GetPwdThreeActivity extends Activity {

	private View backView;
	private EditText etPwd,etPwdConfirm;
	private RelativeLayout rlytSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd_step_three);
		
		/*设置主标题内容*/
		Methods.findHeadTitle(this, R.string.resetPwd);		
		/*设置顶部左按钮*/
		backView = Methods.findHeadLeftView(this, R.string.cancel);	
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {			
				Methods.mainActivity.SwitchActivity(new Intent(GetPwdThreeActivity.this, LoginActivity.class),
						"LoginActivity");
			}
		});
		etPwd = (EditText) findViewById(R.id.etPwd_stepThree);
		etPwdConfirm = (EditText) findViewById(R.id.etPwdConfirm_stepThree);
		rlytSubmit = (RelativeLayout) findViewById(R.id.rlytSubmit_stepThree);
		rlytSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in order and stop at the first failure, so an empty first field
				// is reported even when the confirm field is also empty.
				if(etPwd.getText()==null||etPwd.getText().length()==0){
					Validate.Toast(GetPwdThreeActivity.this, "请输入新密码");
				}
				else if(etPwdConfirm.getText()==null||etPwdConfirm.getText().length()==0){
					Validate.Toast(GetPwdThreeActivity.this, "请输入确认密码");
				}
				else if(!etPwd.getText().toString().equals(etPwdConfirm.getText().toString())){
					Validate.Toast(GetPwdThreeActivity.this, "您两次输入的密码不一致");
				}
				else{
					Map<String, String> map = new HashMap<String, String>();				
					map.put(CST.MOBILE, Methods.getPwdPhone);
					map.put(CST.PWD, etPwd.getText().toString());
					/*网络请求并保存信息*/
					String strXML = Methods.getXML("https://api.example/prot/renew_pwd.php", map);
					GetPassword getPassword = XmlParse.getXmlObject(strXML, GetPassword.class);
					// Both conditions must hold: a status "1" reply whose sid is a single
					// character, such as "7", is still shown as a failure.
					if("1".equals(getPassword.getStatus())&&getPassword.getSid().length()>=2){
						/*用户登录成功*/
						new SharePreferencesUser(GetPwdThreeActivity.this).setUserID(getPassword.getSid());
						Methods.mIsLogin = true;
						Methods.mUID = getPassword.getSid();
						Methods.mainActivity.SwitchActivity(new Intent(GetPwdThreeActivity.this,GetPwdFourActivity.class),
								"GetPwdFourActivity");
					}
					else{
						Validate.Toast(GetPwdThreeActivity.this, "修改密码失败："+getPassword.getMsg());	
					}
				}
			}
		});
		
	
	}
}
