package com.fenrara.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, to pass it as a byte[] Intent extra.
 */
public class ParcelableUtils {

	public static byte[] marshall(Parcelable parcelable) {
		Parcel parcel = Parcel.obtain();
		parcelable.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	public static <T> T unmarshall(Parcelable.Creator<T> creator, byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		T t = creator.createFromParcel(parcel);
		parcel.recycle();
		return t;
	}
}
