/*
 * Loads the signed-in user's account summary and shows it as the user centre page, which opens the
 * sub-pages and handles sign-out. initInfo builds a main-thread Handler and then starts a worker
 * thread that either reads a cached UserCenter from preferences or fetches it from the server. The
 * worker reports each stage as a Message whose what is a resource id, and the handler reacts on
 * the UI thread by showing progress, calling setData, caching the result or falling back to the
 * cache. Every navigation goes through SwitchActivity, which clears MainActivity's body and asks
 * the shared MainActivity instance to host the target.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.main.MainActivity;
import com.alletec.ppk365.model.UserCenter;
import com.alletec.ppk365.utils.DownImageLoadBitmapTask;
import com.alletec.ppk365.utils.DownImageLoadPathTask;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferenceUtil;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_SharePreferName;

import java.util.HashMap;

/**
 * 用户中心主页
 */
public class UserManagerActivity extends Activity implements View.OnClickListener {
	
	private View mBtnLogOff;//退出登录
	private TextView mTvUid;// 卡号用户名
	private TextView mTvSex;// 性别
	private ImageView mIMGHead;//头像
	private TextView mTvRegion;// 地区
	private ImageView mBtnModify;

	private TextView mTvCredit_Content;// 我的积分
	private TextView mTvPresent_Content;// 我的礼品
	private TextView mTvComplain_Content;// 我的投诉
	private TextView mTvMessage_Content;// 我的消息
	private TextView mTvAdr_Content;//收货地址管理

	private RelativeLayout mRlCredit;// 调我的积分
	private RelativeLayout mRlPresent;// 调我的礼品
	private RelativeLayout mRlComplain;// 调我的投诉
	private RelativeLayout mRlMessage;//消息
	private RelativeLayout mRlAdr;// 收货地址管理
	private RelativeLayout mRlPwdModify;// 调密码修改
	private RelativeLayout mRlLottery;// 调抽奖中心

	private static final String TAG = "UserManagerActivity";
	/**
	 * Mode codes passed to SwitchActivity; they only select a branch there and are never sent
	 * anywhere else.
	 */
	private static final int LOGOFF = 0;
	private static final int MODIFY = 1;
	private static final int CREDIT = 2;
	private static final int PRESENT = 3;
	private static final int COMPLAIN = 4;
	private static final int ADDRESS = 5;
	private static final int MESSAGE = 6;
	private static final int PWD_MODIFY = 7;
	private static final int LOTTERY = 8;
	private ImageView mBgHeader;
	/**
	 * Created on the UI thread by UserInfoHandler, so handleMessage runs there even though the
	 * worker thread sends the messages.
	 */
	private Handler mHandler = null;
	private String userID;
	/**
	 * Written by the worker thread (network parse or cache load) before it sends the message that
	 * makes the handler read it.
	 */
	private UserCenter userCenter = null;
	private Message msg = null;
	private String mXml = null;
	/**
	 * Either R.id.doLoadLocal (read the cached object first) or any other value (fetch from the
	 * network); it starts from the intent extra and may be switched to local after a network
	 * failure.
	 */
	private int loadMethod = 0;
	private SharePreferenceUtil spUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		// A pending return to the credit page skips building this screen: the marker is cleared so
		// later creations render normally, and the switch is posted so it runs after onCreate
		// returns.
		if ("CreditActivity".equals(Methods.backToActivity)) {
			Methods.backToActivity = null;
			new Handler().post(new Runnable() {
				public void run() {
					SwitchActivity(CREDIT);
				}
			});
		} else {
			// Views are bound before initInfo because the handler's setData writes into them, and
			// listeners are attached last.
			findview();
			initSpUtil();
			Bundle bd = getIntent().getExtras();
			// The extra under USERMAIN_OBJ chooses the load path; the same key also names the
			// cached object in preferences.
			loadMethod = bd.getInt(CST_SharePreferName.USERMAIN_OBJ);
			initInfo();
			setOnclickListener();
		}
	}


	private void findview() {
		mTvUid = (TextView) findViewById(R.id.tv_main_uid);
		mIMGHead = (ImageView) findViewById(R.id.imageView1);
		mBtnModify = (ImageView) findViewById(R.id.img_modify_usermain);
		mBtnLogOff = Methods.findHeadRightView(this, R.string.exit);
		Methods.findHeadTitle(this, R.string.usercenter);

		mTvSex = (TextView) findViewById(R.id.tv_main_sex);
		mTvRegion = (TextView) findViewById(R.id.tv_main_region);
		mTvCredit_Content = (TextView) findViewById(R.id.tv_mycredit_content);//积分
		mTvPresent_Content = (TextView) findViewById(R.id.tv_mygift_content);//礼品
		mTvComplain_Content = (TextView) findViewById(R.id.tv_mycomplain_content);//投诉
		mTvAdr_Content = (TextView) findViewById(R.id.tv_adrmanage_content);//地址管理
		mTvMessage_Content = (TextView) findViewById(R.id.tv_mymassage_content);//消息

		mRlCredit = (RelativeLayout) findViewById(R.id.Rl_Credit);//积分
		mRlCredit.setClickable(true);
		mRlPresent = (RelativeLayout) findViewById(R.id.Rl_Present);//礼品
		mRlPresent.setClickable(true);
		mRlLottery = (RelativeLayout) findViewById(R.id.Rl_Lottery);//抽奖
		mRlLottery.setClickable(true);
		mRlComplain = (RelativeLayout) findViewById(R.id.Rl_Complain);//投诉
		mRlComplain.setClickable(true);
		mRlAdr = (RelativeLayout) findViewById(R.id.Rl_Adr);//地址管理
		mRlAdr.setClickable(true);
		mRlMessage = (RelativeLayout) findViewById(R.id.Rl_Message);//消息
		mRlMessage.setClickable(true);
		mRlPwdModify = (RelativeLayout) findViewById(R.id.Rl_PwdModify);//修改密码
		mRlPwdModify.setClickable(true);
		mBgHeader = (ImageView) findViewById(R.id.bg_user_center);
	}

	private void setOnclickListener() {
		mBtnModify.setOnClickListener(this);
		mBtnLogOff.setOnClickListener(this);
		mRlCredit.setOnClickListener(this);
		mRlPresent.setOnClickListener(this);
		mRlComplain.setOnClickListener(this);
		mRlAdr.setOnClickListener(this);
		mRlMessage.setOnClickListener(this);
		mRlPwdModify.setOnClickListener(this);
		mRlLottery.setOnClickListener(this);
	}

	private void initSpUtil() {
		spUtil = new SharePreferenceUtil(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_modify_usermain://触发修改按钮
			Log.d("press", "modify button");
			SwitchActivity(MODIFY);
			break;
		case R.id.Rl_Credit://触发积分按钮
			SwitchActivity(CREDIT);
			break;
		case R.id.Rl_Present://触发礼品按钮
			SwitchActivity(PRESENT);
			break;
		case R.id.Rl_Lottery://触发抽奖按钮
			SwitchActivity(LOTTERY);
			break;
		case R.id.Rl_Complain://触发投诉按钮
			SwitchActivity(COMPLAIN);
			break;
		case R.id.Rl_Adr://触发地址管理按钮
			SwitchActivity(ADDRESS);
			break;
		case R.id.Rl_Message://触发消息按钮
			SwitchActivity(MESSAGE);
			break;
		case R.id.Rl_PwdModify://触发修改密码按钮
			SwitchActivity(PWD_MODIFY);
			break;
		case R.id.mhead_right_img://退出登录
			// Sign-out clears the login flag in both preferences and Methods.mIsLogin, blanks the
			// stored user id and removes all WebView cookies before opening the login page.
			SharedPreferences sp = this.getSharedPreferences(CST_SharePreferName.NAME_USERINFO,MODE_PRIVATE);
			sp.edit().putBoolean(CST_SharePreferName.ISLOGIN, false).commit();
			Methods.mIsLogin = false;
			sp.edit().putString(CST_SharePreferName.USERID, "").commit();
			
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();//清除所有COOKIE
			
			SwitchActivity(LOGOFF);
			break;
		}

	}

	private void SwitchActivity(int mode) {
		// The host body is emptied for every mode, including an unknown one, which then launches
		// nothing.
		MainActivity.mBody.removeAllViews();
		Intent mIntent = new Intent();
		switch (mode) {
		case LOGOFF:
			mIntent.setClass(UserManagerActivity.this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent, "NoLoginActivity");
			break;
		case MODIFY:
			mIntent.setClass(UserManagerActivity.this, UserInfoModify.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"UserInfoModify");
			break;

		case CREDIT:
			mIntent.setClass(UserManagerActivity.this,
					UserCreditActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"CreditActivity");
			break;
		case PRESENT:
			mIntent.setClass(UserManagerActivity.this,
					UserPresentActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"UserPresentActivity");
			break;
		case COMPLAIN:
			mIntent.setClass(UserManagerActivity.this,
					UserComplainActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"UserComplainActivity");
			break;
		case ADDRESS:
			mIntent.setClass(UserManagerActivity.this,
					AdrManagerActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"AdrManagerActivity");
			break;
		case MESSAGE:
			mIntent.setClass(UserManagerActivity.this,
					MessageActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"MessageActivity");
			break;
		case PWD_MODIFY:
			mIntent.setClass(UserManagerActivity.this,
					PwdModifyActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"PwdModifyActivity");
			break;
		case LOTTERY:
			mIntent.setClass(UserManagerActivity.this,
					UserLotteryActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Methods.mainActivity.SwitchActivity(mIntent,
					"UserLotteryActivity");
			break;
		default:
			break;
		}
	}

	private void UserInfoHandler() {
		// Messages are handled in the order the worker sends them, normally doGetting first and
		// then exactly one of doSuccess, doFail, doFailNet or doLoadLocal.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.createProgressDialog();
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					Log.d(TAG, "刷新");
					setData();
					System.out.println(userCenter.getCid());
					// After a successful fetch the object is serialised into the NAME_USERMAIN
					// preferences under USERMAIN_OBJ, which UserInfoThread reads on a later local
					// load.
					spUtil.setPreferences(CST_SharePreferName.NAME_USERMAIN,CST_SharePreferName.USERMAIN_OBJ, Methods
							.convertObjectToString(userCenter));
					break;
				// The server answered but IsSuccess was not "1": the user is sent to the login
				// page and marked as logged out in memory and in preferences.
				case R.id.doFail:
					Validate.closeProgressDialog();
					Methods.ToastFail(UserManagerActivity.this);
					Intent mIntent = new Intent(UserManagerActivity.this,
							LoginActivity.class);
					Methods.mainActivity.SwitchActivity(mIntent,
							"LoginActivity");
					Methods.mIsLogin = false;
					Methods.mUID = null;
					new SharePreferencesUser(UserManagerActivity.this).setIsLogin(false);
					
					break;
				case R.id.doFailNet:
					Validate.closeProgressDialog();
					Methods.ToastFailNet(UserManagerActivity.this);
					// Falls back to the cache only once; when loadMethod is already local, a
					// second network failure only shows the toast, so the retry cannot loop.
					if (loadMethod != R.id.doLoadLocal) {
						loadMethod = R.id.doLoadLocal;
						initInfo();
					}
					break;
				case R.id.doLoadLocal:
					setData();
					break;
				}
			};
		};
	}

	
	/**
	 * Fills the page from userCenter and pushes the unread message, complaint and gift counts to
	 * MainActivity's badges; it must run on the UI thread.
	 */
	void setData(){
		/*获取消息数*/
		int hasReadMessage = spUtil.getPreferences(CST_SharePreferName.NAME_USERMAIN).getInt(CST_SharePreferName.USERMAIN_MESSAGE, 0);
		
		// An empty user name falls back to the card id.
		mTvUid
				.setText((userCenter.getUserName().length() < 1) ? userCenter
						.getCid() : userCenter.getUserName());
		// Only a sex value shorter than two characters is shown, otherwise the field is blanked.
		mTvSex
				.setText((userCenter.getSex().length() < 2) ? userCenter
						.getSex() : "");
		/*设置头像*/
		mIMGHead.setImageDrawable(null);
		// A value of two or more characters gets the default head, the literal compared next gets
		// the man head, and anything else, including an empty string, gets the woman head; the
		// download below may later replace it.
		if(userCenter.getSex().length() >= 2){
			mIMGHead.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
		}else if("男".equals(userCenter.getSex())){
			mIMGHead.setImageDrawable(getResources().getDrawable(R.drawable.head_man));
		}else{
			mIMGHead.setImageDrawable(getResources().getDrawable(R.drawable.head_woman));
		}
		String Region = "";
		// A province of at most one character yields the fixed default region; a province equal to
		// the city after trimming is not repeated, so province "A", city "A", district "B" gives
		// "AB".
		if (userCenter.getProvince().length() <= 1) {
			Region= "海南海口龙华区";
		} else if (userCenter.getProvince().trim().equals(userCenter.getCity().trim())) {
			Region= userCenter.getCity() + userCenter.getDistrict();
		} else {
			Region= userCenter.getProvince() + userCenter.getCity()
					+ userCenter.getDistrict();
		}
		SharePreferencesUser spu = new SharePreferencesUser(getApplicationContext());
		spu.setUserRegion(Region);
		mTvRegion.setText(Region);
		
		mTvCredit_Content.setText(Html.fromHtml("您有<font color=red>"
				+ userCenter.getIntegral() + "</font>种商品积分"));
		mTvPresent_Content.setText(Html.fromHtml("您有<font color=red>"
				+ Integer.parseInt(userCenter.getGift()) + "</font>个礼品未领取"));
		mTvComplain_Content.setText(Html.fromHtml("您有<font color=red>"
				+ Integer.parseInt(userCenter.getComplaint())
				+ "</font>条投诉回复"));
		
		if(userCenter.getAddress().length() >=2 ){
			mTvAdr_Content.setText(userCenter.getAddress());
		}else{
			mTvAdr_Content.setText("您还未添加收货地址");
		}
		// An unread marker of 0, which is also the default when the key is absent, adds one to the
		// server count, so "3" is shown as 4.
		int intMessage = Integer.parseInt(userCenter.getMessageCenter());
		if (hasReadMessage == 0) {
			intMessage++;
		}
		mTvMessage_Content.setText(Html.fromHtml("您有<font color=red>"+
				intMessage+"</font>条信息未读"));
		Methods.mainActivity.intPopMessage = intMessage;
		Methods.mainActivity.intPopComplaint = Integer.parseInt(userCenter.getComplaint());
		Methods.mainActivity.intPopPresent = Integer.parseInt(userCenter.getGift());
		Methods.mainActivity.showPopCount();
		
		// Both image tasks run asynchronously and update their views when finished, after setData
		// has returned.
		new DownImageLoadBitmapTask(this, mIMGHead, false, null, null, null)
		.execute(userCenter.getImage());

		new DownImageLoadPathTask(this, mBgHeader,
				CST_SharePreferName.NAME_NO_CLEAR, CST_SharePreferName.USER_MAIN_IMAGE_URL)
				.execute(userCenter.getCtouxbj());
	}

	/**
	 * Runs on the worker thread and communicates only by sending messages; with netWorkType 0 it
	 * reports doFailNet without making a request.
	 */
	private void getUserInfo() {
		
		if(Methods.netWorkType==0){
			msg = new Message();
			msg.what = R.id.doFailNet;
			mHandler.sendMessage(msg);
		}else{
			
			msg = new Message();
			msg.what = R.id.doGetting;
			mHandler.sendMessage(msg);
			HashMap<String, String> map = new HashMap<String, String>();
			userID = new SharePreferencesUser(getApplicationContext()).getUserID();
			Log.d("userID",userID);
			map.put("UserId", userID);
			String xml = Methods.getXML("http://shop.example/prot/newpersonal.php", map);
			// A null response is treated as a network failure rather than a server refusal.
			if(xml == null){
				msg = new Message();
				msg.what = R.id.doFailNet;
				mHandler.sendMessage(msg);
			}else{
				userCenter = (UserCenter) Methods.getParserFromXmlObject(xml,
						UserCenter.class);
				// Only IsSuccess equal to "1" counts as success; any other value leads to doFail.
				if (userCenter.getIsSuccess().equals("1")){//成功
					msg = new Message();
					msg.what = R.id.doSuccess;
					mHandler.sendMessage(msg);
				}else {
					msg = new Message();
					msg.what = R.id.doFail;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * The handler has to exist before the thread starts, because the worker sends to mHandler at
	 * once; a repeated call replaces both.
	 */
	private void initInfo() {
		UserInfoHandler();
		new Thread(new UserInfoThread()).start();
	}

	/**
	 * The back key opens the exit dialog instead of finishing this activity.
	 */
	public void onBackPressed() {
		Methods.showExitDialog(null);
	}

	class UserInfoThread implements Runnable {
		public void run() {
			// With no cached object the local path falls through to a network fetch, so a first
			// local load still gets data.
			if (loadMethod == R.id.doLoadLocal) {
				// 读取本地缓存的用户中心数据
				String strTmp = spUtil.getPreferences(CST_SharePreferName.NAME_USERMAIN).getString(
						CST_SharePreferName.USERMAIN_OBJ, null);
				if(strTmp == null){
					getUserInfo();
				}else{
					userCenter = (UserCenter) Methods.convertStringToObject(strTmp);
					msg = new Message();
					msg.what = R.id.doLoadLocal;
					mHandler.sendMessage(msg);
				}
			} else {
				getUserInfo();
			}
		}
	}
}
