package com.fenrara.utils;

import android.util.Log;

import com.fenrara.PublicSwitch;

/**
 * Log helper: debug lines only when PublicSwitch.isLog is on, errors always.
 */
public class L {
	private static final String TAG = "fenrara";

	public static void d(String msg) {
		if (PublicSwitch.isLog) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable t) {
		Log.e(TAG, "", t);
	}
}
