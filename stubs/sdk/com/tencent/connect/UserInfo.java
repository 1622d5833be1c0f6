/*
 * Stand-in for the Tencent QQ SDK's UserInfo (QQ user info is not fetched).
 * getUserInfo answers, on the main thread, the nickname and gender ("男" or "女") of System
 * properties "fenrara.qq.nickname" and "fenrara.qq.gender" (defaults "QQ用户" and "男").
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject o = new JSONObject();
		try {
			o.put("nickname", System.getProperty("fenrara.qq.nickname", "QQ用户"));
			o.put("gender", System.getProperty("fenrara.qq.gender", "男"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(o);
			}
		});
	}
}
