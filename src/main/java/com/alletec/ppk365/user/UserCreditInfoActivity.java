/*
 * Shows one credit record's header and its exchange history, and offers an exchange in a web view.
 * onCreate takes the extras bundle that UserCreditActivity filled. initActivity puts Type,
 * CreditValue and deadline on screen, creates mHandler and then starts CreditThread. The worker
 * posts doGetting, then one of doSuccess, doFail or doFailNet; handleMessage closes the progress
 * dialog for each outcome and, on success, binds listItem through setList. The back button, the
 * hardware back key and the exchange button all hand navigation to the main activity.
 */
package com.alletec.ppk365.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.UserCreditInfo;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 积分兑换第二层界面
 */
public class UserCreditInfoActivity extends Activity implements
        OnClickListener {

    private Handler mHandler;
    private Message msg;
    private Button mBtnExchange;
    private String mXml;
    private String userID;
    private View Back;
    private TextView mTvTitle;
    private TextView mTvDeadLine;
    private TextView mTvCreditValue;
    private Boolean isChanged = false;
    private String mCreditID;

    /**
     * Every read below assumes extras are present; getIntent().getExtras() returns null when the
     * starting Intent carried none.
     */
    private Bundle bundle;  //存储从前一个Activity中传入的参数

    // 此列表专门用作积分兑换的适配器
    private ArrayList<HashMap<String, String>> listItem = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_credit_info);

        // Read before initActivity, which uses it at once for the header texts and later on the
        // worker thread for the request.
        bundle = this.getIntent().getExtras();
        initActivity();
    }

    private void findView() {
        Methods.findHeadTitle(UserCreditInfoActivity.this, R.string.myscore);
        // The header's left view gets this activity as its listener, and onClick recognises it by
        // the id mhead_left_img.
        Back=Methods.findHeadLeftView(UserCreditInfoActivity.this, 0);
        mTvTitle = (TextView) findViewById(R.id.textView1);
        mTvCreditValue = (TextView) findViewById(R.id.tv_creditshow);
        mTvDeadLine = (TextView) findViewById(R.id.tv_deadline);
        mBtnExchange = (Button) findViewById(R.id.btn_creditinfo_exchange);
    }

    private void setOnClickListener(){
        mBtnExchange.setOnClickListener(this);
        Back.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_creditinfo_exchange:
            // The web view is set up through shared Methods fields: first the return tag, then a
            // URL built from this record's CreditID and Methods.mUID; showWebView then opens it.
            Methods.backToActivity="CreditActivity";
            Methods.strURL="http://shop.example/integral/index.php?w=" + bundle.getString("CreditID")+"&sid="+Methods.mUID;
            Methods.mainActivity.showWebView();
            break;
        case R.id.mhead_left_img:  //处理页面顶部返回按钮
            // CLEAR_TOP returns to the existing UserCreditActivity rather than stacking a new one,
            // switched in under the tag CreditActivity.
            Intent  mIntent=new Intent();
            mIntent.setClass(UserCreditInfoActivity.this, UserCreditActivity.class).
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Methods.mainActivity.SwitchActivity(mIntent, "CreditActivity");
            break;
        }
    }

    private void initActivity() {
        findView();
        setOnClickListener();
        mTvTitle.setText(bundle.getString("Type"));
        mTvCreditValue.setText(bundle.getString("CreditValue"));
        mTvDeadLine.setText(bundle.getString("deadline"));
        // The handler is created before the thread starts, so the worker's first message has a
        // receiver.
        CreditHandler();
        new Thread(new CreditThread()).start();
    }

    @SuppressLint("HandlerLeak")
    private void CreditHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                case R.id.doGetting:
                    Validate.createProgressDialog();
                    break;
                case R.id.doSuccess:
                    Validate.closeProgressDialog();

                    setList();

                    break;
                case R.id.doFail:
                    // Failures only close the dialog here; unlike the list screen, no toast is
                    // shown and the history stays empty.
                    Validate.closeProgressDialog();
                    break;
                case R.id.doFailNet:
                    Validate.closeProgressDialog();
                    break;
                }
            }

        };
    }

    class CreditThread implements Runnable {

        @Override
        public void run() {
            // Gives the worker thread a Looper. Looper.prepare throws if called twice on one
            // thread, which cannot happen here because each load uses a new Thread.
            Looper.prepare();
            getList();
        }
    }

    /**
     * 与服务器通信，得到对应的list并进行解析
     */
    private void getList() {
        // 首先判断网络状态，没有网络的情况下发送失败消息
        if (Methods.netWorkType == 0) {
            // With netWorkType 0 no request is sent and no dialog is opened.
            msg = new Message();
            msg.what = R.id.doFailNet;

            mHandler.sendMessage(msg);
            return;
        }
        // 网络状态正常，进行数据下载与解析
        msg = new Message();
        msg.what = R.id.doGetting;
        mHandler.sendMessage(msg);
        HashMap<String, String> map = new HashMap<String, String>();
        // 本地工具类实例化出来，得到用户id
        map.put("UserId", new SharePreferencesUser(getApplicationContext())
                .getUserID());
        map.put("cshangpwydm",bundle.getString("CreditID"));   //此处的bundle.getString("CreditID")传入的参是由UserCreditActivity中获得的
        map.put("cshangjdm",bundle.getString("cshangjdm"));    //此处的bundle.getString("cshangjdm")传入的参是由UserCreditActivity中获得的
        mCreditID = bundle.getString("CreditID");
        // The request carries the user id plus the two ids from the previous screen. A null result
        // counts as a network failure.
        mXml = Methods.getXML("http://shop.example/prot/integralInfo.php", map);
        if (null == mXml) {
            msg = new Message();
            msg.what = R.id.doFailNet;
            mHandler.sendMessage(msg);
        } else {
            // 从服务器得到xml，xml通过了解析，判断通信是否成功
            if (!Methods.isReturnSuccess(mXml)) {
                msg = new Message();
                msg.what = R.id.doFail;
                mHandler.sendMessage(msg);
                return;
            }
            // 接收到xml，进行解析
            List<Object> creditInfoList = Methods.getParserFromXmlList(mXml,
                    UserCreditInfo.class, null);
            listItem = new ArrayList<HashMap<String, String>>();
            //解析后的到的list，放进此数组当中
            for (int i = 0; i < creditInfoList.size(); i++) {
                UserCreditInfo cList = (UserCreditInfo) creditInfoList.get(i);
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("PresentName", cList.getPresentName());
                // The consumed-credit string is split between two views: its first character and
                // the rest, e.g. "-20" gives "-" and "20". The value needs at least one character,
                // since substring(0, 1) throws on an empty string.
                map1.put("ConsumedCredit0", cList.getConsumedCredit()
                        .substring(0, 1));
                map1.put("ConsumedCredit", cList.getConsumedCredit()
                        .substring(1));
                map1.put("ExchangeDate", cList.getExchangeDate());

                listItem.add(map1);
            }

            msg = new Message();
            msg.what = R.id.doSuccess;
            mHandler.sendMessage(msg);
        }

    }
    private void setList() {
        ListView list = (ListView) findViewById(R.id.ListCreditInfo);
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, // listItem是数据
                R.layout.list_credit_info_item, // ListItem的
                                                                 // XML实现
                // 与listItem对应的动态数组的元素
                new String[] { "PresentName", "ConsumedCredit0",
                        "ConsumedCredit", "ExchangeDate" },
                // 放置数据的对象
                new int[] { R.id.tv_credit_record_title,
                        R.id.tv_credit0_record_mark,
                        R.id.tv_credit_record_mark, R.id.tv_credit_record_time });
        // 添加并且显示ListView独立布局，不需要 setViewText 方法
        list.setAdapter(listItemAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("destory", "destory");
    }
    // 重写后退按钮
    @Override
    public void onBackPressed() {
        // Same route as the header back button: CLEAR_TOP back to UserCreditActivity through the
        // main activity.
        Intent  mIntent=new Intent();
        mIntent.setClass(UserCreditInfoActivity.this, UserCreditActivity.class).
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Methods.mainActivity.SwitchActivity(mIntent, "CreditActivity");
    }
}
