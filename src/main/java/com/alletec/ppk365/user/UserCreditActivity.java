/*
 * Lists the signed-in user's credit records and opens a detail screen for the one tapped. onCreate
 * creates mHandler, then initList starts CreditThread, whose getList posts doGetting and then
 * doSuccess, doFail or doFailNet to the handler on the main thread. On doSuccess, setList binds
 * listItem to the ListView, sizes it and picks either the list or the no-data layout. creditList,
 * filled in the same worker pass, supplies the full UserCredit object for a tapped row, and its
 * fields travel to UserCreditInfoActivity in an Intent bundle.
 */
package com.alletec.ppk365.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.UserCredit;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 积分明细
 */
public class UserCreditActivity extends Activity {

    private Handler mHandler;
    private Message msg = null;
    private TextView tvNoRecord;
    private String mXml;
    private String userID;
    /**
     * Starts as an empty list but is replaced wholesale on each successful load; only the
     * replacement reaches the adapter.
     */
    private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
    /**
     * Kept alongside listItem so a row position can recover fields that are not displayed, such as
     * the ids passed to the detail screen.
     */
    private List<Object> creditList = null;
    private LinearLayout layoutNullData;
    private LinearLayout layoutListView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_credit);
        // Must run before initList, since the worker thread posts to mHandler as soon as it
        // starts.
        CreditHandler();
        // These views are looked up before any message can be handled, because handleMessage only
        // runs after onCreate returns, and setList uses them.
        layoutNullData = (LinearLayout) findViewById(R.id.layout_null_data_user_credit);
        layoutListView = (LinearLayout) findViewById(R.id.layout_listview_user_credit);
        initList();
        initBackButton();
        Methods.findHeadTitle(UserCreditActivity.this, R.string.myscore);
    }
    
    // 返回操作
    private void initBackButton() {
        View mImBtnBack = Methods.findHeadLeftView(UserCreditActivity.this, 0);
        mImBtnBack.setOnClickListener(mBack);
    }
    
    // 返回点击事件
    public final OnClickListener mBack = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Returns to the user menu through the main activity's backOff, the same route as
            // onBackPressed.
            Methods.mainActivity.backOff(UserCreditActivity.this,
                    "com.alletec.ppk365.user.UserManagerActivity",
                    "UserManagerActivity");
        }
    };

    @SuppressLint("HandlerLeak")
    private void CreditHandler() {
        // Mirrors the worker's states. doGetting opens the progress dialog; every other status
        // closes it and then shows the list or a failure toast.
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
                    Validate.closeProgressDialog();
                    Methods.ToastFail(UserCreditActivity.this);
                    break;
                case R.id.doFailNet:
                    Validate.closeProgressDialog();
                    Methods.ToastFailNet(UserCreditActivity.this);
                    break;
                }
            }

        };
    }

    class CreditThread implements Runnable {

        @Override
        public void run() {
            getList();
        }
    }

    /**
     * 与服务器通信，得到对应的list并进行解析
     */
    private void getList() {
        // 首先判断网络状态，没有网络的情况下弹出相应提示
        if (Methods.netWorkType == 0) {
            // With netWorkType 0 no request is made and no dialog is opened; only the
            // network-failure toast appears.
            msg = new Message();
            msg.what = R.id.doFailNet;

            mHandler.sendMessage(msg);
            return;
        }
        // 网络状态正常，进行数据下载与解析
        msg = new Message();
        msg.what = R.id.doGetting;
        mHandler.sendMessage(msg);
        // Read on the worker thread just before the request, so the id sent is the one stored at
        // load time.
        userID = new SharePreferencesUser(this).getUserID();
        HashMap<String, String> map = new HashMap<String, String>();
        // 本地工具类实例化出来，得到用户id

        map.put("UserId", userID);
        // Blocking request; null means the call itself failed and is reported as a network
        // failure.
        mXml = Methods.getXML("http://shop.example/prot/integral.php", map);
        if (null == mXml) {
            msg = new Message();
            msg.what = R.id.doFailNet;
            mHandler.sendMessage(msg);
        } else {
            // 从服务器得到xml，xml通过了解析，判断通信是否成功
            if (!Methods.isReturnSuccess(mXml)) {
                // A reply the server marks unsuccessful leaves listItem untouched and shows the
                // generic failure toast.
                msg = new Message();
                msg.what = R.id.doFail;
                mHandler.sendMessage(msg);
                return;
            }
            // 接收到xml，进行解析
            creditList = Methods.getParserFromXmlList(mXml, UserCredit.class, null);
            listItem = new ArrayList<HashMap<String, String>>();
            // 解析后得到的list放进此数组中，并显示出来
            for (int i = 0; i < creditList.size(); i++) {
                UserCredit cList = (UserCredit) creditList.get(i);
                HashMap<String, String> map1 = new HashMap<String, String>();
                // Rows show only the credit type and value; everything else stays in creditList
                // for the click handler.
                map1.put("ItemTitle", cList.getCreditType());
                map1.put("ItemText", cList.getCreditValue());
                listItem.add(map1);
            }
            msg = new Message();
            msg.what = R.id.doSuccess;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 解析完毕后的到一个list存在本数组里，把这个list显示出来
     */
    private void setList() {
        ListView list = (ListView) findViewById(R.id.ListCredit);
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, // listItem是数据
                R.layout.list_credit_item, // ListItem的
                                                                // XML实现
                // 与listItem对应的动态数组的元素
                new String[] { "ItemTitle", "ItemText", },
                // 放置数据的对象
                new int[] { R.id.tv_title, R.id.tv_credit }) {

            @Override
            public void setViewText(TextView v, String text) {

                v.setText(text);
            }

        };
        // 添加并且显示ListView独立布局，采用 setViewText 方法
        list.setAdapter(listItemAdapter);// 重定义SimpleAdapter类
        // Sizes the ListView to its rows after the adapter is set, since the height depends on the
        // bound items.
        Methods.setListViewHeightBasedOnChildren(list);

        // 添加监听事件

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0,
                    final View arg1, final int arg2, final long arg3) {

                System.out.println("点击");
                // The tapped position indexes creditList, which matches listItem because both come
                // from the same loop.
                UserCredit cList = (UserCredit) creditList.get(arg2);

                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                
                // These keys are the ones UserCreditInfoActivity reads back. CreditID and
                // cshangjdm become request parameters there, while Type, CreditValue and deadline
                // fill its header.
                bundle.putString("CreditID", cList.getCshangpwydm());
                bundle.putString("Type", cList.getCreditType());
                bundle.putString("CreditValue", cList.getCreditValue());
                // deadline is computed here from getDzuihxf and 365 through Validate.dateModify,
                // so the detail screen shows it exactly as passed.
                bundle.putString("deadline",
                        Validate.dateModify(cList.getDzuihxf(), 365));
                bundle.putString("cshangjdm",cList.getCshangjdm());
                mIntent.putExtras(bundle);
                // The switch is hosted by the main activity under the tag CreditInfoActivity. The
                // detail screen later returns here under the tag CreditActivity.
                mIntent.setClass(UserCreditActivity.this,
                        UserCreditInfoActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Methods.mainActivity.SwitchActivity(mIntent,
                        "CreditInfoActivity");
            }
        });
        // An empty result shows the no-data layout instead of the list.
        if(listItem.size()==0){
            layoutNullData.setVisibility(View.VISIBLE);
            layoutListView.setVisibility(View.GONE);
        }else{
            layoutNullData.setVisibility(View.GONE);
            layoutListView.setVisibility(View.VISIBLE);
        }
    }

    private void initList() {
        // getList blocks on the network, so the fetch runs on its own thread.
        new Thread(new CreditThread()).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 重写后退按钮
    @Override
    public void onBackPressed() {
        // Same route as the header back button: the main activity's backOff toward
        // UserManagerActivity.
        Methods.mainActivity.backOff(UserCreditActivity.this,
                "com.alletec.ppk365.user.UserManagerActivity", "UserManagerActivity");
    }
}
