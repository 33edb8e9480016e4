/*
 * Shows the signed-in user's delivery addresses fetched from a server, and lets a long press open
 * a dialog to edit, delete or make one address the default. A worker thread runs getList, which
 * sends doGetting and then one result code to mHandler. mHandler runs on the main thread and, on
 * success, has setList parse the same mXml response into Address rows. The worker writes mXml and
 * normalResult before it sends the result message, and the handler reads them afterwards. Leaving
 * the screen hands the chosen default address to Methods.setAddress before going back.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.Address;
import com.alletec.ppk365.model.NormalResult;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.ModelDialog;
import com.alletec.ppk365.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class AdrManagerActivity extends Activity implements View.OnClickListener{
	private View mBtnBack,mBtnAdd;
	/**
	 * Created on the main thread by AdrHandler and posted to from the worker thread started in
	 * initList.
	 */
	private Handler mHandler; 
	
	/**
	 * One map per address, in server order, so a list position also indexes the parsed address
	 * list in setList.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private SimpleAdapter listItemAdapter;
	/**
	 * Text of the address treated as default, joined with no separators; null when the server
	 * returns no addresses.
	 */
	private String defaultAddress=null;
	private NormalResult normalResult;
	private Message msg;
	/**
	 * Latest raw server response, written by getList and delAdr and parsed by the handler's
	 * success path through setList.
	 */
	private String mXml;
	
	private ListView list=null;
	private LinearLayout layoutNullData;
	private LinearLayout layoutListView;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adr_main);
        initActivity();
    }
	/**
	 * 布局初始化
	 */
	private void initActivity(){
		// AdrHandler must run before initList, because the worker thread sends to mHandler at once
		// and would find it null otherwise.
		findView();	
		setOnClickListener();	
		AdrHandler();		
		initList();
	}	
	private void findView() {
		Methods.findHeadTitle(this, R.string.adrmanage);
		mBtnBack=Methods.findHeadLeftView(this, 0);
		mBtnAdd=Methods.findHeadRightView(this, R.string.add);

		list = (ListView)findViewById(R.id.ListAddress);	
		layoutNullData=(LinearLayout)findViewById(R.id.layout_null_data_adr_main);
		layoutListView=(LinearLayout)findViewById(R.id.layout_listview_adr_main);
	}	
	private void setOnClickListener() {
		mBtnBack.setOnClickListener(this);//返回
		mBtnAdd.setOnClickListener(this);//添加
	}
	@Override
	public void onClick(View v) {
		Intent mIntent;
    	switch(v.getId()){
    		case R.id.mhead_left_img:
    			backActivity();
    			break;
    		case R.id.mhead_right_img:
    			mIntent=new Intent();
    			mIntent.setClass(this, AdrModifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			// The intent carries no extras, which AdrModifyActivity takes as add mode.
    			Methods.mainActivity.SwitchActivity(mIntent, "AdrModifyActivity");
    			break;
    	}
	}



	class AdrThread implements Runnable{
		@Override
		public void run() {
			// Gives the worker thread a Looper for the no-network toast in getList; Looper.loop is
			// never called, so run ends after getList returns.
			Looper.prepare();
			getList();
		}
	}
	/**
	 * 初始化，启动线程
	 */
	private void initList(){
		AdrThread mAdrThread=new AdrThread();
		new Thread(mAdrThread).start();	
	}
	private void AdrHandler() {
		// The no-argument Handler binds to the Looper of the thread that creates it, which is the
		// main thread here, so handleMessage may touch views.
		mHandler = new Handler(){			 
	            @Override
	            public void handleMessage(Message msg){
	                switch (msg.what) {
		    			case R.id.doGetting:
		    				Validate.createProgressDialog();
		    				break;
		    			case R.id.doSuccess:
		    				Validate.closeProgressDialog();
		    				list.setVisibility(View.VISIBLE);			        	      
		    				setList();
		    				break;
		    			case R.id.doFail:
		    				Validate.closeProgressDialog();
		    				// normalResult was set by the worker before it sent doFail.
		    				Validate.Toast(AdrManagerActivity.this, normalResult.getInfo());
		    				list.setVisibility(View.INVISIBLE);
		    				break;
		    			case R.id.doFailNet:
		    				Validate.closeProgressDialog();
		    				Methods.ToastFailNet(AdrManagerActivity.this);
		    				list.setVisibility(View.INVISIBLE);
		    				break;
	    			}	    			
	            }
		};
	
	}
	
	private  void getList(){
		// Without a network only a toast is shown; no message is sent, so no progress dialog
		// appears and the list is left as it was.
		if (Methods.netWorkType==0){
			Validate.Toast(this, "无网络");
		}
		else{
    		// A new Message is built for each send, since one Message instance cannot be queued
    		// twice.
    		msg=new Message();
    		msg.what =R.id.doGetting;
        	mHandler.sendMessage(msg);
        	HashMap<String,String> map=new HashMap<String,String>();
			map.put("sid",Methods.mUID);
			mXml=Methods.getXML("https://api.example/prot/dizhiList.php", map);
			msg=new Message();
			if(mXml==null){
				msg.what=R.id.doFailNet;
			}
			else{
				normalResult=(NormalResult)(Methods.getParserFromXmlObject(mXml, NormalResult.class));	
				// Only the exact string "1" counts as success; anything else is shown as a failure
				// with the server's info text.
				if (normalResult.getIsSuccess().equals("1")) {
					msg.what=R.id.doSuccess;
				}
				else {msg.what=R.id.doFail;}
				}
			mHandler.sendMessage(msg);
			}}
	
	private int delAdr(String adrID) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nxuh", adrID);
		mXml = Methods.getXML("https://api.example/prot/dizhiDelete.php", map);
		// No response, or one equal to this exact text, counts as failure. Every other value
		// returns 1 and reloads the list.
		if (mXml == null || "<isSuccess>0</isSuccess>".equals(mXml)) {
			Toast.makeText(AdrManagerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			return 0;
		} else {
			Toast.makeText(AdrManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			return 1;
		}
	}	
	private void setList(){
		
		// Parses the same response that getList has just checked for success.
		final List<Object> addressList= Methods.getParserFromXmlList(mXml, Address.class, null);
		if(addressList !=null && addressList.size() !=0 ){
			layoutNullData.setVisibility(View.GONE);
			layoutListView.setVisibility(View.VISIBLE);
			listItem=new ArrayList<HashMap<String,String>>();
			// The default is the first address flagged default, or else the one with the largest
			// nid; for example nids 3, 7, 5 with no flag give nid 7, while a flag on nid 5 gives
			// nid 5.
			Boolean hasDefault = false;
			int maxNid = 0;
			for (int i = 0; i < addressList.size(); i++) {
				final Address address=(Address)addressList.get(i);
				if(i == 0){
					defaultAddress=address.getCprivince()+address.getCcity()+address.getCdistrict()+address.getCaddress();
					// Integer.parseInt throws NumberFormatException if a nid is not numeric.
					maxNid = Integer.parseInt(address.getNid());
				}else if(!hasDefault){
					if(maxNid < Integer.parseInt(address.getNid())){
						defaultAddress=address.getCprivince()+address.getCcity()+address.getCdistrict()+address.getCaddress();
						maxNid = Integer.parseInt(address.getNid());
					}
				}
				HashMap<String, String> map = new HashMap<String, String>();	
				map.put("ItemTitle", address.getCconsignee());
				map.put("ItemText", address.getCprivince()+address.getCcity()+address.getCdistrict()+address.getCaddress());
				map.put("ItemText1", address.getNmobile());
				// A flag here also stops the largest-nid comparison for all later items, although
				// a later flagged item still replaces defaultAddress.
				if (address.getNdefault().contains("1")) {
					map.put("setDefault", "1");
					hasDefault = true;
					defaultAddress=address.getCprivince()+address.getCcity()+address.getCdistrict()+address.getCaddress();
				} else {
					map.put("setDefault", "0");
				}
				map.put("nuid", address.getNid());
				listItem.add(map);				
			}			
				// Each key in the from array fills the view id at the same index in the to array.
				listItemAdapter = new SimpleAdapter(AdrManagerActivity.this,listItem, 
				        R.layout.list_address_item,     
				        new String[] {"ItemTitle", "ItemText","ItemText1","setDefault","nuid"}, 
				        new int[] {R.id.tv_adrname,R.id.tv_addr,R.id.tv_phone,R.id.tv_setDefault,R.id.tv_nuid}){
					@Override
					public void setViewText(TextView v, String text) {
						v.setText(text);
						// Row views are reused, so the image is cleared and set again on every
						// bind.
						if (v.getId() == R.id.tv_setDefault) {
							// The tv_setDefault view's grandparent must be a RelativeLayout that
							// holds img_default_flag, or the cast fails.
							ImageView imageView=(ImageView)(((RelativeLayout)(v.getParent().getParent())).findViewById(R.id.img_default_flag));
	                        imageView.setImageDrawable(null);
							if (text.equals("1")) {
	                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_address_default));
	                            
							} else {
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_address));
							}
						}
					}
				};
			list.setAdapter(listItemAdapter);
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Log.i("点击索引",arg2+"");
					// 在本方法中指定Item被长按后激发的动作
					final Address address=(Address)addressList.get(arg2);
					final Dialog dialog = new ModelDialog(AdrManagerActivity.this,
							R.layout.dialog_address, R.style.Theme_dialog);
					Button btn_alert_dialog_addr=(Button)dialog.findViewById(R.id.btn_alert_dialog_addr);
					btn_alert_dialog_addr.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The three region parts are joined with single spaces, the format
							// that AdrModifyActivity splits on its first and last space.
							String region=address.getCprivince()+" "+address.getCcity()+" "+address.getCdistrict();
							Intent mIntent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("Region",region);
							bundle.putString("Nuid", address.getNid());
							bundle.putString("Cxingm", address.getCconsignee());
							bundle.putString("Road", address.getCaddress());
							bundle.putString("Phone", address.getNmobile());
							bundle.putString("Pcode", address.getNzipcode());
							mIntent.putExtras(bundle);
							mIntent.setClass(AdrManagerActivity.this, AdrModifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							Methods.mainActivity.SwitchActivity(mIntent, "AdrModifyActivity");
						}
					});					
			        Button btn_delete_dialog_addr=(Button)dialog.findViewById(R.id.btn_delete_dialog_addr);
			        btn_delete_dialog_addr.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A successful delete reloads the whole list on a new worker thread.
							if (delAdr(address.getNid())==1) initList();
						}
					});
			        Button btn_setDefault_dialog_addr=(Button)dialog.findViewById(R.id.btn_setDefault_dialog_addr);
			        btn_setDefault_dialog_addr.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							String isDefault=address.getNdefault();
							Log.i("点击前是否默认",isDefault);
							// This compares with equals("1"), while setList flags a row when
							// ndefault merely contains "1".
							if (!isDefault.equals("1")){
					    		Map<String, String> map=new HashMap<String, String>();
					    		map.put("userID", Methods.mUID);
					    		map.put("nxuh", address.getNid());
					    		// nmor "1" asks the update endpoint to make this address the
					    		// default.
					    		map.put("nmor", "1");	        
					    		String strXML = Methods.getXML("https://api.example/prot/dizhiUpdate.php", map);
						        if (strXML==null){
						        	Methods.ToastFailNet(AdrManagerActivity.this);
						        }
						        else{
						        	NormalResult normalResult;
						        	normalResult=(NormalResult)(
						        			Methods.getParserFromXmlObject(strXML, NormalResult.class));	
						        	if (normalResult.getIsSuccess().equals("1") ) initList();
						        	else Validate.Toast(AdrManagerActivity.this, "设置失败:"+normalResult.getInfo());}}
						}});
					dialog.show();
					// Returning true consumes the long press, so no normal item click follows it.
					return true;
				}
			});			
		} else { layoutNullData.setVisibility(View.VISIBLE);
		         layoutListView.setVisibility(View.GONE);
		         // Clearing the default means backActivity passes null to Methods.setAddress.
		         defaultAddress=null;}
      }


	void backActivity(){
		System.out.println("defaultAddress:"+defaultAddress);
		// The back button and the system back key both come through here, so the default is stored
		// on either path.
		Methods.setAddress(defaultAddress);
		Methods.mainActivity.backOff(this, "com.alletec.ppk365.user.UserManagerActivity", "UserManagerActivity");
	}
	
	
    @Override
    public void onBackPressed()
    {
		backActivity();
    }
}
