package com.fenrara.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.JSONUtils;
import com.fenrara.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each response into a BaseResult from its JSON fields code, stime, message and result, and
 * hands it to a ResponseListener. Code "200" goes to onSuccess with the result text; any other
 * code goes to onFailure with the whole BaseResult. The class keeps its own url and params copies
 * because the parent's fields are private, and uses them for the callback and the log text.
 */
public class MryStringRequest extends MryBaseRequest<BaseResult> {
	private final ResponseListener mListener;
	private JSONObject params;
	private String url;

	public MryStringRequest(String url, JSONObject jsonObject,
			Map<String, File> paramsFile, ResponseListener listener,
			Response.ErrorListener errorListener) {
		super(url, jsonObject, paramsFile, errorListener);
		this.mListener = listener;
		this.url = url;
		this.params = jsonObject;
	}

	public MryStringRequest(String url, JSONObject jsonObject,
			HashMap<String, ArrayList<File>> fileMap,
			ResponseListener responseListener,
			Response.ErrorListener errorListener) {
		super(url, jsonObject,fileMap, errorListener);
		this.mListener = responseListener;
		this.url = url;
		this.params = jsonObject;
	}

	public MryStringRequest(String url, JSONObject jsonObject,
			ResponseListener mListener, Response.ErrorListener errorListener) {
		super(url, jsonObject, errorListener);
		this.mListener = mListener;
		this.url = url;
		this.params = jsonObject;
	}

	@Override
	protected Response<BaseResult> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			// The charset comes from the Content-Type header; if that charset is unsupported, the
			// platform default is used.
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			jsonString = new String(response.data);
		}
		BaseResult baseResult = new BaseResult();
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject rootJO = new JSONObject(jsonString);
				baseResult.setCode(JSONUtils.getString(rootJO, "code"));
				baseResult.setStime(JSONUtils.getString(rootJO, "stime"));
				baseResult.setMessage(JSONUtils.getString(rootJO, "message"));
				baseResult.setResult(JSONUtils.getString(rootJO, "result"));
				// The cookie is read from the response's "Set-Cookie" header. It is saved only when
				// the body parses as JSON.
				saveCookie(response.headers.get("Set-Cookie"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Response.success(baseResult,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(BaseResult response) {
		if (mListener != null) {
			if (response != null) {
				// Only the exact string "200" counts as success; a null code goes to onFailure.
				if ("200".equals(response.getCode())) {
					mListener.onSuccess(url, response.getResult());
					L.d("请求地址:\n"
							+ url
							+ "\n请求参数:\n"
							+ (params == null ? "" : params
									.toString())
							+ "\n返回结果:\n" + response.getResult());
				} else {
					mListener.onFailure(url, response);
					L.d("请求地址:\n"
							+ url
							+ "\n请求参数:\n"
							+ (params == null ? "" : params
									.toString())
							+ "\n返回结果:\n" + response.getMessage());
				}
			} else {
				L.d("请求地址:\n"
						+ url
						+ "\n请求参数:\n"
						+ (params == null ? "" : params
								.toString())
						+ "\n返回结果:\n" + "未知错误");
				// A null response still reaches onFailure, with a new empty BaseResult so the
				// listener is never handed null.
				mListener.onFailure(url, new BaseResult());
			}
		} else {
			// Without a listener the result is not delivered anywhere.
			L.e("MryStringRequest have noting about ResponseListener !");
		}
	}
}
