/*
 * Carries one profession code and its description, and can be passed between Android components
 * through a Parcel.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A profession from assets/professions.xml; XMLDataUtils fills the fields by their names.
 */
public class ProfessionEntity implements Parcelable {

	public static final Parcelable.Creator<ProfessionEntity> CREATOR = new Creator<ProfessionEntity>() {

		// Reads code then description, the same order writeToParcel writes them; changing only one
		// of the two orders swaps the values on the receiving side.
		@Override
		public ProfessionEntity createFromParcel(Parcel source) {
			ProfessionEntity entity = new ProfessionEntity();
			entity.code = source.readString();
			entity.description = source.readString();
			return entity;
		}

		@Override
		public ProfessionEntity[] newArray(int size) {
			return new ProfessionEntity[size];
		}

	};

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Zero, as the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(description);
	}
}
