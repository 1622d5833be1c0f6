/*
 * Base for POST requests whose body is one multipart form: optional file parts, an optional user
 * token, the JSON parameters as text under "json", and a client identity string under "key".
 * Headers carry the cookie stored in preferences, and saveCookie lets subclasses update it from a
 * response so later requests send the new value. Subclasses supply response parsing and delivery.
 */
package com.fenrara.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrara.FenraRaApplication;
import com.fenrara.entity.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public abstract class MryBaseRequest<T> extends Request<T> {
	private String url;
	private JSONObject params;
	private Map<String, File> paramsFile;
	private Map<String, ArrayList<File>> fileMap;
	/**
	 * One entity is shared by getBody and getBodyContentType, so both use the same multipart
	 * boundary. Its parts are added once; a retry sends the body kept from the first getBody.
	 */
	private MultipartEntity entity = new MultipartEntity();
	private byte[] body;

	public MryBaseRequest(String url, JSONObject jsonObject, Map<String, File> mMap, Response.ErrorListener listener) {
		super(Method.POST, url, listener);
		this.params = jsonObject;
		this.paramsFile = mMap;
		this.url = url;
	}
	
	public MryBaseRequest(String url,JSONObject jsonObject, HashMap<String, ArrayList<File>> fileMap, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = jsonObject;
		this.fileMap = fileMap;
		this.url = url;
	}
	
	public MryBaseRequest(String url, JSONObject jsonObject, Response.ErrorListener listener) {
		super(Method.POST, url, listener);
		this.params = jsonObject;
		this.url = url;
	}

	private MryBaseRequest(int method, String url,
			Response.ErrorListener listener) {
		super(method, url, listener);
		this.url = url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip, deflate");
		headers.put("Cookie", FenraRaApplication.getPreferencesUtils().getString("Cookie"));
		return headers;
	}

	/**
	 * Keeps only the part before the first ';', dropping cookie attributes: "sid=ab; Path=/" saves
	 * "sid=ab". An empty or null value leaves the stored cookie unchanged.
	 */
	protected void saveCookie(String cookie){
		if(!TextUtils.isEmpty(cookie)){
			int end = cookie.indexOf(";");
			FenraRaApplication.getPreferencesUtils().save("Cookie", end >= 0 ? cookie.substring(0, end) : cookie);
		}
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The body is built once and reused, because parts added to the shared entity stay there
		// and building again would add them a second time.
		if (body != null) {
			return body;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Single-file map and file-list map are exclusive here; each constructor sets at most
			// one of them.
			if(paramsFile!=null&&!paramsFile.isEmpty()){//传递多个文件
				Iterator<Entry<String, File>> fileIt = paramsFile.entrySet()
						.iterator();
				while (fileIt.hasNext()) {
					Map.Entry<String, File> fileEntry = fileIt
							.next();
					File file = paramsFile.get(fileEntry.getKey());
					entity.addPart(fileEntry.getKey(), new FileBody(file));
				}
			}else if(fileMap!=null&&!fileMap.isEmpty()){//传递一组文件
				Iterator<Entry<String, ArrayList<File>>> fileIt = fileMap.entrySet()
						.iterator();
				while (fileIt.hasNext()) {
					Map.Entry<String, ArrayList<File>> fileListEntry = fileIt
							.next();
					if(fileListEntry.getValue() instanceof List){
						List<File> fileList = fileListEntry.getValue();
						for (File file : fileList) {
							// Files in one list share the same part name, so the server receives
							// repeated fields under that key.
							entity.addPart(fileListEntry.getKey(), new FileBody(file));
						}
					}
				}
			}
			StringBuffer buffer = new StringBuffer();
			// Produces "1_1_<channel>_<versionCode>_<versionName>"; for example, channel "web",
			// code 7 and name "2.0" give "1_1_web_7_2.0".
			buffer.append(1)
					.append("_")
					.append(1)
					.append("_")
					.append(AppInfo.getInstace().getChannel())
					.append("_")
					.append(AppInfo.getInstace().getVersionCode())
					.append("_")
					.append(AppInfo.getInstace().getVersionName());
			if(FenraRaApplication.getUserInfo()!=null&&!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUsertoken())){
				entity.addPart("usertoken", new StringBody(FenraRaApplication.getUserInfo().getUsertoken(),Charset
						.forName(getParamsEncoding())));
			}
			// params must not be null: a null here throws, the exception is printed, and an empty
			// body is cached and sent.
			entity.addPart("json", new StringBody(params.toString(), Charset
					.forName(getParamsEncoding())));
			entity.addPart("key", new StringBody(buffer.toString(),Charset
					.forName(getParamsEncoding())));
			entity.writeTo(bos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		body = bos.toByteArray();
		return body;
	}

}
