/*
 * Shares web pages through the WeChat SDK. registerWxApi must run first to create and register the
 * static api; otherwise sendWebPageWx returns false. sendWebPageWx builds a webpage message with
 * an optional JPEG thumbnail and sends it to a chat or the timeline.
 */
package com.alletec.ppk365.utils.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WxUtils {

	/** 在微信开放平台登记的应用 AppID（示例值） */
	private static final String APP_ID = "wx0123456789abcdef";

	private static IWXAPI api;

	/**
	 * 注册到微信。ctx 是实现 IWXAPIEventHandler 的 Activity（MainActivity）时，
	 * 把它交给 api 作为分享结果的接收者（onResp）。
	 */
	public static void registerWxApi(Context ctx) {
		api = WXAPIFactory.createWXAPI(ctx, APP_ID);
		api.registerApp(APP_ID);
		// Only an Activity that also handles SDK events has its launch intent passed to the api,
		// so a response carried by that intent reaches its callbacks.
		if (ctx instanceof Activity && ctx instanceof IWXAPIEventHandler) {
			api.handleIntent(((Activity) ctx).getIntent(), (IWXAPIEventHandler) ctx);
		}
	}

	/**
	 * 分享网页。thumb 可为 null；thumbWidth、thumbHeight 大于 0 时缩略图缩放到该尺寸。
	 * scene：0 发送给朋友，1 分享到朋友圈。返回微信是否接受了请求。
	 */
	public static boolean sendWebPageWx(String url, String title, String description,
			Bitmap thumb, int thumbWidth, int thumbHeight, int scene) {
		if (api == null) {
			return false;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			Bitmap bmp = thumb;
			if (thumbWidth > 0 && thumbHeight > 0) {
				bmp = Bitmap.createScaledBitmap(thumb, thumbWidth, thumbHeight, true);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 85 JPEG keeps the thumbnail data small; a caller can shrink it further by
			// giving a size such as 120 by 120.
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any value other than the timeline scene falls back to a chat session, so an unexpected
		// scene shares to a friend rather than failing.
		req.scene = scene == SendMessageToWX.Req.WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
