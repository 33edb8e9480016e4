/*
 * Shows the current user's message list. onCreate builds the screen and the UI-thread handler,
 * then starts MsgThread, which runs getList in the background. getList reports doGetting, fetches
 * XML for the stored user ID and, on success, fills listItem with a fixed welcome row followed by
 * one row per parsed UserMessage before posting doSuccess; the handler then binds listItem to the
 * ListView through setList. Failures post doFail or doFailNet, which close the progress dialog and
 * show a toast. Opening the screen also resets the unread message count that the main activity
 * displays.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.UserMessage;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends Activity  {
	ListView list;
	Handler mHandler;
	String mXml;
	/**
	 * Each row is keyed by MessageFrom, MessageDate and MessageContent. The worker thread writes
	 * it in getList, and setList reads it on the UI thread only after doSuccess has been posted.
	 */
	private List<HashMap<String, String>> listItem = null;
	private Message msg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		list = (ListView) findViewById(R.id.ListMessage);
		initBackButton();
		Methods.findHeadTitle(MessageActivity.this,R.string.mymassage);
		// The handler must exist before the worker starts, because getList sends to mHandler
		// straight away.
		MsgHandler();
		new Thread(new MsgThread()).start();	
		// Clears the message counter in Methods and the main activity's pop count, then asks the
		// main activity to redraw that count.
		Methods.setMessage(0);
		Methods.mainActivity.intPopMessage=0;
		Methods.mainActivity.showPopCount();
	}
	
	// Handler for callbacks to the UI thread
	private void MsgHandler(){
		// Created in onCreate on the UI thread, so handleMessage runs there and maps each status
		// code posted by getList to a dialog, list or toast update.
		mHandler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {
	            switch (msg.what) { 
	            case R.id.doGetting:
	            	Validate.createProgressDialog();
	            	break;
	            case R.id.doSuccess:
	            	Validate.closeProgressDialog();
	            	setList();
	            	break; 
	            case R.id.doFail:
	            	Validate.closeProgressDialog();
	            	Methods.ToastFail(MessageActivity.this);
	            	break;
	            case R.id.doFailNet:
	            	Validate.closeProgressDialog();
	            	Methods.ToastFailNet(MessageActivity.this);
	            	break;                         
	           }
	    	}
		};
	}

	private void initBackButton() {
		View mImBtnBack;
		mImBtnBack = Methods.findHeadLeftView(MessageActivity.this,0);
		mImBtnBack.setOnClickListener(mBack);
	}

	public final View.OnClickListener mBack = new View.OnClickListener() {
		public void onClick(View v) {
				backActivity();
		}
	};
	
	/**
	 * The key and view arrays pair up by position: MessageFrom goes to tv_message_type,
	 * MessageDate to tv_message_date and MessageContent to tv_message_content.
	 */
	void setList(){
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem, R.layout.list_message_item,// ListItem的XML实现
				new String[] { "MessageFrom","MessageDate", "MessageContent" },
				new int[] { R.id.tv_message_type,R.id.tv_message_date,
						R.id.tv_message_content });

		list.setVisibility(View.VISIBLE);		
		list.setAdapter(listItemAdapter);
	}
	   
    private void getList(){
		// A netWorkType of 0 is treated as no connection, so the request is skipped and the
		// network-failure toast is shown.
		if(Methods.netWorkType==0){
			msg = new Message();  
    	    msg.what = R.id.doFailNet;  
    	    mHandler.sendMessage(msg);
		}
		else{
			msg = new Message(); 
            msg.what = R.id.doGetting;  
            mHandler.sendMessage(msg);
			HashMap<String, String> map = new HashMap<String, String>(); 
			
			SharePreferencesUser sp = new SharePreferencesUser(getApplicationContext());
			map.put("userID", sp.getUserID());
			
			// Blocking network call, which is why getList runs on MsgThread and not on the UI
			// thread; a null reply is reported as a network failure.
			mXml = Methods.getXML("http://app.example/prot/messagesinfo.php", map);	
			if (mXml == null) {
				msg = new Message(); 
	            msg.what = R.id.doFailNet;  
	            mHandler.sendMessage(msg);
			}else{
				if(Methods.isReturnSuccess(mXml)){
					// A new list is built on each success, so the welcome row is always first; for
					// example, two server messages give three rows.
					listItem = new ArrayList<HashMap<String, String>>();
					String strMessage = "欢迎使用拍拍看客户端！\n拍拍看-最简单好用的二维码扫描软件,整合最尖端的物联网+移动互联网+纹理防伪技术,为手机用户提供查验真假、积分换礼、幸运抽奖等购物增值服务";
					HashMap<String, String> welcomeMap = new HashMap<String, String>();
					welcomeMap.put("MessageFrom", "拍拍看");
					
					SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					// The welcome row is dated with the device clock at load time, in
					// year-month-day hour:minute:second form.
					welcomeMap.put("MessageDate",sDateFormat.format(new Date())); 
					
					welcomeMap.put("MessageContent",strMessage);
					listItem.add(welcomeMap);
					List<Object> messageList = Methods.getParserFromXmlList(mXml, UserMessage.class, null);
					
					for (int i = 0; i < messageList.size(); i++) {
						UserMessage userMessage = (UserMessage) messageList.get(i);
						HashMap<String, String> itemMap = new HashMap<String, String>();
						// getNto fills the sender column, getDateTime the date and getContent the
						// body of each row.
						itemMap.put("MessageFrom", userMessage.getNto());
						itemMap.put("MessageDate", userMessage.getDateTime());
						itemMap.put("MessageContent",userMessage.getContent());
						listItem.add(itemMap);
					}				
					 msg = new Message(); 
			         msg.what = R.id.doSuccess;  
			         mHandler.sendMessage(msg);
				}
				else{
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

	class MsgThread implements Runnable {
		public void run() {
			getList();
		}
	}
	
	/**
	 * Both the header button and the back key return to UserManagerActivity through the main
	 * activity instead of finishing this screen.
	 */
	void backActivity(){
		Methods.mainActivity.backOff(MessageActivity.this,"com.alletec.ppk365.user.UserManagerActivity","UserManagerActivity");
	}

    /**
     * 响应返回键事件
     */
    @Override
    public void onBackPressed() {
    	backActivity();
    }
}
