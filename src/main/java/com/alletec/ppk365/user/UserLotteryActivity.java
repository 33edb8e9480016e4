/*
 * Shows the signed-in user's lottery page: a rolling message line, a four-row window of recent
 * winners, the remaining ticket count and the user's tickets, each with a status button. Three
 * worker threads fetch XML with Methods.getXML and parse it with Methods.getParserFromXmlList into
 * the list fields, then post Messages to mHandler, which updates the views on the main thread. The
 * ticket fetch posts the remaining count and then the ticket list. The message fetch starts a
 * Timer whose ticks advance both the rolling text and the winners window. The winners fetch posts
 * nothing and is only seen on those ticks, so MyHandler must run before any fetch starts.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.LotteryPrize;
import com.alletec.ppk365.model.LotterySpeech;
import com.alletec.ppk365.model.LotteryTouzhu;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_ListViewName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserLotteryActivity extends Activity implements OnClickListener{

	private View BackView;													//返回按钮
	private TextView tvLeftTimes;											//剩余可投注次数显示框
	/**
	 * Tags carried in Message.arg1 so the shared handler knows which request a doGetting,
	 * doSuccess, doFail or doFailNet message belongs to; a message with no arg1 set carries 0 and
	 * matches neither tag.
	 */
	protected static int INTSPEECH=1001;
	protected static int INTTOUZHU=1002;
	private Button btnTouzhu;
	private TextView tvRolling;												//滚动信息
	
	private TextView tvPhone01,tvIssue01,tvMoney01,tvDate01;					//中奖列表第一行
	private TextView tvPhone02,tvIssue02,tvMoney02,tvDate02;					//中奖列表第二行
	private TextView tvPhone03,tvIssue03,tvMoney03,tvDate03;					//中奖列表第三行
	private TextView tvPhone04,tvIssue04,tvMoney04,tvDate04;					//中奖列表第四行
	
	private Handler mHandler;
	
	private ListView lvLottery;												//投注列表
	
	private Timer mTimer;													//滚动公告定时器
	
	private String strXML_speech;
	private String strXML_prize;
	private String strXML_touzhu;
	/**
	 * Filled on a worker thread and read on the main thread; the fetches and the timer share these
	 * lists and the two index fields without locking.
	 */
	private List<LotterySpeech> listSpeech;									//滚动信息列表
	private List<String> listStrSpeech;
	private List<LotteryPrize> listLotteryPrize;							//中奖列表
	private List<LotteryTouzhu> listTouzhu;									//投注列表
	
	private List<HashMap<String, String>> listmapPrize;						//中奖列表
	private List<HashMap<String, String>> listmapTouzhu;					//投注列表
	/**
	 * Index of the next message or winner row to show, advanced by one on each timer tick and
	 * reset to 0 once it passes the end of its list.
	 */
	private int currentSpeechIndex=0;										//滚动信息游标
	private int currentPrizeIndex=0;										//中奖游标
			
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_user_lottery);
		// A network type of 0 means no usable network, so the type is refreshed once before the
		// fetches below decide whether to run.
		if(Methods.netWorkType==0) Methods.refreshAPNType(UserLotteryActivity.this);
		findView();
		setListener();
		// The handler must exist before the fetch threads start, because each of them posts to
		// mHandler right away.
		MyHandler();
		if(Methods.netWorkType!=0){
			getTouzhuData();
			getLotteryPrizeData();
			getSpeechData();
		}else{
			// With no network, none of the three fetches runs, so the lists stay null and no timer
			// is started.
			Methods.ToastFailNet(UserLotteryActivity.this);
		}

	}
	/***
	 * @category 关联组件
	 */
	private void findView() {
		BackView=Methods.findHeadLeftView(UserLotteryActivity.this,0);
		Methods.findHeadTitle(UserLotteryActivity.this, R.string.myCaipiao);
		btnTouzhu=(Button)findViewById(R.id.btnTouZhu_Lottery);
		tvLeftTimes=(TextView)findViewById(R.id.tvLeftTimes_Lottery);
		
		tvRolling=(TextView)findViewById(R.id.tv_rolling_lottery);
		
		tvPhone01=(TextView)findViewById(R.id.tv_user_lotteryActivity11);
		tvIssue01=(TextView)findViewById(R.id.tv_qushu_lotteryActivity12);
		tvMoney01=(TextView)findViewById(R.id.tv_money_lotteryActivity13);
		tvDate01=(TextView)findViewById(R.id.tv_date_lotteryActivity14);
		
		tvPhone02=(TextView)findViewById(R.id.tv_user_lotteryActivity21);
		tvIssue02=(TextView)findViewById(R.id.tv_qushu_lotteryActivity22);
		tvMoney02=(TextView)findViewById(R.id.tv_money_lotteryActivity23);
		tvDate02=(TextView)findViewById(R.id.tv_date_lotteryActivity24);
		
		tvPhone03=(TextView)findViewById(R.id.tv_user_lotteryActivity31);
		tvIssue03=(TextView)findViewById(R.id.tv_qushu_lotteryActivity32);
		tvMoney03=(TextView)findViewById(R.id.tv_money_lotteryActivity33);
		tvDate03=(TextView)findViewById(R.id.tv_date_lotteryActivity34);
		
		tvPhone04=(TextView)findViewById(R.id.tv_user_lotteryActivity41);
		tvIssue04=(TextView)findViewById(R.id.tv_qushu_lotteryActivity42);
		tvMoney04=(TextView)findViewById(R.id.tv_money_lotteryActivity43);
		tvDate04=(TextView)findViewById(R.id.tv_date_lotteryActivity44);
		
		lvLottery=(ListView)findViewById(R.id.lv_userLottery);
	}
	
	private void MyHandler(){
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case R.id.doGetting:																//请求数据
					// Only the ticket fetch shows a progress dialog; the message fetch posts
					// doGetting without a tag, so nothing is shown for it.
					if(msg.arg1==INTTOUZHU) Validate.createProgressDialog();
					break;
					
				case R.id.doSuccess:																//请求成功
					// A tagged speech success comes only from MyTimeTask ticks, so every three
					// seconds the rolling text and the winners window each move on by one entry.
					if(msg.arg1==INTSPEECH){
						setSpeechData();
						setLotteryPrizeData();
					}else if(msg.arg1==INTTOUZHU){
						setTouzhuData();
						Validate.closeProgressDialog();
					}
					break;
					
				case R.id.doUpdateSuccess:															//更新显示
					// The result reads as "您还有N注彩票未投注"; onClick looks for "有0注" in this text to
					// block betting when N is 0.
					tvLeftTimes.setText("您还有"+msg.obj.toString()+"注彩票未投注");
					break;
					
				case R.id.doFail:																	//请求数据失败
					Methods.ToastFail(UserLotteryActivity.this);
					// The dialog is closed only for ticket messages, matching the only case where
					// it was opened.
					if(msg.arg1==INTTOUZHU) Validate.closeProgressDialog();
					break;
					
				case R.id.doFailNet:																//网络非法，获取数据失败
					Methods.ToastFailNet(UserLotteryActivity.this);		
					if(msg.arg1==INTTOUZHU) Validate.closeProgressDialog();
					break;
				}
			}
		};
	}
	private void getTouzhuData(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				Message msg;
				// Posts an untagged failure, so the toast is shown but no dialog is closed, since
				// none was opened.
				if(Methods.netWorkType==0){
					msg=new Message();
					msg.what=R.id.doFailNet;
					mHandler.sendMessage(msg);													//发给主线程修改界面
				}else{
					msg=new Message();
					msg.what=R.id.doGetting;
					msg.arg1=INTTOUZHU;
					mHandler.sendMessage(msg);
					HashMap<String,String> map=new HashMap<String,String>();
					// The stored user id is sent as the sid parameter, so the server returns this
					// user's tickets.
					map.put("sid",new SharePreferencesUser(getApplicationContext()).getUserID());
					strXML_touzhu=Methods.getXML("http://lottery.example/cp/cpjiangp.php", map);
					// A null result is treated as a network failure rather than a server error.
					if(strXML_touzhu==null){
						msg=new Message();
						msg.what=R.id.doFailNet;
						msg.arg1=INTTOUZHU;
						mHandler.sendMessage(msg);								//发给主线程修改界面
					}else{
						String strLeft;
						int intInsert=strXML_touzhu.indexOf("<items>");
						
						// When an <items> tag exists and no <nums> tag does, "<nums>5</nums>" is
						// inserted just before <items>, so the count lookup below always finds a
						// tag; if <items> is missing or starts the reply, the count is 0.
						if(intInsert>0){
							if(!strXML_touzhu.contains("<nums>")){			//增加“剩余可投注次数”各字段，令查找系统稳定
								strXML_touzhu=strXML_touzhu.substring(0, intInsert)+
										"<nums>5</nums>"+
										strXML_touzhu.substring(intInsert);
							}
							// Skips the six characters of "<nums>" and keeps text up to the next
							// tag, e.g. "<nums>3</nums><items>" gives "3".
							strLeft=strXML_touzhu.substring(strXML_touzhu.indexOf("<nums>")+6);
							strLeft=strLeft.substring(0, strLeft.indexOf("<"));
						}else{
							strLeft="0";
						}
						
						// The count is posted before the success check, so it is updated even when
						// the reply reports failure.
						msg=new Message();
						msg.what=R.id.doUpdateSuccess;
						msg.obj=strLeft;
						mHandler.sendMessage(msg);
						
						
						if(Methods.isReturnSuccess(strXML_touzhu)){				//请求返回结果成功
							listTouzhu=Methods.getParserFromXmlList(strXML_touzhu,LotteryTouzhu.class,null);					
							listmapTouzhu=new ArrayList<HashMap<String, String>>();
							for(int i=0;i<listTouzhu.size();i++){
								LotteryTouzhu cList=listTouzhu.get(i);
								HashMap<String,String> map1=new HashMap<String,String>();
								// Prize state and claim state are joined into one string, e.g. 8
								// and 0 give "80"; setViewText later splits it back into its first
								// character and the rest.
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_PRIZESTATE_GETSTATE,String.valueOf(cList.getNcpState())+cList.getNgetState());
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_DATE, cList.getDinsertDate());
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_ID, cList.getIdTouzhu());
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_NAME, cList.getCissue());
								// The number string is cut into six two-character parts plus the
								// rest from index 12, e.g. "01020304050607" gives 01 through 06
								// and "07"; it must be at least 12 characters long.
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU01, cList.getCnumber().substring(0, 2));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU02, cList.getCnumber().substring(2, 4));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU03, cList.getCnumber().substring(4, 6));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU04, cList.getCnumber().substring(6, 8));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU05, cList.getCnumber().substring(8, 10));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU06, cList.getCnumber().substring(10, 12));
								map1.put(CST_ListViewName.LOTTERY_TOUZHU_TOUZHU07, cList.getCnumber().substring(12));
								listmapTouzhu.add(map1);
							}
							msg=new Message();
							msg.what=R.id.doSuccess;
							msg.arg1=INTTOUZHU;
							mHandler.sendMessage(msg);
						}else{																//请求返回结果失败
							msg=new Message();
							msg.what=R.id.doFail;
							msg.arg1=INTTOUZHU;
							mHandler.sendMessage(msg);
						}	
					}
				}
			}
		}).start();
	}
	private void getSpeechData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg;
				// Failure messages from this thread carry no tag, so they only show a toast.
				if(Methods.netWorkType==0){
					msg=new Message();
					msg.what=R.id.doFailNet;
					mHandler.sendMessage(msg);
				}else{
					msg=new Message();
					msg.what=R.id.doGetting;
					mHandler.sendMessage(msg);
					
					strXML_speech=Methods.getXML("http://lottery.example/cp/cpwinning.php", null);
					if(strXML_speech==null){
						msg=new Message();
						msg.what=R.id.doFailNet;
						mHandler.sendMessage(msg);
					}else{
						if(Methods.isReturnSuccess(strXML_speech)){
							listSpeech=Methods.getParserFromXmlList(strXML_speech,LotterySpeech.class,null);					
							listStrSpeech=new ArrayList<String>();
							for(int i=0;i<listSpeech.size();i++){
								LotterySpeech cList=listSpeech.get(i);
								listStrSpeech.add(cList.getCspeech());
							}
							// The Timer is a daemon and fires every 3000 ms after a 3000 ms delay;
							// it is created only when this fetch succeeds, so without it neither
							// the rolling text nor the winners window is ever filled.
							mTimer=new Timer(true);
							mTimer.schedule(new MyTimeTask(),3000,3000);
						}else{																		//请求返回结果失败
							msg=new Message();
							msg.what=R.id.doFail;
							mHandler.sendMessage(msg);
						}				
					}
				}
			}
		}).start();
	}
	
	/**
	 * Fills listmapPrize silently: it posts no message, and any failure just leaves the list null,
	 * which setLotteryPrizeData then skips.
	 */
	private void getLotteryPrizeData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(Methods.netWorkType!=0){
					strXML_prize=Methods.getXML("http://lottery.example/cp/cphistory.php", null);
					if(strXML_prize!=null && Methods.isReturnSuccess(strXML_prize)){
						listLotteryPrize=Methods.getParserFromXmlList(strXML_prize,LotteryPrize.class,null);					
						listmapPrize=new ArrayList<HashMap<String, String>>();
						for(int i=0;i<listLotteryPrize.size();i++){
							LotteryPrize cList=listLotteryPrize.get(i);
							HashMap<String,String> map1=new HashMap<String,String>();
							// Each winner row keeps phone, issue, state value and date under the
							// keys that setLotteryPrizeData reads.
							map1.put(CST_ListViewName.LOTTERY_PRIZE_PHONE, cList.getChuiyuantel());
							map1.put(CST_ListViewName.LOTTERY_PRIZE_QISHU, cList.getCissue());
							map1.put(CST_ListViewName.LOTTERY_PRIZE_MONEY, cList.getNcpstate());
							map1.put(CST_ListViewName.LOTTERY_PRIZE_DATE, cList.getDgetDate());
							listmapPrize.add(map1);
						}
					}
				}
			}
		}).start();
	}
	
	private void setTouzhuData() {
		// Binds each ticket map to list_lottery_item; the key array and the view-id array pair up
		// by position, so they must stay in the same order and length.
		SimpleAdapter listItemAdapter=new SimpleAdapter(UserLotteryActivity.this,listmapTouzhu,
				R.layout.list_lottery_item,
				new String[]{CST_ListViewName.LOTTERY_TOUZHU_ID,												//hidden item
						CST_ListViewName.LOTTERY_TOUZHU_PRIZESTATE_GETSTATE,		//中奖状态_领奖状态
						CST_ListViewName.LOTTERY_TOUZHU_NAME,
						CST_ListViewName.LOTTERY_TOUZHU_DATE,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU01,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU02,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU03,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU04,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU05,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU06,
						CST_ListViewName.LOTTERY_TOUZHU_TOUZHU07},
				new int[]{R.id.tvId_listitem_lottery,															//hidden item
						R.id.tvPrizeGotState_listitem_lottery,											//中奖状态_领奖状态
						R.id.tv_qishu_listitem_lottery,
						R.id.tv_date_listitem_lottery,
						R.id.tv_touzhu01_listitem_lottery,
						R.id.tv_touzhu02_listitem_lottery,
						R.id.tv_touzhu03_listitem_lottery,
						R.id.tv_touzhu04_listitem_lottery,
						R.id.tv_touzhu05_listitem_lottery,
						R.id.tv_touzhu06_listitem_lottery,
						R.id.tv_touzhu07_listitem_lottery}
		){
				// Runs for every bound TextView, but only the combined state view gets extra work:
				// it sets the row image, the button text and the button's click target.
				@Override
				public void setViewText(TextView v,String text)
				{
					v.setText(text);
					if(v.getId()==R.id.tvPrizeGotState_listitem_lottery){

						// The first character is the prize state and the rest is the claim state,
						// e.g. "71" gives 7 and 1.
						int intPrizeState=Integer.parseInt(text.substring(0, 1));
						int intGetState=Integer.parseInt(text.substring(1));
						
						View vParent=(View) v.getParent();
						ImageView ivImage=(ImageView)vParent.findViewById(R.id.iv_image_listitem_lottery);
						Button btn=(Button)vParent.findViewById(R.id.btn_touzhu_listitem_lottery);
						// The ticket id comes from the hidden view in the same row, and both ids
						// are captured for use in the click listeners below.
						final String strid=((TextView)vParent.findViewById(R.id.tvId_listitem_lottery)).getText().toString();
						final String strUserid=new SharePreferencesUser(UserLotteryActivity.this).getUserID();
						// State 8 leaves the row's default image and style and opens the ticket
						// detail page.
						if(intPrizeState==8){
							btn.setText("等待开奖");
							btn.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
								// Each row button first sends a logged-out user to LoginActivity,
								// with backToActivity set so the flow can return here.
								if(!Methods.mIsLogin){
									Methods.backToActivity="UserLotteryActivity";
									Methods.mainActivity.SwitchActivity(new Intent(UserLotteryActivity.this,LoginActivity.class),"LoginActivity");
								}else{
								Methods.isOneDFormats=false;
								// Methods.strURL and backToActivity are set before showResult,
								// which opens the page held in strURL.
								Methods.strURL="http://lottery.example/cp/cpdetail.php?type=1&cp="+strid+"&sid="+strUserid;
								System.out.println("等待开奖url:"+Methods.strURL);
								Methods.backToActivity="UserLotteryActivity";
								Methods.mainActivity.showResult();
								}
								}
							});
							
							
						}else if(intPrizeState==7){
							// The image is cleared to 0 before the new drawable is set.
							ivImage.setImageResource(0);
							ivImage.setImageResource(R.drawable.bg_lottery_gray);
							btn.setText("未中奖");
							btn.setBackgroundResource(R.drawable.bg_button_lottery_gray);
							
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(!Methods.mIsLogin){
										Methods.backToActivity="UserLotteryActivity";
										Methods.mainActivity.SwitchActivity(new Intent(
												UserLotteryActivity.this,
												LoginActivity.class),
												"LoginActivity");
									}else{
									Methods.isOneDFormats = false;
									Methods.strURL = "http://lottery.example/cp/cpdetail.php?type=1&cp="
											+ strid + "&sid=" + strUserid;
									System.out.println("未中奖url:"
											+ Methods.strURL);
									Methods.backToActivity = "UserLotteryActivity";
									Methods.mainActivity.showResult();
									}
								}
							});
							}else{
								// Any other prize state with claim state 0 gets a yellow claim
								// button; a non-zero claim state gets the grey claimed look.
								if(intGetState==0){
									ivImage.setImageResource(0);
									ivImage.setImageResource(R.drawable.bg_lottery_yellow);
									btn.setText("马上领取");
									btn.setTextColor(getResources().getColor(R.color.red));
									btn.setBackgroundResource(R.drawable.bg_buttonyellow_lottery);
								
									btn.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
										if(!Methods.mIsLogin){
											Methods.backToActivity="UserLotteryActivity";
											Methods.mainActivity.SwitchActivity(new Intent(UserLotteryActivity.this,LoginActivity.class),"LoginActivity");
										}else{
										Methods.isOneDFormats=false;
										// Prize states of 2 or more open one claim page, and lower
										// states open the other; both get the same ticket id and
										// sid parameters.
										Methods.strURL=(intPrizeState>=2)?"http://lottery.example/cp/getmoney.php?type=1&cp="+strid+"&sid="+strUserid:"http://lottery.example/cp/getmoneysmall.php?type=1&cp="+strid+"&sid="+strUserid;
										System.out.println("马上领取url:"+Methods.strURL);
										Methods.backToActivity="UserLotteryActivity";
										Methods.mainActivity.showResult();
										}
										}
									});
								}else{
									
									
									ivImage.setImageResource(0);
									ivImage.setImageResource(R.drawable.bg_lottery_gray);
									btn.setText("已领取");
									btn.setBackgroundResource(R.drawable.bg_button_lottery_gray);
									btn.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View view) {
										if(!Methods.mIsLogin){
											Methods.backToActivity="UserLotteryActivity";
											Methods.mainActivity.SwitchActivity(new Intent(UserLotteryActivity.this,LoginActivity.class),"LoginActivity");
										}else{
										Methods.isOneDFormats=false;
										Methods.strURL="http://lottery.example/cp/cpdetail.php?type=1&cp="+strid+"&sid="+strUserid;
										System.out.println("已领取url:"+Methods.strURL);
										Methods.backToActivity="UserLotteryActivity";
										Methods.mainActivity.showResult();
										}
										}
									});
									
								}
								
						}
						
						
					}	
			}};
			lvLottery.setAdapter(listItemAdapter);
			// The list height is recomputed from its rows after the adapter is set, so all rows
			// fit on the page.
			Methods.setListViewHeightBasedOnChildren(lvLottery);							//动态设置listView高度
	}
	
	/**
	 * Shows four consecutive winners starting at currentPrizeIndex and clears any row that falls
	 * past the end of the list. With 5 entries and index 3, rows one and two show entries 3 and 4
	 * and rows three and four are blank; the next tick shows only entry 4, and then the index
	 * wraps to 0.
	 */
	private void setLotteryPrizeData() {
		// Does nothing while the winners fetch has not finished or returned no rows.
		if(listmapPrize!=null && listmapPrize.size()!=0){
			if(currentPrizeIndex>=listmapPrize.size())
				currentPrizeIndex=0;
			Map<String,String> map=listmapPrize.get(currentPrizeIndex);
			tvPhone01.setText(map.get(CST_ListViewName.LOTTERY_PRIZE_PHONE));
			tvIssue01.setText(map.get(CST_ListViewName.LOTTERY_PRIZE_QISHU));
			tvMoney01.setText(map.get(CST_ListViewName.LOTTERY_PRIZE_MONEY));
			tvDate01.setText(map.get(CST_ListViewName.LOTTERY_PRIZE_DATE));
			
			if(currentPrizeIndex<=listmapPrize.size()-2){
				Map<String,String> map1=listmapPrize.get(currentPrizeIndex+1);
				tvPhone02.setText(map1.get(CST_ListViewName.LOTTERY_PRIZE_PHONE));
				tvIssue02.setText(map1.get(CST_ListViewName.LOTTERY_PRIZE_QISHU));
				tvMoney02.setText(map1.get(CST_ListViewName.LOTTERY_PRIZE_MONEY));
				tvDate02.setText(map1.get(CST_ListViewName.LOTTERY_PRIZE_DATE));
			}else{
				tvPhone02.setText("");
				tvIssue02.setText("");
				tvMoney02.setText("");
				tvDate02.setText("");
			}
			
			if(currentPrizeIndex<=listmapPrize.size()-3){
				Map<String,String> map2=listmapPrize.get(currentPrizeIndex+2);
				tvPhone03.setText(map2.get(CST_ListViewName.LOTTERY_PRIZE_PHONE));
				tvIssue03.setText(map2.get(CST_ListViewName.LOTTERY_PRIZE_QISHU));
				tvMoney03.setText(map2.get(CST_ListViewName.LOTTERY_PRIZE_MONEY));
				tvDate03.setText(map2.get(CST_ListViewName.LOTTERY_PRIZE_DATE));
			}else{
				tvPhone03.setText("");
				tvIssue03.setText("");
				tvMoney03.setText("");
				tvDate03.setText("");
			}
			
			
			if(currentPrizeIndex<=listmapPrize.size()-4){
				Map<String,String> map3=listmapPrize.get(currentPrizeIndex+3);
				tvPhone04.setText(map3.get(CST_ListViewName.LOTTERY_PRIZE_PHONE));
				tvIssue04.setText(map3.get(CST_ListViewName.LOTTERY_PRIZE_QISHU));
				tvMoney04.setText(map3.get(CST_ListViewName.LOTTERY_PRIZE_MONEY));
				tvDate04.setText(map3.get(CST_ListViewName.LOTTERY_PRIZE_DATE));
			}else{
				tvPhone04.setText("");
				tvIssue04.setText("");
				tvMoney04.setText("");
				tvDate04.setText("");
			}
			
			// The window moves by one row per tick, not by four.
			currentPrizeIndex=currentPrizeIndex+1;
		}

	}
	
	private void setSpeechData() {
		// Called only after listStrSpeech has been built, since the timer starts after it is
		// filled; an empty list leaves the text unchanged.
		if(listStrSpeech.size()!=0){
			if(currentSpeechIndex>=listStrSpeech.size())
				currentSpeechIndex=0;
			tvRolling.setText(listStrSpeech.get(currentSpeechIndex));
			currentSpeechIndex=currentSpeechIndex+1;
		}
	}
	/**
	 * @category 注册监听事件
	 */	
	private void setListener() {
		btnTouzhu.setOnClickListener(this);
		BackView.setOnClickListener(this);
	}
	/**
	 * @category 监听onClick事件
	 */		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTouZhu_Lottery:																//投注
				if(!Methods.mIsLogin){
					Methods.backToActivity="UserLotteryActivity";
					Methods.mainActivity.SwitchActivity(new Intent(this,LoginActivity.class),"LoginActivity");
				}else{
					// Relies on the count text set by doUpdateSuccess; before that message arrives
					// the view keeps its layout text, so the check does not block.
					if(tvLeftTimes.getText().toString().contains("有0注")){
						Validate.Toast(this, "对不起，您可用投注机会为0");
					}else{
						Methods.isOneDFormats=false;
						// The bet page gets the user id as sid, the same way as the row buttons.
						Methods.strURL="http://lottery.example/cp/xiazhu.php?type=1&sid="+new SharePreferencesUser(this).getUserID();
						Methods.backToActivity="UserLotteryActivity";
						Methods.mainActivity.showResult();
					}
				}
				break;
			
			case R.id.mhead_left_img:														//返回
				// The back icon and the back key both hand off to the main activity's backOff,
				// naming UserManagerActivity as the page to go back to.
				Methods.mainActivity.backOff(UserLotteryActivity.this,"com.alletec.ppk365.user.UserManagerActivity","UserManagerActivity");
				break;
		}	
	}
	/***
	 * @category 返回键监听事件
	 */
	public void onBackPressed(){
		Methods.mainActivity.backOff(UserLotteryActivity.this,"com.alletec.ppk365.user.UserManagerActivity","UserManagerActivity");
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only if the message fetch succeeded, hence the null check; cancelling
		// it stops the ticks from posting to this activity after it is gone.
		if(mTimer!=null) mTimer.cancel();
	}

	/**
	 * Runs on the Timer thread, so it touches no views and only posts a speech-tagged success for
	 * the handler to handle on the main thread.
	 */
	private class MyTimeTask extends TimerTask{
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=R.id.doSuccess;
			msg.arg1=INTSPEECH;
			mHandler.sendMessage(msg);
		}
	}
}
