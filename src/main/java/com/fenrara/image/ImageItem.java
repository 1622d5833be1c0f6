/*
 * Describes a device picture by its path and thumbnail path, storable as an ORMLite row keyed by
 * imagePath and passable through a Parcel together with its selection flag.
 */
package com.fenrara.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture on the device, shown in the gallery grid.
 */
@DatabaseTable(tableName = "ImageItem")
public class ImageItem implements Parcelable {

	public static final Parcelable.Creator<ImageItem> CREATOR = new Creator<ImageItem>() {

		@Override
		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem();
			item.imagePath = source.readString();
			item.thumbnailPath = source.readString();
			// The flag travels as one byte, 1 for selected and 0 otherwise, matching
			// writeToParcel; any non-zero byte reads as selected.
			item.isSelected = source.readByte() != 0;
			return item;
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}

	};

	@DatabaseField(columnName = "imagePath", id = true)
	public String imagePath;
	@DatabaseField(columnName = "thumbnailPath")
	public String thumbnailPath;
	/**
	 * Not a column, so selection survives a Parcel but not the database.
	 */
	public boolean isSelected;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imagePath);
		dest.writeString(thumbnailPath);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}
}
