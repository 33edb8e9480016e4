/*
 * Click listener that fetches the Tencent user profile with the token, app id and openid held in
 * CST_Auth, which Tencent_AuthReceiver fills in. It shows dialog 0 before the request, and each of
 * the three callbacks dismisses it on the UI thread; the profile itself is only printed.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;
import android.view.View;

import com.alletec.ppk365.utils.cst.CST_Auth;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;
import com.tencent.tauth.http.TDebug;

/**
 * 获取用户信息
 */

public class Tencent_Listener_GetUserInfo implements View.OnClickListener {

    /**
     * Hosts dialog 0 and receives every runOnUiThread post from the callbacks.
     */
    private Activity mActivity;

    public Tencent_Listener_GetUserInfo(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        //判断是否获取到access token 和 open id
        if (CST_Auth.Tencent_Access_token != null && CST_Auth.Tencent_OpenId != null) {
            //显示等待对话框
            mActivity.showDialog(0);
            // Reached only when the token and openid are both non-null; otherwise no dialog is
            // shown and only a hint is printed.
            TencentOpenAPI.userInfo(CST_Auth.Tencent_Access_token, CST_Auth.Tencent_AppId, CST_Auth.Tencent_OpenId, new Callback() {
                @Override
                public void onCancel(int nNoCode) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel dismisses the dialog as well, so no callback leaves it on
                            // screen.
                            mActivity.dismissDialog(0);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object obj) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏等待对话框
                            mActivity.dismissDialog(0);
                            System.out.println("用户信息：" + obj.toString());
                        }

                    });

                }

                @Override
                public void onFail(int ret, final String msg) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.dismissDialog(0);
                            // Passes the SDK error code and message to TDebug.msg, joined as code,
                            // ": ", message.
                            TDebug.msg(ret + ": " + msg, mActivity);
                            System.out.println("获取用户信息失败：" + msg);
                        }
                    });
                }
            });
        } else {
            System.out.println("请先获取access token和open id");
        }
    }

}
