/*
 * Holds the large and small image URL lists of a post and passes them as a Parcelable.
 * writeToParcel writes pic_big and then pic_small, and the Parcel constructor reads them back in
 * that order.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * No field in the class carries DatabaseField, so ORMLite maps none of these lists to columns.
 */
@DatabaseTable(tableName = "talkImageUrlEntity")
public class TalkImageUrlEntity implements Parcelable {
	public List<String> pic_big;
	public List<String> pic_small;

	public TalkImageUrlEntity(){}
	public TalkImageUrlEntity(Parcel source) {
		
		// readArrayList returns a new ArrayList holding the strings in the order they were
		// written.
		this.pic_big = source.readArrayList(String.class.getClassLoader());
		this.pic_small = source.readArrayList(String.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor expects pic_big first and pic_small second.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(pic_big);
		out.writeList(pic_small);
	}

	public static final Parcelable.Creator<TalkImageUrlEntity> CREATOR = new Creator<TalkImageUrlEntity>() {

		@Override
		public TalkImageUrlEntity createFromParcel(Parcel source) {
			return new TalkImageUrlEntity(source);
		}

		@Override
		public TalkImageUrlEntity[] newArray(int size) {
			return new TalkImageUrlEntity[size];
		}

	};
}
