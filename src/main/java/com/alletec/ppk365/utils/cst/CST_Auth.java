/*
 * Static login and share parameters for Sina Weibo, Tencent Weibo and QQ, followed by mutable
 * static token fields that start null. The token fields live only for the process and are shared
 * by every caller; AppTestBase puts them back to null before each test.
 */
package com.alletec.ppk365.utils.cst;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 第三方登录/分享的应用参数(示例值)以及授权后得到的令牌
 */
public class CST_Auth {
	/** 新浪微博 */
	public static final String Weibo_Consumer_Key = "1000000001";
	public static final String Weibo_Redirect_Url = "http://app.example/weibo/callback";

	/** 腾讯微博 */
	public static final String TWeibo_Consumer_Key = "801000001";
	public static final String TWeibo_Consumer_Secret = "example0tweibo0secret0000000000";

	/** QQ (腾讯开放平台) */
	public static final String Tencent_AppId = "100000001";
	public static final String Tencent_Scope = "get_user_info,add_share";
	public static final String Tencent_CALLBACK = "auth://tauth.qq.com/";

	/** 授权成功后由授权回调填入 */
	public static String Tencent_OpenId = null;
	public static String Tencent_Access_token = null;
	public static String Tencent_Expire_In = null;

	public static String Weibo_OpenId = null;
	public static String Weibo_Access_token = null;
	public static String Weibo_Expires_In = null;
	public static Oauth2AccessToken oauth2AccessToken = null;
}
