/*
 * Stand-in for the WeChat SDK's web page object (the WeChat app is a host that can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
