/*
 * First step of password recovery: it takes the registered phone number and asks the server to
 * send a verification code. The submit handler checks that the field is non-empty and matches
 * Methods.isRegexPhone. It then posts the number with Methods.getXML and parses the XML reply into
 * a GetPassword. On status "1" it keeps the number in the static Methods.getPwdPhone, which steps
 * two and three read, and switches to step two. Both the header back view and the hardware back
 * key go to the login screen through backActivity.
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
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.XmlParse;
import com.alletec.ppk365.utils.cst.CST;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第1步
 * */
public class GetPwdOneActivity extends Activity {

	private EditText etPhone;
	private View backView;
	private RelativeLayout rlytSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd_step_one);
		etPhone = (EditText)findViewById(R.id.etPhone_stepOne);
		/*设置主标题内容*/
		Methods.findHeadTitle(this, R.string.getPwd);		
		/*设置顶部左按钮*/
		backView = Methods.findHeadLeftView(this, R.string.back);	
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				backActivity();
			}
		});
		
		rlytSubmit = (RelativeLayout) findViewById(R.id.rlyt_submit_stepOne);
		rlytSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(etPhone.getText()==null||etPhone.getText().length()==0){
					Validate.Toast(GetPwdOneActivity.this, "请输入您注册时的手机号码");
				}
				else if(!Methods.isRegexPhone(etPhone.getText().toString())){
					Validate.Toast(GetPwdOneActivity.this, "您输入的手机号码有误");
				}
				else{
					/*网络请求并保存信息*/
					Map<String, String> map = new HashMap<String, String>();
					map.put(CST.MOBILE, etPhone.getText().toString());	
					String strXML = Methods.getXML("https://api.example/prot/get_code.php", map);
					GetPassword getPassword = XmlParse.getXmlObject(strXML, GetPassword.class);
					// Comparing from the literal means a missing status counts as a failure
					// instead of throwing.
					if("1".equals(getPassword.getStatus()) ){
						Methods.getPwdPhone = etPhone.getText().toString();
						Methods.backToActivity = "GetPwdOneActivity";
						Methods.mainActivity.SwitchActivity(new Intent(GetPwdOneActivity.this, GetPwdTwoActivity.class)
						, "GetPwdTwoActivity");
					}
					else{
						// Clearing the shared number on failure means Methods.getPwdPhone holds a
						// number only after a status-1 reply from this screen.
						Methods.getPwdPhone = null;
						Validate.Toast(GetPwdOneActivity.this, getPassword.getMsg());
					}
				}
			}
		});
	
	}
	

	
	@Override
	public void onBackPressed() {
		backActivity();
	}
	
	void backActivity(){
		Intent mIntent = new Intent(this, LoginActivity.class);
		Methods.mainActivity.SwitchActivity(mIntent, "LoginActivity");	
	}
	
}
