/*
 * Builds the Volley requests for the talk feature. Each method starts a JSON body from body(),
 * which holds the logged-in user's id and an optional talk id, adds paging through page() or its
 * own keys, and wraps the body in a MryStringRequest for one endpoint. Nothing is sent here; the
 * returned request reports to the listeners the caller passed in.
 */
package com.fenrara.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.entity.AppInfo;
import com.fenrara.listener.ResponseListener;
import com.fenrara.volley.MryStringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for the talk (动态) requests. The callers check the network and queue them.
 */
public class TalkLogic {

	/**
	 * Sent as pagesize on every paged request.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * A body holding the current user_id and, when not null, talk_id.
	 */
	private static JSONObject body(String talk_id) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Needs a logged-in user: if getUserInfo() returns null this throws NullPointerException.
		jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
		// org.json's put with a null value removes the key, so a null talk_id yields a body
		// without it.
		jsonObject.put("talk_id", talk_id);
		return jsonObject;
	}

	private static JSONObject page(JSONObject jsonObject, int page) throws JSONException {
		// Example: page(body(null), 2) gives {"user_id": current id, "page": 2, "pagesize": 10}.
		jsonObject.put("page", page);
		jsonObject.put("pagesize", PAGE_SIZE);
		return jsonObject;
	}

	public static Request getTalkList(Context context, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		// The feed has no talk_id, so the body carries only user_id and paging.
		return new MryStringRequest(FenraRaUrl.TALK_LIST, page(body(null), page), responseListener, errorListener);
	}

	public static Request getTalkDetail(Context context, String talk_id, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		return new MryStringRequest(FenraRaUrl.TALK_DETAIL, body(talk_id), responseListener, errorListener);
	}

	public static Request getTalkPraiselist(Context context, String talk_id, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		return new MryStringRequest(FenraRaUrl.TALK_PRAISE_LIST, page(body(talk_id), page), responseListener, errorListener);
	}

	public static Request getTalkCommentList(Context context, String talk_id, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		return new MryStringRequest(FenraRaUrl.TALK_COMMENT_LIST, page(body(talk_id), page), responseListener, errorListener);
	}

	public static Request praiseTalk(Context context, String talk_id, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		return new MryStringRequest(FenraRaUrl.PRAISE_TALK, body(talk_id), responseListener, errorListener);
	}

	/**
	 * reply_uid is the user answered to, null for a plain comment.
	 */
	public static Request commentTalk(Context context, String talk_id, String reply_uid, String content, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		JSONObject jsonObject = body(talk_id);
		// A null reply_uid drops other_id from the body, so a plain comment sends no other_id.
		jsonObject.put("other_id", reply_uid);
		jsonObject.put("text", content);
		return new MryStringRequest(FenraRaUrl.COMMENT_TALK, jsonObject, responseListener, errorListener);
	}

	public static Request deleteTalk(Context context, String talk_id, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		return new MryStringRequest(FenraRaUrl.DELETE_TALK, body(talk_id), responseListener, errorListener);
	}

	public static Request reportTalk(Context context, String talk_id, int type, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		JSONObject jsonObject = body(talk_id);
		// The report reason is an int code sent as given.
		jsonObject.put("type", type);
		return new MryStringRequest(FenraRaUrl.REPORT_TALK, jsonObject, responseListener, errorListener);
	}

	/**
	 * The talks of user_id (the album owner), sent as other_id.
	 */
	public static Request getMyPhotoList(Context context, String user_id, int page, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		// user_id in the body is the viewer, from body(), while other_id names the album owner
		// passed in; when callers pass their own id, both are equal.
		JSONObject jsonObject = page(body(null), page);
		jsonObject.put("other_id", user_id);
		return new MryStringRequest(FenraRaUrl.MY_PHOTO_LIST, jsonObject, responseListener, errorListener);
	}

	/**
	 * Posts a new talk with its pictures as "image[]" parts.
	 */
	public static Request addTalk(Context context, String content, ArrayList<String> picPaths, String location, ResponseListener responseListener, Response.ErrorListener errorListener) throws JSONException {
		JSONObject jsonObject = body(null);
		jsonObject.put("text", content);
		jsonObject.put("gender", FenraRaApplication.getUserInfo().getGender());
		// Coordinates come from AppInfo, not from the stored profile; the keys are sent exactly as
		// written.
		jsonObject.put("longtitude", AppInfo.getInstace().getLongitude());
		jsonObject.put("latitude", AppInfo.getInstace().getLatitude());
		// A null location removes the key, as with talk_id.
		jsonObject.put("location", location);
		ArrayList<File> files = new ArrayList<File>();
		// picPaths must not be null; an empty list leaves image[] mapped to no files, and paths
		// are wrapped without checking that the files exist.
		for (String path : picPaths) {
			files.add(new File(path));
		}
		HashMap<String, ArrayList<File>> fileMap = new HashMap<String, ArrayList<File>>();
		// All pictures share one part name, image[], in the order of picPaths.
		fileMap.put("image[]", files);
		return new MryStringRequest(FenraRaUrl.ADD_TALK, jsonObject, fileMap, responseListener, errorListener);
	}
}
