/*
 * Reads the "relations" array of a JSON object into RequestEntity rows with Gson. Each row is
 * tagged with the given type, and setTimeMillis gets its utime when that is not empty.
 * parseRequestList turns a parse failure into an empty list, while parseDoingList passes the null
 * on.
 */
package com.fenrara.parse;

import android.text.TextUtils;

import com.fenrara.entityno.RelationType;
import com.fenrara.entityno.RequestEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the relation lists {"relations":[...]} into RequestEntity rows of a RelationType.
 */
public class Parser {

	/**
	 * @return the rows, or null when the text does not parse
	 */
	private static List<RequestEntity> parse(String result, String type) {
		try {
			// A missing "relations" key reads as "[]", so an object without it gives an empty
			// list, not null.
			String relations = new JSONObject(result).optString("relations", "[]");
			List<RequestEntity> list = new Gson().fromJson(relations, new TypeToken<List<RequestEntity>>() {}.getType());
			for (RequestEntity entity : list) {
				entity.setType(type);
				if (!TextUtils.isEmpty(entity.getUtime())) {
					entity.setTimeMillis(entity.getUtime());
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<RequestEntity> parseRequestList(String result, String type) {
		List<RequestEntity> list = parse(result, type);
		return list == null ? new ArrayList<RequestEntity>() : list;
	}

	public static List<RequestEntity> parseDoingList(String data) {
		return parse(data, RelationType.DOING);
	}
}
