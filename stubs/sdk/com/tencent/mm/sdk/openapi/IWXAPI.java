/*
 * Stand-in for the WeChat SDK's IWXAPI (sharing to WeChat is not rebuilt).
 * A request is accepted and kept in last; nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

public class IWXAPI {
	public static SendMessageToWX.Req last;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		last = req;
		return true;
	}
}
