/*
 * Stand-in for the WeChat SDK's WXMediaMessage (the vendor SDK is not available here).
 * The shared web page with its title and description; nothing is sent, so the page and the
 * thumbnail are not kept.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}

	public void setThumbImage(Bitmap thumb) {
	}
}
