/*
 * Stand-in for the WeChat SDK's API factory (the WeChat app is a host that can't be had here).
 * The API it makes reports a timeline-capable API level and keeps the last request it was sent,
 * so that a run can see what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** Lowest API level that can share to the timeline. */
	public static final int TIMELINE_API_LEVEL = 0x21020001;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI();
	}

	public static class LocalWXAPI implements IWXAPI {
		public SendMessageToWX.Req lastReq;

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			lastReq = req;
			return req != null && req.message != null;
		}

		@Override
		public int getWXAppSupportAPI() {
			// The value here is fixed; the SDK returns the API level of the installed WeChat app.
			return TIMELINE_API_LEVEL;
		}
	}
}
