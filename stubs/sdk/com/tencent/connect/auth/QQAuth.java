/*
 * Stand-in for the Tencent QQ SDK's QQAuth (the vendor SDK is not available here).
 * Only hands out the token object that QQShare and UserInfo take.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
