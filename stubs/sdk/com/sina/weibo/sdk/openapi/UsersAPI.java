/*
 * Stand-in for the Weibo SDK's UsersAPI (Weibo user info is not fetched).
 * show answers, on the main thread, a user JSON with the asked uid and the name and gender
 * ("m" or "f") of System properties "fenrara.weibo.name" and "fenrara.weibo.gender"
 * (defaults "微博用户" and "m").
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, final RequestListener listener) {
		final JSONObject o = new JSONObject();
		try {
			o.put("id", uid);
			o.put("name", System.getProperty("fenrara.weibo.name", "微博用户"));
			o.put("gender", System.getProperty("fenrara.weibo.gender", "m"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(o.toString());
			}
		});
	}
}
