/*
 * Builds, without sending, the request that submits user feedback text together with the logged-in
 * user's id. The caller must queue the returned request.
 */
package com.fenrara.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.listener.ResponseListener;
import com.fenrara.volley.MryStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackLogic {
	
	
	/**
	 * 用户反馈
	 * @param context
	 * @param content (反馈文本内容)
	 * @param successListener (成功回调)
	 * @param failListener (失败回调)
	 * @return MryStringRequest (请求返回对象)
	 * @throws JSONException
	 */
	public static Request feedBack(Context context, String content,
			ResponseListener successListener, Response.ErrorListener failListener)
			throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("text",  content);
		// Requires a logged-in user; a JSONException from building the body propagates to the
		// caller.
		jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
		// Success and failure go straight to the caller's own listeners.
		MryStringRequest feed = new MryStringRequest(FenraRaUrl.FEED_BACK,
				jsonObject, successListener,failListener);
		return feed;
	}
	
}
