package com.fenrara.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BitmapCommonUtils {

	/**
	 * The folder uniqueName in the external cache dir when storage is mounted, else in the
	 * internal one; it is created if missing.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null
				? context.getExternalCacheDir() : context.getCacheDir();
		File dir = new File(cache, uniqueName);
		dir.mkdirs();
		return dir;
	}
}
