/*
 * Loads paged list data for the logged-in user from the MARRAGELIST endpoint. The static builders
 * elsewhere take context and listeners on every call, but here they are fixed once in the
 * constructor. getData both builds the request and enqueues it through RequestManager, so results
 * arrive only through those stored listeners.
 */
package com.fenrara.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.entity.AppInfo;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MarriageLogic {
	
	private ResponseListener responseListener;
	private Response.ErrorListener errorListener;
	private Context context;
	
	public MarriageLogic(Context context, ResponseListener responseListener, Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		this.responseListener = responseListener;
		this.context = context;
	}
	
	public static final int PAGE_SIZE = 10;
	
	/**
	 * Sends the page as the string passed in, with a fixed page size of 10, the user's id, city
	 * code and gender, and the cached coordinates from AppInfo.
	 */
	private Request getRequest(String page) throws JSONException {
		JSONObject jsonJO = new JSONObject();
		jsonJO.put("page", page);
		jsonJO.put("pagesize", PAGE_SIZE);
		jsonJO.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
		jsonJO.put("city_code", FenraRaApplication.getUserInfo().getCity_code());
		jsonJO.put("gender", FenraRaApplication.getUserInfo().getGender());
		jsonJO.put("longtitude", AppInfo.getInstace().getLongitude());
		jsonJO.put("latitude", AppInfo.getInstace().getLatitude());
        
		return new MryStringRequest(FenraRaUrl.MARRAGELIST, jsonJO, responseListener, errorListener);
	}
	
	public void getData(String page) {//刷新第1页，则getData("1")
		try {
			// When offline, only a toast is shown. Any exception while building the request is
			// printed and swallowed, so in both cases neither listener is called.
			if(!CommonMethod.isNet(this.context)){
				T.s(context.getResources().getString(R.string.common_net_error));
			}else{
				RequestManager.getInstance().addRequest( getRequest(page), context);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
