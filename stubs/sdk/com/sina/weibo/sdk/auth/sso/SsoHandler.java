/*
 * Stand-in for the Weibo SDK's SsoHandler (Weibo sign-in is not rebuilt).
 * authorize completes at once, on the main thread, with a made-up access_token, an expires_in
 * and the uid of System property "fenrara.weibo.uid" (default: a random numeric id saved once
 * in this installation's SharedPreferences).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private Activity activity;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		SharedPreferences p = activity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
		String uid = p.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
			p.edit().putString("uid", uid).commit();
		}
		final Bundle values = new Bundle();
		values.putString("uid", System.getProperty("fenrara.weibo.uid", uid));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "2592000");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
