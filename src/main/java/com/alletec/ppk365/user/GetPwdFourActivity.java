/*
 * Final step of password recovery: it shows a countdown tip, then switches the main activity to
 * the user center. onCreate builds the handler and then schedules a timer task to run every
 * second, starting after one second. Each tick lowers leftSeconds on the timer thread and posts a
 * doCount message. The handler runs on the UI thread that created it; it redraws the tip, or at
 * zero it switches screens. onDestroy cancels the timer.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 成功修改密码界面
 * 
 * */
public class GetPwdFourActivity extends Activity {

	private TextView tvCount;
	private Handler mhandler;
	private Timer mTimer;
	/**
	 * The count goes 3, 2, 1, 0 on successive ticks, so the switch comes about three seconds after
	 * onCreate.
	 */
	private int leftSeconds = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd_step_four);
		
		/*设置主标题内容*/
		Methods.findHeadTitle(this, R.string.resetPwdSuccess);
		tvCount = (TextView) findViewById(R.id.tvLeftTimeTip_stepFour);
		tvCount.setText(leftSeconds + "秒后将自动跳转至用户中心 . . .");
		MyHandler();
		mTimer = new Timer();
		mTimer.schedule(new MyTimeTask(), 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	private void MyHandler(){
		mhandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case R.id.doCount:
					if (leftSeconds == 0) {
						/*刷新用户信息*/
						Intent mIntent = new Intent(GetPwdFourActivity.this,
								UserManagerActivity.class);
						mIntent.putExtra(CST_SharePreferName.USERMAIN_OBJ,
								R.id.doLoadNet);
						Methods.mainActivity.SwitchActivity(mIntent,
								"UserManagerActivity");
					} else {
						tvCount.setText(leftSeconds + "秒后将自动跳转至用户中心 . . .");
					}
					break;
				}
			}
		};
	}
	

	/**
	 * 倒计时发送消息
	 * */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			// The task stops posting once the count is zero, so the switch to the user center is
			// requested once.
			if (leftSeconds >= 1) {
				leftSeconds--;
				Message msg = new Message();
				msg.what = R.id.doCount;
				mhandler.sendMessage(msg);			
			}
		}

	}
}
