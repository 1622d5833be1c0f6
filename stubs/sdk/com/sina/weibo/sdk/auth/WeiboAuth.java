/*
 * Stand-in for the Weibo SDK's WeiboAuth (Weibo sign-in is not rebuilt).
 * The app's Weibo settings, which SsoHandler takes; nothing is kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
