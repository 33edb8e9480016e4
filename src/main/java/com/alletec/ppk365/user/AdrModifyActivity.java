/*
 * Edits an existing delivery address or adds a new one, then returns to AdrManagerActivity. Extras
 * on the launching intent select edit mode and prefill the form from the bundle the manager
 * builds; no extras means add mode with a preset region. The region is picked through three linked
 * spinners in a dialog, whose listeners write mProvince, mCity and mDistrict. Saving validates the
 * fields, then SubmitThread calls saveAdr, which sends doGetting and then one result code to
 * mHandler on the main thread. On success the handler navigates back.
 */
package com.alletec.ppk365.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.NormalResult;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.spinner.RegionAdapter;
import com.alletec.ppk365.utils.spinner.RegionListItem;
import com.alletec.ppk365.utils.spinner.SpinnerDialog;

import java.util.HashMap;

/**
 * 
 * 修改收货地址/新增收货地址
 */
public class AdrModifyActivity extends Activity implements View.OnClickListener{
	private View mBtnBack,mBtnSubmit;
	private EditText  mEtUsername,mEtRoad,mEtPcode,mEtPhone;
	private TextView mTvAdrRegion,mtvTitle;
	private String mXml;
	//命令
	private int mAdrCommand;
	
	//SPINNER
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;	
	/**
	 * The three region parts sent on save; they come from the parsed bundle, the add-mode presets,
	 * or the spinner listeners.
	 */
	private String mProvince;
	private String mCity;
	private String mDistrict;
	
	private Handler mHandler; 
	private NormalResult normalResult = null;
	   
    /**
     * Chooses the add or update endpoint in saveAdr; it becomes false only when the intent carries
     * extras.
     */
    private boolean isAdd = true;
    /**
     * Address id from the bundle; it stays null in add mode and is sent as nxuh either way.
     */
    private String nuid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adr_modify);
        initActivity();
    }
	/**
	 * 布局初始化
	 */
	private void initActivity(){
		findView();	
		setOnClickListener();	
		AdrHandler();		
	}
	private void findView() {
		mBtnBack=Methods.findHeadLeftView(this, 0);
		mBtnSubmit=Methods.findHeadRightView(this, R.string.save);
		mEtUsername=(EditText)findViewById(R.id.et_adrname);
		mEtRoad=(EditText)findViewById(R.id.et_addr);
		mEtPcode=(EditText)findViewById(R.id.et_pcode);
		mEtPcode.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEtPhone=(EditText)findViewById(R.id.et_phone);
		mEtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTvAdrRegion=(TextView)findViewById(R.id.tv_adr_region);
		Bundle mBundle=getIntent().getExtras();
		// Any extras at all switch to edit mode, so an add intent must carry none.
		if(mBundle!= null){ 
			isAdd = false;
			mtvTitle=Methods.findHeadTitle(this, R.string.alert_address);
			nuid = mBundle.getString("Nuid");
			String strRegion = mBundle.getString("Region");
			mTvAdrRegion.setText(strRegion);
			mEtUsername.setText(mBundle.getString("Cxingm"));
			mEtRoad.setText(mBundle.getString("Road"));
			mEtPhone.setText(mBundle.getString("Phone"));
			mEtPcode.setText(mBundle.getString("Pcode"));
			
			// The region must hold at least two spaces, as the manager builds it; for example "A B
			// C" gives province "A", city "B", district "C", while fewer spaces make substring
			// throw.
			mProvince = strRegion.substring(0,strRegion.indexOf(" ")).trim();
			mCity = strRegion.substring(strRegion.indexOf(" ")+1,strRegion.lastIndexOf(" ")).trim();
			mDistrict = strRegion.substring(strRegion.lastIndexOf(" ")+1).trim();
			
		}else{
			mtvTitle=Methods.findHeadTitle(this, R.string.add_address);
			// Used when the user saves without opening the region dialog.
			mProvince = "海南";
			mCity = "海口";
			mDistrict = "龙华区";
			mTvAdrRegion.setText("海南海口龙华区");
		}

	}	
	private void setOnClickListener() {
		mTvAdrRegion.setOnClickListener(this);//设置收货地区
		mBtnBack.setOnClickListener(this);//返回
		mBtnSubmit.setOnClickListener(this);//保存
	}
	@Override
	public void onClick(View v) {
    	switch(v.getId()){
    		case R.id.tv_adr_region:
    			dialogRegion();
    			break;
    		case R.id.mhead_left_img:
    			backActivity();
    			break;
    		case R.id.mhead_right_img:
    			// Name must be non-empty, road longer than 5 characters and phone at least 10
    			// characters; the first failed rule shows a toast and nothing is sent.
    			if (mEtUsername.getText().toString().length()<=0){
    				Toast.makeText(AdrModifyActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();	
    			}
    			else{
    			if (mEtRoad.getText().toString().length() <=5){
    				Toast.makeText(AdrModifyActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();	
    			}
    			else{
    			if (mEtPhone.getText().toString().length() <10){
    				Toast.makeText(AdrModifyActivity.this, "请填写收货人手机号码", Toast.LENGTH_SHORT).show();	
    			} 
    			else{
    				
        			new Thread(new SubmitThread()).start();
    			}
    			}}
    			// Runs after every branch, whether or not a save was started.
    			Methods.hideSoftInput(mTvAdrRegion);
    			
    			break;    			
    	}
	}
	/**
	 * Looper.prepare gives the new thread a Looper for the no-network toast in saveAdr. One thread
	 * is started per save.
	 */
	class SubmitThread implements Runnable{
		@Override
		public void run() {
			Looper.prepare();
			saveAdr();
		}
	}
	private void AdrHandler() {
		mHandler = new Handler(){			 
	            @Override
	            public void handleMessage(Message msg){
	                switch (msg.what) {
		    			case R.id.doGetting:
		    				Validate.createProgressDialog();
		    				break;
		    			case R.id.doSuccess:
		    				Validate.closeProgressDialog();
		    				// On success the form is left without a toast.
		    				backActivity();
		    				break;
		    			case R.id.doFail:
		    				Validate.closeProgressDialog();
		    				// normalResult was set by the worker thread before it sent doFail.
		    				Validate.Toast(AdrModifyActivity.this, normalResult.getInfo());
		    				break;
		    			case R.id.doFailNet:
		    				Validate.closeProgressDialog();
		    				Methods.ToastFailNet(AdrModifyActivity.this);
		    				break;
	    			}	    			
	            }
		};
	}	 
	private  void saveAdr(){
        // Without a network only a toast is shown and no message is sent, so no progress dialog
        // appears.
        if (Methods.netWorkType==0){
            Validate.Toast(this, "无网络");
        }
        else{
            Message msg=new Message();
            msg.what =R.id.doGetting;
            mHandler.sendMessage(msg);
            HashMap<String,String> map=new HashMap<String,String>();
            map.put("userID", Methods.mUID);
            map.put("nxuh", nuid);
            map.put("UserName", mEtUsername.getText().toString());
            map.put("cshengf", mProvince);
            map.put("cchengs", mCity);
            map.put("cqux", mDistrict);
            map.put("Cjieddz", mEtRoad.getText().toString());
            map.put("Postalcode", mEtPcode.getText().toString());
            map.put("Nshoujhm", mEtPhone.getText().toString());
            map.put("tel", "");
            map.put("Tel", "");
            // nmor "0" marks a saved address as not default; making an address default is done
            // from AdrManagerActivity.
            map.put("nmor", "0");
		    // Edit mode uses the same update endpoint that AdrManagerActivity calls to set a
		    // default.
		    String url=(isAdd ? "https://api.example/prot/dizhiAdd.php":"https://api.example/prot/dizhiUpdate.php");
            mXml=Methods.getXML(url, map);
            msg=new Message();
            if(mXml==null){
                msg.what=R.id.doFailNet;
            }
            else{
                normalResult=(NormalResult)(Methods.getParserFromXmlObject(mXml, NormalResult.class));    
                // Only the exact string "1" counts as success.
                if (normalResult.getIsSuccess().equals("1")) {
                    msg.what=R.id.doSuccess;
                }
                else {msg.what=R.id.doFail;}
            }
            mHandler.sendMessage(msg);
  }}
	
	private void dialogRegion() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_user_region, null);
		spinner1 = (Spinner) layout.findViewById(R.id.spinner1);
		spinner2 = (Spinner) layout.findViewById(R.id.spinner2);
		spinner3 = (Spinner) layout.findViewById(R.id.spinner3);
		spinner1.setPrompt(getResources().getString(R.string.privince));
		spinner2.setPrompt(getResources().getString(R.string.city));
		spinner3.setPrompt(getResources().getString(R.string.district));
		
		initSpinner1();
		
		// Both buttons only close the dialog; the spinner listeners have already stored each
		// choice, so Cancel does not bring back the previous region.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.pleaseSelect))
		.setView(layout)
		.setPositiveButton(getResources().getString(R.string.confirm), null)
		.setNegativeButton(getResources().getString(R.string.cancel),null)
		.show();
	}
	
	public void initSpinner1() {
		RegionAdapter myAdapter = new RegionAdapter(this, SpinnerDialog.getProvince(this));
		spinner1.setAdapter(myAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
	}

	public void initSpinner2(String pcode) {
		RegionAdapter myAdapter = new RegionAdapter(this, SpinnerDialog.getCity(this, pcode));
		spinner2.setAdapter(myAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
	}
	
	public void initSpinner3(String pcode) {
		RegionAdapter myAdapter = new RegionAdapter(this, SpinnerDialog.getDistrict(this, pcode));
		spinner3.setAdapter(myAdapter);
		spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
	}
	
	
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// A new province rebuilds both lower spinners from its pcode.
			mProvince = ((RegionListItem) adapterView.getItemAtPosition(position)).getName().trim();
			String pcode=((RegionListItem) adapterView.getItemAtPosition(position)).getPcode();
			initSpinner2(pcode);
			// The district list is loaded with the province's pcode until a city is chosen and
			// rebuilds it with the city's pcode.
			initSpinner3(pcode);
		}
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
	
	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			mCity = ((RegionListItem) adapterView.getItemAtPosition(position)).getName().trim();
			String pcode=((RegionListItem) adapterView.getItemAtPosition(position)).getPcode();
			initSpinner3(pcode);
		}
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
	
	class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			mDistrict = ((RegionListItem) adapterView.getItemAtPosition(position)).getName().trim();
			// Uses the same space-separated format that findView splits in edit mode.
			mTvAdrRegion.setText(mProvince.trim()+" "+mCity.trim()+" "+mDistrict.trim());
		}
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
	

    void backActivity(){
        // SINGLE_TOP is passed so an existing top instance of AdrManagerActivity receives the
        // intent instead of a new copy.
        Intent mIntent = new Intent(this, AdrManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Methods.mainActivity.SwitchActivity(mIntent, "AdrManagerActivity");
    }       
    
    @Override
    public void onBackPressed()
    {
		backActivity();
    }
 
}
