/*
 * Stand-in for the Tencent QQ SDK's Tencent class (QQ sign-in and Qzone share are not rebuilt).
 * login completes at once, on the main thread, with a made-up access_token, an expires_in and
 * the openid of System property "fenrara.qq.openid" (default: a random id saved once in this
 * installation's SharedPreferences). A Qzone share is reported done without any network.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences p = activity.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
		String openid = p.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			p.edit().putString("openid", openid).commit();
		}
		final JSONObject o = new JSONObject();
		try {
			o.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			o.put("expires_in", "7776000");
			o.put("openid", System.getProperty("fenrara.qq.openid", openid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(o);
			}
		});
		return 0;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete(new JSONObject());
	}
}
