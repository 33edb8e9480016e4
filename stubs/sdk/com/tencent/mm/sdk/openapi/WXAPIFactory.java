/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(appId);
	}

	/** The stand-in's WeChat: approves every valid request of a registered app at once. */
	private static class StandInWXAPI implements IWXAPI {

		private final String appId;
		private boolean registered = false;
		private IWXAPIEventHandler handler;

		StandInWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = appId != null && appId.length() > 0 && appId.equals(this.appId);
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || req == null || !req.checkArgs()) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = req.transaction;
			if (handler != null) {
				handler.onResp(resp);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			this.handler = handler;
			return handler != null;
		}
	}
}
