/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (sharing to Weibo is not rebuilt).
 * Hands out a stand-in IWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(context);
	}
}
