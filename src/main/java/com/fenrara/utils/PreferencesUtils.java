package com.fenrara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings; every instance uses the same preferences file.
 */
public class PreferencesUtils {
	private SharedPreferences sp;

	public PreferencesUtils(Context context) {
		sp = context.getSharedPreferences("fenrara", Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void save(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public void save(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	/**
	 * @return null when the key is absent
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * @return 0 when the key is absent
	 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void remove(String key) {
		sp.edit().remove(key).apply();
	}
}
