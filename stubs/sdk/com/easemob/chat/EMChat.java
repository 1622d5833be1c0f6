/*
 * Stand-in for the Easemob chat SDK's EMChat (the vendor SDK is not available here).
 * init hands the application context to the stand-in EMChatManager; the other settings do
 * nothing (broadcasts are sent as soon as messages arrive).
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	public void setDebugMode(boolean debug) {
	}

	public void setAutoLogin(boolean autoLogin) {
	}

	public void setInitSingleProcess(boolean single) {
	}

	public void setAppInited() {
	}
}
