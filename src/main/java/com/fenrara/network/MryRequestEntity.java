package com.fenrara.network;

import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.OnListener;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One multipart upload for MryRequest: the url, the text parts, the file parts (a name may
 * repeat, as "image[]" does) and the listener.
 */
public class MryRequestEntity {
	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();
	private OnListener<BaseResult> listener;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addPar(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void addFile(String key, File file) {
		files.add(new AbstractMap.SimpleEntry<String, File>(key, file));
	}

	public List<Map.Entry<String, File>> getFiles() {
		return files;
	}

	public OnListener<BaseResult> getListener() {
		return listener;
	}

	public void setListener(OnListener<BaseResult> listener) {
		this.listener = listener;
	}
}
