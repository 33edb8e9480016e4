/*
 * Stand-in for the WeChat Android SDK (com.tencent.mm.sdk.openapi), written for this project.
 * It does no network and holds no keys.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What the message shows (a web page here). */
	public interface IMediaObject {
		boolean checkArgs();
	}

	public String title;
	public String description;
	/** The thumbnail, JPEG or PNG bytes; WeChat takes at most 32 KB. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
