/*
 * Stand-in for the WeChat SDK's API object (the WeChat app is a host that can't be had here).
 * Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean sendReq(SendMessageToWX.Req req);

	int getWXAppSupportAPI();
}
