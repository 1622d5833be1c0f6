/*
 * Uploads one MryRequestEntity over HttpURLConnection on the calling thread and returns the
 * outcome on the main thread. request builds a multipart body from the entity's file parts and
 * then its text parts. It posts the body with the stored Cookie preference, reads the whole
 * response into memory and copies four top-level fields into a BaseResult. Any exception replaces
 * that result, so a set listener gets one callback per call.
 */
package com.fenrara.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrara.FenraRaApplication;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.OnListener;
import com.fenrara.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Posts a MryRequestEntity as multipart, blocking the calling (worker) thread, and reads the same
 * envelope as MryStringRequest. The listener is called on the main thread: OnSuccess with the
 * BaseResult when its code is "200", otherwise OnFailure with the BaseResult or the exception.
 */
public class MryRequest {

	public void request(MryRequestEntity e) {
		Object answer;
		try {
			MultipartEntity entity = new MultipartEntity();
			// File parts follow the order of the entity's list, so a repeated name such as
			// "image[]" becomes one part per file.
			for (Map.Entry<String, File> f : e.getFiles()) {
				entity.addPart(f.getKey(), new FileBody(f.getValue()));
			}
			for (Map.Entry<String, String> p : e.getParams().entrySet()) {
				// A param whose value is null is left out of the body rather than sent as an empty
				// part.
				if (p.getValue() != null) {
					entity.addPart(p.getKey(), new StringBody(p.getValue(), Charset.forName("UTF-8")));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(e.getUrl()).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// This header carries the boundary the multipart entity generated, which the server
			// needs to split the body into parts.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			String cookie = FenraRaApplication.getPreferencesUtils().getString("Cookie");
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 only at the end of the stream, so the whole body is buffered before
			// it is parsed.
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			BaseResult baseResult = new BaseResult();
			String body = bos.toString("UTF-8");
			if (!TextUtils.isEmpty(body)) {
				JSONObject root = new JSONObject(body);
				baseResult.setCode(JSONUtils.getString(root, "code"));
				baseResult.setStime(JSONUtils.getString(root, "stime"));
				baseResult.setMessage(JSONUtils.getString(root, "message"));
				baseResult.setResult(JSONUtils.getString(root, "result"));
			}
			answer = baseResult;
		} catch (Exception ex) {
			ex.printStackTrace();
			answer = ex;
		}
		final Object result = answer;
		final OnListener<BaseResult> listener = e.getListener();
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// OnFailure gets any BaseResult whose code is not "200", including a null code
					// from an empty body, and it also gets exceptions, so it must handle both
					// types.
					if (result instanceof BaseResult && "200".equals(((BaseResult) result).getCode())) {
						listener.OnSuccess((BaseResult) result);
					} else {
						listener.OnFailure(result);
					}
				}
			});
		}
	}
}
