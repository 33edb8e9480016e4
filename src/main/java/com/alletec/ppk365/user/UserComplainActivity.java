/*
 * Shows the signed-in user's complaints and any replies. They are loaded from the server on a
 * worker thread and drawn on the UI thread. onCreate builds the Handler before starting
 * ComplainThread, so each status the worker posts (doGetting, then doSuccess, doFail or doFailNet)
 * reaches handleMessage. handleMessage drives the progress dialog and, on success, calls setList.
 * The worker fills complainList and listItem, and setList and the row click handler read them only
 * after doSuccess, so both lists line up index for index with the rows. Opening a replied, unread
 * complaint marks it read locally, on the server and in the main activity's pending-complaint
 * count.
 */
package com.alletec.ppk365.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.UserComplain;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.SharePreferencesUser;
import com.alletec.ppk365.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserComplainActivity extends Activity implements OnItemClickListener{

    private Handler mHandler;
    /**
     * Holder for each outgoing status message. A fresh Message is created before every send
     * because a Message already handed to sendMessage belongs to the queue and must not be
     * refilled.
     */
    private Message msg = null;
    private String mXml;
    private ListView list;
    /**
     * One map per complaint, keyed by the names SimpleAdapter binds in setList. It is rebuilt on
     * every successful load, so it stays null until the first one.
     */
    private ArrayList<HashMap<String, String>> listItem = null;
    /**
     * Parsed UserComplain objects in server order. The click handler indexes it by row position,
     * which matches listItem because both are filled in one loop.
     */
    private List<Object> complainList = null;
    private LinearLayout layoutNullData;
    private LinearLayout layoutListView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_complain);
        list = (ListView) findViewById(R.id.listComplain);
        layoutNullData = (LinearLayout) findViewById(R.id.layout_null_data_user_complain);
        layoutListView = (LinearLayout) findViewById(R.id.layout_listview_user_complain);
        // initActivity creates mHandler before it starts the worker thread. Starting the thread
        // first could let getList post to a null handler.
        initActivity();
        // Registers the activity's own empty onItemClick. setList replaces it with the listener
        // that expands rows once data arrives.
        list.setOnItemClickListener(this);
    }

    private void initActivity() {
        initBackButton();
        // Built here on the UI thread, so the Handler is tied to the main Looper and handleMessage
        // runs where views may be touched.
        ComplainHandler();
        new Thread(new ComplainThread()).start();
        Methods.findHeadTitle(UserComplainActivity.this, R.string.mycomplain);
    }

    // 返回操作
    private void initBackButton() {
        // Index 0 selects the header's left view, which serves as the back button here.
        View mImBtnBack = Methods.findHeadLeftView(UserComplainActivity.this, 0);
        mImBtnBack.setOnClickListener(mBack);
    }

    // 返回点击事件
    public final OnClickListener mBack = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            backActivity();
        }
    };

    @SuppressLint("HandlerLeak")
    private void ComplainHandler() {
        // Runs on the main thread. Each final status first closes the dialog opened by doGetting,
        // then shows data or a failure toast.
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
                    Methods.ToastFail(UserComplainActivity.this);
                    break;
                case R.id.doFailNet:
                    Validate.closeProgressDialog();
                    Methods.ToastFailNet(UserComplainActivity.this);
                    break;
                }
            }

        };
    }

    class ComplainThread implements Runnable {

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
            // With netWorkType 0 the method returns before any request, so no progress dialog is
            // opened and only the network-failure toast appears.
            msg = new Message();
            msg.what = R.id.doFailNet;

            mHandler.sendMessage(msg);
            return;
        }
        // 网络状态正常，进行数据下载与解析
        msg = new Message();
        // Opens the progress dialog before the blocking request; every later outcome closes it.
        msg.what = R.id.doGetting;
        mHandler.sendMessage(msg);
        HashMap<String, String> map = new HashMap<String, String>();

        // 调用本地工具类，本地存储用户信息：getUserID（）获得用户id

        map.put("UserId", new SharePreferencesUser(getApplicationContext())
                .getUserID());
        // Blocking HTTP call with the user id as its only parameter. A null result is reported as
        // a network failure rather than a server error.
        mXml = Methods.getXML("http://shop.example/prot/wocomplaint.php", map);
        if (null == mXml) {
            msg = new Message();
            msg.what = R.id.doFailNet;
            mHandler.sendMessage(msg);
        } else {
            // 从服务器得到xml，xml通过了解析，判断通信是否成功
            if (!Methods.isReturnSuccess(mXml)) {
                // The server answered but reported failure, so nothing is parsed and listItem
                // keeps its previous value.
                msg = new Message();
                msg.what = R.id.doFail;
                mHandler.sendMessage(msg);
                return;
            }
            // 对返回结果解析并保存在list里
            complainList = Methods.getParserFromXmlList(mXml, UserComplain.class,
                    null);
            listItem = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < complainList.size(); i++) {
                UserComplain cList = (UserComplain) complainList.get(i);
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("ConplaintTitle", cList.getConplaintTitle());
                map1.put("ConplaintContent", cList.getConplaintContent());
                map1.put("Reply", cList.getReply());
                // isRead is stored as text, e.g. an int 0 becomes "0", which setViewText later
                // compares against "1".
                map1.put("isRead", String.valueOf(cList.getIsRead()));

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
        // SimpleAdapter binds columns in the order of the key and id arrays, so in each row the
        // reply TextView is filled before the isRead view. setViewText depends on that order when
        // it reads the reply text.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, // listItem是数据
                R.layout.list_complain_item, // ListItem的
                                                                // XML实现
                // 与listItem对应的动态数组的元素
                new String[] { "ConplaintTitle", "ConplaintContent", "Reply","isRead" },
                // 放置数据的对象
                new int[] { R.id.tv_complain_title, R.id.tv_complain_content,
                        R.id.tv_complain_reply, R.id.tv_isRead_complain }) {

            @Override
            public void setViewText(TextView v, String text) {
                //如果已有回复，展开状态为回复的内容
                if(v.getId() == R.id.tv_complain_reply){
                    v.setText(text);
                }else if(v.getId() == R.id.tv_isRead_complain){  //如果有新回复，且为未读，显示显示标识
                    v.setText(text);
                    // The isRead TextView and the unread badge share one parent layout, so the
                    // badge and the already-bound reply view are found through that parent.
                    LinearLayout layout = (LinearLayout) v.getParent();
                    ImageView imgUnread = (ImageView) layout
                            .findViewById(R.id.img_unread_complain_item);
                    TextView tvReply = (TextView) layout
                            .findViewById(R.id.tv_complain_reply);
                    // The badge shows only for a row with a non-empty reply whose isRead text is
                    // not "1". Reply "ok" with "0" shows it; reply "ok" with "1", or an empty
                    // reply, hides it.
                    if (tvReply.getText().length()==0){
                        imgUnread.setVisibility(View.GONE);
                    }else if(text.equals("1")){
                        imgUnread.setVisibility(View.GONE);
                    }else{
                        imgUnread.setVisibility(View.VISIBLE);
                    }
                }else{
                    v.setText(text);
                }
            }

        };// 添加并且显示ListView独立布局，采用 setViewText 方法
        list.setAdapter(listItemAdapter);// 重定义SimpleAdapter类

        // 添加监听时间
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0,
                    final View arg1, final int arg2, final long arg3) {

                LinearLayout layoutReply = (LinearLayout) arg1
                        .findViewById(R.id.linearlayout_complain_reply);
                ImageView arrow = (ImageView) arg1
                        .findViewById(R.id.img_arrow_complain_item);

                // The row position indexes complainList directly, which holds because listItem was
                // built from it in the same order.
                final UserComplain cList = (UserComplain) complainList.get(arg2);
                TextView tv = (TextView) arg1.findViewById(R.id.tv_complain_content);
                final TextView tvIsRead = (TextView) arg1.findViewById(R.id.tv_isRead_complain);
                // Cleared first; each branch below then sets the arrow for the new expanded or
                // collapsed state.
                arrow.setImageDrawable(null);
                // With a reply, the reply layout's visibility is the expanded flag: hidden means
                // expand, shown means collapse.
                if ( cList.getReply().length() >= 1) {
                    if (layoutReply.getVisibility() == View.GONE) {
                        arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_arrow_round_d));
                        layoutReply.setVisibility(View.VISIBLE);
                        tv.setSingleLine(false);
                        if (cList.getIsRead()==0){
                            // Set locally before the request, so expanding the same row again
                            // neither resends nor decrements the count a second time.
                            cList.setIsRead(1);
                            // The mark-read request runs on its own thread and its result is not
                            // checked, so the screen and counter update whatever the server
                            // answers.
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    System.out.println("标记为已读：id="+cList.getComplaintID());
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("nxuhID",cList.getComplaintID());
                                    Methods.getXML("http://shop.example/prot/wocomplainthf.php", map);
                                }

                            }).start();
                            Methods.setComplaint();
                            // Keeps the main activity's pending-complaint badge in step: one fewer
                            // unread reply, then a redraw.
                            Methods.mainActivity.intPopComplaint--;
                            Methods.mainActivity.showPopCount();
                        }
                    } else {
                        arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_arrow_round));
                        layoutReply.setVisibility(View.GONE);
                        tv.setSingleLine(true);
                    }
                } else {
                    System.out.println("tvIsRead.getText:"+tvIsRead.getText());
                    // Without a reply there is no reply layout to toggle, so the isRead TextView's
                    // text doubles as the expanded flag. "0" expands the content to several lines
                    // and stores "1"; anything else collapses it and stores "0".
                    if("0".equals(tvIsRead.getText())){
                        tvIsRead.setText("1");
                        arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_arrow_round_d));
                        tv.setSingleLine(false);
                    } else {
                        tvIsRead.setText("0");
                        arrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_arrow_round));
                        tv.setSingleLine(true);
                    }

                }
                // Expanding or collapsing changes row heights, so the ListView height is
                // recomputed after every click. The first pass in setList passes 0 where this one
                // passes 555.
                Methods.setListViewHeightBasedOnChildren1(UserComplainActivity.this, list, 555);
            }
        });
        Methods.setListViewHeightBasedOnChildren1(UserComplainActivity.this, list, 0);
        // An empty response shows the no-data layout in place of the list.
        if (listItem.size() == 0) {
            layoutNullData.setVisibility(View.VISIBLE);
            layoutListView.setVisibility(View.GONE);
        } else {
            layoutNullData.setVisibility(View.GONE);
            layoutListView.setVisibility(View.VISIBLE);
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

    // 自定义Back方法
    void backActivity() {
        // Navigation back to the user menu goes through the main activity, which receives the
        // target class name and its tag.
        Methods.mainActivity.backOff(this, "com.alletec.ppk365.user.UserManagerActivity",
                "UserManagerActivity");
    }

    // 重写后退按钮
    @Override
    public void onBackPressed() {
        // The hardware back key takes the same route as the header back button.
        backActivity();
    }

    /**
     * ListView中item点击响应
     * */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
    }
}
