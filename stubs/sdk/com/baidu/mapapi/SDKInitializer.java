/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the vendor SDK is not available here).
 * There is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
