/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** Send to a chat. */
		public static final int WXSceneSession = 0;
		/** Post to moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public boolean checkArgs() {
			return message != null && message.mediaObject != null
					&& message.mediaObject.checkArgs()
					&& (message.thumbData == null || message.thumbData.length <= 32768)
					&& (scene == WXSceneSession || scene == WXSceneTimeline);
		}
	}

	public static class Resp extends BaseResp {
	}
}
