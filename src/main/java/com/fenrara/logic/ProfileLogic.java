/*
 * Builds requests to read another user's profile and to update the current user's profile. Both
 * methods check connectivity and, when offline, return null after a toast. Otherwise they return
 * an unqueued MryStringRequest for the caller to enqueue.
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLogic {

	/**
	 * 获取用户详情
	 * @param context
	 * @param other_id
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException
	 */
	public static Request getUserPfofile(Context context, String other_id, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
	    	JSONObject jsonObject = new JSONObject();
	    	// Sends the viewer's own id together with the id of the profile to fetch.
	    	jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
	    	jsonObject.put("other_id", other_id);
	    	return new MryStringRequest(FenraRaUrl.PROFILE, jsonObject, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
	
	/**
	 * 更新详细信息
	 * @param context
	 * @param map
	 * @param params
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException
	 */
	public static Request updatePfofile(Context context, Map<String, String> map, HashMap<String, File> params, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
	    	JSONObject jsonObject = new JSONObject();
	    	jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
	    	
	    	// Each map entry is written after user_id is set, so a map key of user_id replaces it.
	    	// A null map throws a NullPointerException here.
	    	for (Map.Entry<String, String> entry : map.entrySet()) {
	    		jsonObject.put(entry.getKey(), entry.getValue());
	    	}
	    	// The file map goes to a MryStringRequest constructor that also takes files, so files
	    	// travel separately from the JSON fields.
	    	return new MryStringRequest(FenraRaUrl.UPDATE_PROFILE, jsonObject, params, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
}
