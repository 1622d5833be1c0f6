/*
 * Stand-in for the Weibo SDK's ImageObject (sharing to Weibo is not rebuilt).
 * Nothing is sent, so the image is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public void setImageObject(Bitmap bitmap) {
	}
}
