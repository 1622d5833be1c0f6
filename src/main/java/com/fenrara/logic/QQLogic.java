/*
 * Wraps QQ login through the Tencent SDK. getTencentInstance creates an instance and keeps it in a
 * static field, and loginByQQ logs in through that field with the all scope.
 */
package com.fenrara.logic;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQLogic {

	private static Tencent tencent;

	/** 官网申请的APP_ID */
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	private static final String TENCENT_SCOPE = "all";

	/**
	 * @param context
	 * @return
	 */
	public static Tencent getTencentInstance(Context context) {
		tencent = Tencent.createInstance(APP_ID, context);
		return tencent;
	}

	/**
	 * 使用QQ登录
	 * 
	 * @param activity
	 * @param listener
	 */
	public void loginByQQ(Activity activity, IUiListener listener) {
		// getTencentInstance must have been called first, or tencent is still null here.
		tencent.login(activity, TENCENT_SCOPE, listener);
	}
}
