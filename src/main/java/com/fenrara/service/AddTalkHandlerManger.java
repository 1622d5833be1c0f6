package com.fenrara.service;

import android.os.Handler;

/**
 * Holds the handler AddTalkService tells when an upload succeeds (what = 1100) or fails (1101).
 */
public class AddTalkHandlerManger {
	private static AddTalkHandlerManger instance = new AddTalkHandlerManger();
	private Handler handler;

	public static AddTalkHandlerManger getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
