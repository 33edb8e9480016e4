/*
 * Follows a fixed Weibo account for the user. addMethod wraps the token and expiry in an
 * Oauth2AccessToken and calls FriendshipsAPI.create with a hard-coded uid and screen name,
 * reporting through the shared rListener.
 */
package com.alletec.ppk365.utils.auth;

import android.app.Activity;

import com.alletec.ppk365.utils.Validate;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class Weibo_FriendShipMethods {

	private Activity activity = null;
	 /**
	  * Shared by every addMethod call; only success reaches the user as a toast, while the two
	  * error callbacks just print.
	  */
	 RequestListener rListener = new RequestListener() {
		
		@Override
		public void onIOException(IOException arg0) {
			System.out.println("onIOException");
		}
		
		@Override
		public void onError(WeiboException arg0) {
			System.out.println("onError");
		}
		
		@Override
		public void onComplete(String arg0) {
			System.out.println("onComplete");
			Validate.Toast(activity, "您已成功添加关注:示例应用");
		}
	
	};
	
	public Weibo_FriendShipMethods(Activity activity){
		this.activity = activity;
	}
	
	public void addMethod(String access_token, String expire_in){
		Oauth2AccessToken oaaccessToken = new Oauth2AccessToken(access_token, expire_in);
		
		System.out.println("expire_in="+expire_in);
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(oaaccessToken);
		long uid = 1000000000L;
		friendshipsAPI.create(uid, "示例应用", rListener);
	}
}
