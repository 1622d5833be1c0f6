/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the vendor SDK is not available here).
 * Hands out a stand-in IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI();
	}
}
