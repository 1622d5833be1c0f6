/*
 * Builds requests for the paged topic list and for a single topic by id, and both are sent to
 * TOPIC_LIST. When offline, each method shows the network-error toast and returns null. Otherwise
 * it returns an unqueued request that the caller must enqueue.
 */
package com.fenrara.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.volley.MryStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicLogic {

	public static final int PAGE_SIZE = 10;
	
	/**
	 * 根据页码、pageSize获取话题列表
	 * @param context
	 * @param page
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException 
	 */
	public static Request getTopiclist(Context context, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
			JSONObject jsonObject = new JSONObject();
	    	// Sends only the page and the fixed page size of 10, with no user id.
	    	jsonObject.put("page", page);
	    	jsonObject.put("pagesize", PAGE_SIZE);
	    	return new MryStringRequest(FenraRaUrl.TOPIC_LIST, jsonObject, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
	/**
	 * 根据Id获取详情
	 * @param context
	 * @param aid
	 * @param responseListener
	 * @param errorListener
	 * @return
	 * @throws JSONException 
	 */
	public static Request getTopicById(Context context, String aid, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		if (CommonMethod.isNet(context)) {
			JSONObject jsonObject = new JSONObject();
	    	// Only aid is sent, with no page fields, to the same TOPIC_LIST address the list uses.
	    	jsonObject.put("aid", aid);
	    	
	    	return new MryStringRequest(FenraRaUrl.TOPIC_LIST, jsonObject, responseListener, errorListener);
		} else {
			T.s(context, R.string.common_net_error);
			return null;
		}
	}
}
