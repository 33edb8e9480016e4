/*
 * Posts text as a Weibo status through StatusesAPI.update, using a token built from the given
 * access token and expiry. It then shows one of three toasts, for an I/O failure, an API error or
 * success, each posted to the UI thread with runOnUiThread.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;

import com.alletec.ppk365.utils.Validate;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 分享至新浪微博
 */
public class Weibo_ShareMethods {

    private boolean tfFinishActivity = false;
    private Activity activity = null;

    /**
     * Weibo_Listener_AuthGet creates this with true right after authorization succeeds.
     */
    public Weibo_ShareMethods(Activity activity, Boolean tfFinishActivity) {
        this.activity = activity;
        this.tfFinishActivity = tfFinishActivity;
    }

    /**
     * Builds a new token from the passed strings on each call, so callers can share using values
     * read from CST_Auth.
     */
    public void shareMethod(String access_token, String expire_in,
                            String strContent) {
        Oauth2AccessToken oaaccessToken = new Oauth2AccessToken(access_token,
                expire_in);

        System.out.println("expire_in=" + expire_in);
        StatusesAPI api = new StatusesAPI(oaaccessToken);

        // The whole strContent is the status text, unlike the Tencent share, which splits it at
        // "http".
        api.update(strContent, null, null, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Validate.Toast(activity, "分享至新浪微博异常");
                    }

                });
            }

            @Override
            public void onError(WeiboException arg0) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Validate.Toast(activity, "分享至新浪微博出错");
                    }

                });
            }

            @Override
            public void onComplete(String arg0) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Validate.Toast(activity, "分享至新浪微博成功");
                    }

                });
            }
        });
    }
}
