/*
 * Stand-in for the Weibo SDK's User model (the vendor SDK is not available here).
 * The name and gender read from a user JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String gender;

	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.name = o.optString("name");
			u.gender = o.optString("gender");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
