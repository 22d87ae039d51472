/*
 * Stand-in for the WeChat SDK's media message (the WeChat app is a host that can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	/**
	 * No size limit is checked on the thumbnail here, unlike the SDK, whose checkArgs rejects
	 * thumbData over 32 KB.
	 */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
