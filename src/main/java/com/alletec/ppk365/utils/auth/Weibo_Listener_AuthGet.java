/*
 * Receives the result of Weibo authorization and continues the flow that flag selects. onComplete
 * stores the token and expiry in CST_Auth and, if the resulting Oauth2AccessToken is still valid,
 * asks AccountAPI for the user's uid. The uid reply then leads to one of three steps: sharing
 * strContent through Weibo_ShareMethods, following an account through Weibo_FriendShipMethods, or
 * a third-party login request whose XML reply is handed back to LoginActivity. The error, cancel
 * and exception callbacks only print.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;
import android.os.Bundle;

import com.alletec.ppk365.R;
import com.alletec.ppk365.model.LoginExtraOne;
import com.alletec.ppk365.user.LoginActivity;
import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;
import com.alletec.ppk365.utils.cst.CST_Auth;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取新浪微博的认证接受类
 *
 */
public class Weibo_Listener_AuthGet implements WeiboAuthListener {

    /**
     * R.id.share selects sharing, R.id.addFriend selects following, and any other value selects
     * login.
     */
    public int flag;
    private Activity activity;
    /**
     * Read only when flag is R.id.share.
     */
    public String strContent = null;

    public Weibo_Listener_AuthGet(Activity activity, int flag,
                                  String strContent) {
        this.activity = activity;
        this.flag = flag;
        this.strContent = strContent;
    }

    @Override
    public void onComplete(Bundle values) {
        CST_Auth.Weibo_Access_token = values.getString("access_token");
        CST_Auth.Weibo_Expires_In = values.getString("expires_in");
        // The CST_Auth Oauth2AccessToken is built from the two strings just stored, so token and
        // expiry stay in step.
        CST_Auth.oauth2AccessToken = new Oauth2AccessToken(
                CST_Auth.Weibo_Access_token, CST_Auth.Weibo_Expires_In);

        System.out.println("auth获取成功：expires_in=" + CST_Auth.Weibo_Expires_In);
        // An invalid session ends the flow here, without any message to the user or caller.
        if (CST_Auth.oauth2AccessToken.isSessionValid()) {
            System.out.println("session有效");
            final AccountAPI accountAPI = new AccountAPI(CST_Auth.oauth2AccessToken);

            accountAPI.getUid(new RequestListener() {

                @Override
                public void onIOException(IOException arg0) {
                    System.out.println("获取uid onIOException");
                }

                @Override
                public void onError(WeiboException arg0) {
                    System.out.println("获取uid onError");
                }

                @Override
                public void onComplete(String response) {
                    // 从返回的JSON文本中截取uid
                    String strUid = response.substring(response.indexOf(":")+1, response.length()-1);
                    // strUid is whatever follows the first colon, minus the final character, e.g.
                    // {"uid":12345} gives 12345, so the reply must be a single-field object that
                    // ends in a brace.
                    System.out.println("已成功获取uid="+strUid);
                    // Stored as the Weibo openid so the login request below can send it.
                    CST_Auth.Weibo_OpenId = strUid;

                    // 判断是否进行分享操作
                    if (flag == R.id.share) {
                        (new Weibo_ShareMethods(activity, true)).shareMethod(CST_Auth.Weibo_Access_token,
                                CST_Auth.Weibo_Expires_In, strContent);
                    } else if (flag == R.id.addFriend) {
                        (new Weibo_FriendShipMethods(activity)).addMethod(CST_Auth.Weibo_Access_token, CST_Auth.Weibo_Expires_In);
                    }
                    // 判断是否进行登陆操作
                    else {

                        //创建键值列表
                        Map<String, String> map = new HashMap<String, String>();
                        // The same five keys as the Tencent login request, with type 4.
                        map.put("openid", CST_Auth.Weibo_OpenId);
                        map.put("ctoken", CST_Auth.Weibo_Access_token);
                        map.put("type", "4");
                        map.put("expireIn", CST_Auth.Weibo_Expires_In);
                        map.put("nItem", "1");

                        String strXML = Methods.getXML(
                                "https://app-server.example/prot/ThirdLogin.php", map);

                        // A null reply shows the generic failure toast and nothing else.
                        if (strXML != null) {
                            // Final so that the runnable below can read the sid.
                            final LoginExtraOne loginExtraOne = (LoginExtraOne) Methods
                                    .getParserFromXmlObject(strXML,
                                            LoginExtraOne.class);
                            // isSuccess "1" with isBind "1" hands the sid to
                            // LoginActivity.loginExtra; isSuccess "1" with any other isBind asks
                            // LoginActivity to open the selection screen with type "4"; any other
                            // isSuccess shows the server's info text.
                            if (loginExtraOne.getIsSuccess().equals("1")) {
                                if (loginExtraOne.getIsBind().equals("1")) {
                                    // Exact class match: for any other activity, including a
                                    // subclass of LoginActivity, a successful reply has no effect;
                                    // the cast inside the runnable relies on this check.
                                    if (activity.getClass() == LoginActivity.class) {
                                        System.out.println("跳回至LoginActivity");
                                        // Calls into LoginActivity are posted with runOnUiThread
                                        // so they run on the activity's UI thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((LoginActivity) activity)
                                                        .loginExtra(loginExtraOne
                                                                .getSid());
                                            }
                                        });
                                    }
                                } else {
                                    System.out.println("login_QQ前");
                                    if (activity.getClass() == LoginActivity.class) {
                                        System.out.println("跳回至LoginActivity");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((LoginActivity) activity)
                                                        .toLoginExtraSelectActivity("4");
                                            }
                                        });
                                    }
                                }
                            } else {
                                System.out.println(loginExtraOne.getInfo());
                                Validate.Toast(activity, loginExtraOne.getInfo());
                            }
                        } else {
                            Methods.ToastFail(activity);
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onError(WeiboDialogError e) {
        // This and the two callbacks below only print: no toast, and CST_Auth is left unchanged.
        System.out.println("auth获取错误");
    }

    @Override
    public void onCancel() {
        System.out.println("auth获取取消");
    }

    @Override
    public void onWeiboException(WeiboException e) {
        System.out.println("auth获取异常");
    }

}
