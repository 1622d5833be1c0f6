/*
 * Describes one praise on a talk, both as an ORMLite row keyed by praise_id and as a Parcelable so
 * it can travel between screens in an Intent or Bundle.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Praise (like) on a talk, keyed by praise_id.
 */
@DatabaseTable(tableName = "TalkPraiseEntity")
public class TalkPraiseEntity implements Parcelable {

	public static final Parcelable.Creator<TalkPraiseEntity> CREATOR = new Creator<TalkPraiseEntity>() {

		@Override
		public TalkPraiseEntity createFromParcel(Parcel source) {
			// Same order as writeToParcel.
			TalkPraiseEntity entity = new TalkPraiseEntity();
			// Six strings are read back in the write order: praise_id, talk_id, user_id, username,
			// avatar, city_code; a new field needs the same position in writeToParcel.
			entity.praise_id = source.readString();
			entity.talk_id = source.readString();
			entity.user_id = source.readString();
			entity.username = source.readString();
			entity.avatar = source.readString();
			entity.city_code = source.readString();
			return entity;
		}

		@Override
		public TalkPraiseEntity[] newArray(int size) {
			return new TalkPraiseEntity[size];
		}

	};

	/**
	 * Primary key; two praises with the same praise_id share one row.
	 */
	@DatabaseField(columnName = "praise_id", id = true)
	public String praise_id;
	@DatabaseField(columnName = "talk_id")
	public String talk_id;
	@DatabaseField(columnName = "user_id")
	public String user_id;
	@DatabaseField(columnName = "username")
	public String username;
	@DatabaseField(columnName = "avatar")
	public String avatar;
	@DatabaseField(columnName = "city_code")
	public String city_code;

	/**
	 * Zero: only strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(praise_id);
		dest.writeString(talk_id);
		dest.writeString(user_id);
		dest.writeString(username);
		dest.writeString(avatar);
		dest.writeString(city_code);
	}
}
