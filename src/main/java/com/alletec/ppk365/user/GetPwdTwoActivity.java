/*
 * Second step of password recovery: the user enters the SMS code, and a text link lets them ask
 * for it again. Submitting sends the phone number from Methods.getPwdPhone with the code for
 * checking, and status "1" moves to step three. A daemon timer created in onCreate ticks once a
 * second. Each tick lowers leftSeconds on the timer thread and posts doCount to the handler, which
 * updates the link text on the UI thread. The handler is built before the timer is scheduled
 * because every tick uses it. Back navigation returns to step one.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.GetPassword;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.XmlParse;
import com.alletec.ppk365.utils.cst.CST;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码第二步
 * 
 * */
public class GetPwdTwoActivity extends Activity {

	private View backView;
	private EditText etCode;
	private RelativeLayout rlytSubmit;
	private TextView tvSendSms;
	private Handler mhandler;
	private Timer mTimer;
	/**
	 * The link shows 100 before the first tick, then 99 after one second, and so on down to 1. The
	 * count reaches 0 after about 100 seconds.
	 */
	private int leftSeconds = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd_step_two);
		
		/*设置主标题内容*/
		Methods.findHeadTitle(this, R.string.getPwd);		
		/*设置顶部左按钮*/
		backView = Methods.findHeadLeftView(this, R.string.back);	
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {			
				backActivity();
			}
		});
		
		etCode = (EditText) findViewById(R.id.etCode_stepTwo);
		tvSendSms = (TextView) findViewById(R.id.tvResendSms_stepTwo);
		tvSendSms.setText(leftSeconds+"秒后重新获取");
		tvSendSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The resend request goes out only while the link is enabled; the handler enables
				// it once the count has reached zero.
				if(tvSendSms.isEnabled()){
					Map<String, String> map = new HashMap<String, String>();
					map.put(CST.MOBILE, Methods.getPwdPhone);
					String strXML = Methods.getXML("https://api.example/prot/get_code.php", map);
					GetPassword getPassword = XmlParse.getXmlObject(strXML, GetPassword.class);
					if(!"1".equals(getPassword.getStatus()) ){
						Validate.Toast(GetPwdTwoActivity.this, getPassword.getMsg());
					}
					else{
						Validate.Toast(GetPwdTwoActivity.this, "请查收短信");
					}
				}
						
			}
		});
		rlytSubmit = (RelativeLayout) findViewById(R.id.rlytSubmit_stepTwo);
		rlytSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// An empty code field is rejected here without any network request.
				if(etCode.getText()!=null&&etCode.getText().length()>0){
					map.put(CST.MOBILE, Methods.getPwdPhone);
					map.put(CST.CODE, etCode.getText().toString());
					String strXML = Methods.getXML("https://api.example/prot/check_code.php", map);
					GetPassword getPassword = XmlParse.getXmlObject(strXML, GetPassword.class);
					if("1".equals(getPassword.getStatus()) ){					
						Methods.mainActivity.SwitchActivity(new Intent(GetPwdTwoActivity.this,GetPwdThreeActivity.class),
								"GetPwdThreeActivity");
					}
					else{
						Validate.Toast(GetPwdTwoActivity.this, getPassword.getMsg());
					}
				}
				else{
					Validate.Toast(GetPwdTwoActivity.this, "请输入验证码");
				}
				
			}
		});
		
		MyHandler();
		// The true argument makes the timer thread a daemon; onDestroy still cancels it so that no
		// ticks arrive after the screen is gone.
		mTimer = new Timer(true);
		mTimer.schedule(new MyTimeTask(), 1000, 1000);
	}
	
	private void MyHandler(){
		mhandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doCount:
					// The handler reads leftSeconds when it handles the message, not when the
					// message was sent, so it always shows the current count.
					if (leftSeconds >= 1) {						
						tvSendSms.setText(leftSeconds + "秒后重新获取");
					}
					else if(leftSeconds==0&&!tvSendSms.isEnabled()){
						tvSendSms.setText("重新获取验证码");
						tvSendSms.setEnabled(true);
					}
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}
	
	void backActivity(){
		
		Methods.mainActivity.SwitchActivity(new Intent(this, GetPwdOneActivity.class), "GetPwdOneActivity");
        
	}

	/**
	 * 倒计时发送消息
	 * */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			if (leftSeconds >= 1) {
				// Nothing here resets leftSeconds, so the countdown runs only once per instance of
				// this screen, even after a resend.
				leftSeconds--;
				System.out.println("sendleftSeconds:"+leftSeconds);
				Message msg = new Message();
				msg.what = R.id.doCount;
				mhandler.sendMessage(msg);			
			}
		}

	}
}
