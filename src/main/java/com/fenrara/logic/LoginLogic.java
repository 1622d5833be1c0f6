/*
 * Builds Volley requests for account actions: password login, update check, location upload,
 * password change, and third-party login and registration. Each method fills a JSONObject with the
 * fields its endpoint needs. It then wraps that body, with the caller's listeners, in a
 * MryStringRequest addressed to a FenraRaUrl constant. No method enqueues the request, so the
 * caller must add the returned request to a queue itself. update and modifyPassword check
 * connectivity first and, when offline, show the shared network-error toast and return null. The
 * other four methods build the request without that check.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic {

	/**
	 * 登录
	 * @throws JSONException
	 */
	public static Request login(String mobile, String password, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		// Sends the mobile number and password as given, together with the current coordinates
		// read from the AppInfo singleton, so location comes from cached app state rather than
		// from parameters. In this class only the login body goes through CommonMethod.packLogin
		// before being handed to the request.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mobile", mobile);
		jsonObject.put("password", password);
		jsonObject.put("longtitude", AppInfo.getInstace().getLongitude());
		jsonObject.put("latitude", AppInfo.getInstace().getLatitude());
		return new MryStringRequest(FenraRaUrl.LOGIN, CommonMethod.packLogin(jsonObject), responseListener, errorListener);
	}

    /**
     * 更新
     * @throws JSONException 
     */
    public static Request update(Context context, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
    	// Returns null when offline, so callers must check the result before enqueuing it; the
    	// body sent is an empty JSON object.
    	if (CommonMethod.isNet(context)) {
    		JSONObject jsonObject = new JSONObject();
    		return new MryStringRequest(FenraRaUrl.UPDATE, jsonObject, responseListener, errorListener);
    	} else {
    		T.s(R.string.common_net_error);
    		return null;
    	}
	}

    /**
     * 更新用户经纬度
     * @param longitude
     * @param latitude
     * @param responseListener
     * @param errorListener
     * @throws JSONException
     */
    public static Request updateCoord(String longitude, String latitude, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
	
			// Needs a logged-in user, because the user id is read from
			// FenraRaApplication.getUserInfo(); the coordinates are sent as the strings passed in.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id",FenraRaApplication.getUserInfo().getUser_id());
			jsonObject.put("longitude",longitude);
			jsonObject.put("latitude",latitude);
			return new MryStringRequest(FenraRaUrl.UPDATE_COORD, jsonObject, responseListener, errorListener);
		
	}
    
    /**
     * 修改密码
     * @param context
     * @param oldPassword
     * @param newPassword
     * @param responseListener
     * @param errorListener
     * @return
     * @throws JSONException
     */
    public static Request modifyPassword(Context context, String oldPassword, String newPassword, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
    	// The user id comes from the logged-in user, and the old and new passwords go out
    	// unchanged.
    	if (CommonMethod.isNet(context)) {
	    	JSONObject jsonObject = new JSONObject();
	    	jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
	    	jsonObject.put("old_pwd", oldPassword);
	    	jsonObject.put("new_pwd", newPassword);
	    	return new MryStringRequest(FenraRaUrl.MODIFY_PASSWORD, jsonObject, responseListener, errorListener);
    	} else {
    		T.s(R.string.common_net_error);
    		return null;
    	}
    }
    
    /**
     * 第三方登录
     * @param source
     * @param thirdtoken
     * @param responseListener
     * @param errorListener
     * @return
     * @throws JSONException 
     */
    public static Request thirdLogin(String source, String thirdtoken, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		// Only the source and third-party token are sent, with no user id, so this does not depend
		// on a stored user.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("source", source);
		jsonObject.put("thirdtoken", thirdtoken);
		return new MryStringRequest(FenraRaUrl.THIRD_LOGIN, jsonObject, responseListener, errorListener);
    }
    
    /**
     * 第三方注册
     * @param source
     * @param thirdtoken
     * @param username
     * @param gender
     * @param responseListener
     * @param errorListener
     * @return
     * @throws JSONException 
     */
    public static Request thirdRegister(String source, String thirdtoken, String username, String gender, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		// Sends the same source and token fields as thirdLogin, plus the username and gender
		// strings.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("source", source);
		jsonObject.put("thirdtoken", thirdtoken);
		jsonObject.put("username", username);
		jsonObject.put("gender", gender);
		
		
		return new MryStringRequest(FenraRaUrl.THIRD_REGISTER, jsonObject, responseListener, errorListener);
    }
}
