/*
 * Builds requests for the logged-in user's followed list and for unfollowing another user. Both
 * methods check connectivity first. When offline they show the network-error toast and return
 * null. Otherwise they return an unqueued MryStringRequest that the caller must enqueue and
 * null-check.
 */
package com.fenrara.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.volley.MryStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionLogic {

	public static final int PAGE_SIZE = 10;
	
	/**
	 * 根据页码、pageSize获取我的关注
	 * @param context
	 * @param page
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException 
	 */
	public static Request getMyAttentionList(Context context, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
			JSONObject jsonObject = new JSONObject();
	    	// The page goes out as an int with the fixed size of 10 and the current user's id, so
	    	// callers pass the page number themselves for each load.
	    	jsonObject.put("page", page);
	    	jsonObject.put("pagesize", PAGE_SIZE);
	    	jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
			return new MryStringRequest(FenraRaUrl.MY_ATTENTION_LIST, jsonObject, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
	
	/**
	 * 取消关注
	 * @param context
	 * @param other_id
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException 
	 */
	public static Request cancelAttention(Context context, String other_id, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
	    	JSONObject jsonObject = new JSONObject();
	    	// Sends the current user's id alongside the id of the user to stop following, so a
	    	// logged-in user is required.
	    	jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
	    	jsonObject.put("other_id", other_id);
			return new MryStringRequest(FenraRaUrl.CANCEL_ATTENTION, jsonObject, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
}
