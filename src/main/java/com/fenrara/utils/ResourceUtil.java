package com.fenrara.utils;

import android.content.Context;

public class ResourceUtil {

	/**
	 * @return the id of the drawable called name, 0 if there is none
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
