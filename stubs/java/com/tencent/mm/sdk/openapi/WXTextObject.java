/*
 * Stand-in for the WeChat SDK's text object (the WeChat app is a host that can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
