package com.fenrara.utils;

import org.json.JSONObject;

public class JSONUtils {

	/**
	 * The value as text (nested objects and arrays as their JSON text); null when absent or null.
	 */
	public static String getString(JSONObject jo, String key) {
		Object o = jo.opt(key);
		return o == null || o == JSONObject.NULL ? null : o.toString();
	}
}
