/*
 * Handles the broadcast that carries the Tencent authorization result. On success it stores the
 * access token and expiry in the static CST_Auth fields, shows dialog 0, then asks TencentOpenAPI
 * for the openid. Once the openid arrives, the flag given to the constructor chooses the next
 * step: sharing strContent through Tencent_ShareMethods, or sending a third-party login request.
 * The XML reply to that request leads either to an immediate login or to the account-selection
 * screen. The CST_Auth values written here are what Tencent_Listener_GetUserInfo later checks
 * before it runs.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.LoginExtraOne;
import com.alletec.ppk365.user.LoginExtraSelectActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 登陆返回的access token的广播接受类
 *
 */
public class Tencent_AuthReceiver extends BroadcastReceiver {
    private static final String TAG = "AuthReceiver";

    /**
     * Set only by the three-argument constructor; onReceive uses it whenever an access_token
     * arrives, so the no-argument form only suits broadcasts without a token.
     */
    public Activity activity = null;
    /**
     * Compared with R.id.share once the openid arrives: equal means share, and any other value
     * means log in.
     */
    public int flag;
    /**
     * Text to share, read only on the share path, where Tencent_ShareMethods splits it at its
     * first "http".
     */
    public String strContent = null;

    public Tencent_AuthReceiver() {
    }

    public Tencent_AuthReceiver(Activity activity, int flag, String strContent) {
        this.activity = activity;
        this.flag = flag;
        this.strContent = strContent;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Each key is read on its own, so success and error are told apart only by which of
        // access_token and error is non-null; both blocks below run if an intent carries both.
        Bundle exts = intent.getExtras();
        String raw = exts.getString("raw"); //完整的授权结果
        String access_token = exts.getString("access_token"); //access token
        String expires_in = exts.getString("expires_in"); //expires_in
        String error_ret = exts.getString("error"); //错误码
        String error_des = exts.getString("error_description");
        // Logs only whether raw and the token were present, never their values.
        Log.i(TAG, String.format("raw received: %b, access_token received: %b, expires_in:%s",
                raw != null, access_token != null, expires_in));

        /**
         ****** 存储access token、expires_in、openid等信息并进行相关操作 *****
         */
        //1. 登录成功
        if (access_token != null) {
            // Stored before the openid request so that the share and login paths below read the
            // token and expiry from CST_Auth.
            CST_Auth.Tencent_Access_token = access_token;
            CST_Auth.Tencent_Expire_In = expires_in;
            // Skips showDialog on a finishing activity; once shown, dialog 0 is removed only by
            // onFail below.
            if (activity.isFinishing() == false) {
                activity.showDialog(0);
            }

            //2.获取openid
            TencentOpenAPI.openid(access_token, new Callback() {
                @Override
                public void onCancel(int nNoCode) {
                }

                @Override
                public void onSuccess(final Object obj) {
                    // The callback result is cast to OpenId, and the openid is kept in CST_Auth
                    // beside the token so later calls, such as the user-info listener, can use all
                    // three values.
                    CST_Auth.Tencent_OpenId = ((OpenId) obj).getOpenId();
                    // 判断是否进行分享操作
                    if (flag == R.id.share) {
                        // Sharing needs the token, app id and openid all set, which is why it
                        // waits for this callback.
                        new Tencent_ShareMethods(activity).shareMethod(strContent,
                                CST_Auth.Tencent_Access_token,
                                CST_Auth.Tencent_AppId,
                                CST_Auth.Tencent_OpenId);
                    }
                    //判断是否进行登陆操作
                    else {
                        //3.验证openid和access token
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //创建键值列表
                                Map<String, String> map = new HashMap<String, String>();
                                // The Weibo login path sends the same five keys, with type 4
                                // instead of 3.
                                map.put("openid", CST_Auth.Tencent_OpenId);
                                map.put("ctoken", CST_Auth.Tencent_Access_token);
                                map.put("type", "3");
                                map.put("expireIn", CST_Auth.Tencent_Expire_In);
                                map.put("nItem", "1");

                                String strXML = Methods.getXML("https://app-server.example/prot/ThirdLogin.php",
                                        map);

                                // A null reply shows the generic failure toast and nothing else.
                                if (strXML != null) {
                                    LoginExtraOne loginExtraOne = (LoginExtraOne) Methods
                                            .getParserFromXmlObject(strXML,
                                                    LoginExtraOne.class);
                                    // isSuccess "1" with isBind "1" logs in at once with the
                                    // returned sid; isSuccess "1" with any other isBind opens
                                    // LoginExtraSelectActivity with TYPE "3" through the main
                                    // activity; any other isSuccess shows the server's info text
                                    // as a toast.
                                    if (loginExtraOne.getIsSuccess().equals("1")) {
                                        if (loginExtraOne.getIsBind().equals("1")) {
                                            Methods.login_QQ_WEIBO(activity,
                                                    loginExtraOne.getSid());
                                        } else {
                                            // 第一次使用qq账号登录
                                            System.out.println("login_QQ前");
                                            Intent mIntent = new Intent(activity,
                                                    LoginExtraSelectActivity.class);
                                            mIntent.putExtra("TYPE", "3");
                                            Methods.mainActivity.SwitchActivity(mIntent,
                                                    "LoginExtraSelectActivity");
                                            System.out.println("login_QQ后");
                                        }
                                    } else {
                                        System.out.println(loginExtraOne.getInfo());
                                        Validate.Toast(activity, loginExtraOne.getInfo());
                                    }
                                } else {
                                    Methods.ToastFail(activity);
                                }
                            }
                        });

                    }
                }

                @Override
                public void onFail(int ret, final String msg) {
                    // The fail callback moves to the UI thread to remove dialog 0 and show the
                    // failure toast; onCancel above does nothing.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.removeDialog(0);
                            Methods.ToastFail(activity);
                        }
                    });
                }
            });
        }
        //2. 登录失败
        if (error_ret != null) {
            // An error broadcast is only printed: nothing is stored, and no dialog is shown or
            // removed.
            System.out.println("获取access token失败\n错误码: " + error_ret
                    + "\n错误信息: " + error_des);
        }
    }
}
