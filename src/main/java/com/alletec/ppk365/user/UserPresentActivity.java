/*
 * Fetches the user's redeemed gifts and lists each one's name, credit spent and exchange date.
 * initList creates a main-thread Handler and then starts a worker thread that requests the list
 * and sends progress and result messages to it. On doSuccess the handler binds the prepared rows
 * to the ListView and switches between the list and the empty-data layout; failures only show a
 * toast. Both the header back button and the back key return to the user centre through
 * MainActivity.backOff.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.UserPresent;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserPresentActivity extends Activity {
	private View mImBtnBack;// 返回键
	private TextView tvNoRecord;//列表空数据
	private String UserID;//用户ID
	private Handler mHandler;
	private String mXml;//xml数据
	private List<Object> presentList = null;
	/**
	 * Rows for SimpleAdapter, one map per gift keyed by the names given to the adapter; replaced
	 * on the worker thread before doSuccess is sent.
	 */
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	private LinearLayout layoutNullData,layoutListView;
	private Message msg = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_present);
		initBackButton();// 返回按钮初始化
		layoutNullData = (LinearLayout)findViewById(R.id.layout_null_data_user_present);
		layoutListView = (LinearLayout)findViewById(R.id.layout_listview_user_present);
		Methods.findHeadTitle(this, R.string.mygift);

		initList();// 初始化礼品列表
	}

	private void initBackButton() {
		mImBtnBack = Methods.findHeadLeftView(this, 0);
		mImBtnBack.setOnClickListener(mBack);
	}

	public final View.OnClickListener mBack = new View.OnClickListener() {

		public void onClick(View v) {

			Methods.mainActivity.backOff(UserPresentActivity.this,
					"com.alletec.ppk365.user.UserManagerActivity",
					"UserManager");

		}
	};

	/**
	 * Created on the UI thread before the worker starts, so every message, including the first
	 * doGetting, has a receiver and is handled on the UI thread.
	 */
	private void PresentHandler() {
		mHandler = new Handler() {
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
					Methods.ToastFail(UserPresentActivity.this);
					break;
				case R.id.doFailNet:
					Validate.closeProgressDialog();
					Methods.ToastFailNet(UserPresentActivity.this);
					break;

				}

			};
		};
	}

	private void getList() {
		
		// With netWorkType 0 no request is made; a null response is also reported as a network
		// failure, while a response without success marks doFail.
		if(Methods.netWorkType==0){
			msg = new Message();
			msg.what = R.id.doFailNet;
			mHandler.sendMessage(msg);
		}else{
			msg = new Message();
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);
			SharePreferencesUser spu = new SharePreferencesUser(getApplicationContext());
			UserID = spu.getUserID();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserId", UserID);
	
			mXml = Methods.getXML("http://shop.example/prot/wogift.php", map);
			Log.i("myPresent", "我的礼品："+mXml);
			if(mXml == null){
				msg = new Message();
				msg.what = R.id.doFailNet;
				mHandler.sendMessage(msg);
			}else{
				if (Methods.isReturnSuccess(mXml)) {
					presentList = Methods.getParserFromXmlList(mXml,
							UserPresent.class, null);
					// A fresh list is built rather than cleared, so rows parsed here never mix
					// with those of an earlier load.
					listItem = new ArrayList<HashMap<String, String>>();// 清空列表
					for (int i = 0; i < presentList.size(); i++) {
						UserPresent cList = (UserPresent) presentList.get(i);
						HashMap<String, String> map1 = new HashMap<String, String>();
						map1.put("PresentName", cList.getPresentName());
						map1.put("ConsumedCredit", cList.getConsumedCredit());
						map1.put("ExchangeDate", cList.getExchangeDate());
						listItem.add(map1);
					}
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
	


	/**
	 * The from keys and to ids pair up by position, so PresentName fills tv_mypresent_name, and so
	 * on.
	 */
	private void setList() {
		ListView list = (ListView) findViewById(R.id.ListPresent);
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_present_item, new String[] { "PresentName",
						"ConsumedCredit", "ExchangeDate" }, new int[] {
						R.id.tv_mypresent_name, R.id.tv_mycredit_used,
						R.id.tv_myexchange_date });
		list.setAdapter(listItemAdapter);
		// An empty result hides the list and shows the no-data layout; on doFail or doFailNet this
		// method is not called and neither layout changes.
		if(listItem.size()==0){
			layoutNullData.setVisibility(View.VISIBLE);
			layoutListView.setVisibility(View.GONE);
		}else{
			layoutNullData.setVisibility(View.GONE);
			layoutListView.setVisibility(View.VISIBLE);
		}
	}// 自定义方法，显示列表

	class PresentThread implements Runnable {
		public void run() {
			getList();
		}
	}

	private void initList() {
		PresentHandler();
		new Thread(new PresentThread()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPostResume() {

		super.onPostResume();
	}

	public void onBackPressed() {
		Methods.mainActivity.backOff(UserPresentActivity.this,
				"com.alletec.ppk365.user.UserManagerActivity", "UserManagerActivity");
	}

}
