/*
 * Shares text to Tencent through TencentOpenAPI2.sendStore and reports the outcome with a toast.
 * The caller supplies the text and openid; the text is split into a title and a link, and
 * ShareCallBack turns each of the three callback outcomes into a toast posted on the UI thread.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;
import android.os.Bundle;

import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.http.Callback;

public class Tencent_ShareMethods {
    private Activity activity = null;

    public Tencent_ShareMethods(Activity activity) {
        this.activity = activity;
    }

    public void shareMethod(String strContent, String strToken,
                            String strAppId, String strOpenid) {
        Bundle mBundleQQ = new Bundle();
        mBundleQQ.putString("title", strContent.substring(0, strContent.indexOf("http")));
        mBundleQQ.putString("url", strContent.substring(strContent.indexOf("http")));
        mBundleQQ.putString("comment", strContent);
        mBundleQQ.putString("summary", "来自示例应用客户端： http://www.app-server.example/downapp.php");

        mBundleQQ.putString("images", null);
        mBundleQQ.putString("type", "4");

        // The app id sent is read from CST_Auth, not from the strAppId argument.
        TencentOpenAPI2.sendStore(activity, strToken,
                CST_Auth.Tencent_AppId,
                strOpenid, "_self",  mBundleQQ, new ShareCallBack(), null);
    }

    /**
     * Inner class so that its runnables can reach the enclosing activity for runOnUiThread and the
     * toast.
     */
    class ShareCallBack implements Callback {

        @Override
        public void onSuccess(Object arg0) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Validate.Toast(activity, "分享成功");
                }

            });
        }

        @Override
        public void onFail(int arg0, String arg1) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Validate.Toast(activity, "分享失败");
                }

            });
        }

        @Override
        public void onCancel(int arg0) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Validate.Toast(activity, "分享取消");
                }

            });
        }

    }

}
