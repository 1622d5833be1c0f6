package com.fenrara.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, rotating and saving local pictures.
 */
public class ImageUtils {
	/** Longest side that plain decodes keep at least (unless the picture is smaller). */
	private static final int MAX_SIZE = 720;

	public static Bitmap decodeSampledBitmapFromFile(String path) {
		return decodeSampledBitmapFromFile(MAX_SIZE, path, 1);
	}

	/**
	 * Decodes path sampled by inSampleSize, doubled while the longest side would still be at
	 * least maxSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(int maxSize, String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		while (side / (inSampleSize * 2) >= maxSize) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes a smaller JPEG copy of srcPath to destPath.
	 * @return destPath
	 */
	public static String compressFile(String srcPath, String destPath) throws IOException {
		new File(destPath).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(destPath);
		decodeSampledBitmapFromFile(srcPath).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return destPath;
	}

	/**
	 * The file path of a file:// or content:// (media) uri, null if it has none.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes path turned upright by its EXIF orientation; null if it cannot be read.
	 */
	public static Bitmap getRightDegreeBitmap(String path) {
		try {
			Bitmap bitmap = decodeSampledBitmapFromFile(path);
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (bitmap == null || degree == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveBitmap(String path, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
