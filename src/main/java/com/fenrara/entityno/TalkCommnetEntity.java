/*
 * Stores one comment on a post in the TalkCommnetEntity ORMLite table and passes it between
 * components as a Parcelable. CREATOR builds an instance with the no-arg constructor and reads the
 * nine string fields in the exact order that writeToParcel writes them. Any new field must
 * therefore be added in both places at the same position.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TalkCommnetEntity")
public class TalkCommnetEntity implements Parcelable {

	public static final Parcelable.Creator<TalkCommnetEntity> CREATOR = new Creator<TalkCommnetEntity>() {

		@Override
		public TalkCommnetEntity createFromParcel(Parcel source) {
			// Sets the public fields directly instead of going through a Parcel constructor.
			TalkCommnetEntity entity = new TalkCommnetEntity();
			entity.comment_id = source.readString();
			entity.update_time = source.readString();
			entity.user_id = source.readString();
			entity.talk_id = source.readString();
			entity.text = source.readString();
			entity.other_id = source.readString();
			entity.username = source.readString();
			entity.other_name = source.readString();
			entity.avatar = source.readString();

			return entity;
		}

		@Override
		public TalkCommnetEntity[] newArray(int size) {
			return new TalkCommnetEntity[size];
		}

	};

	/**
	 * comment_id is the primary key, so each comment id maps to one row.
	 */
	@DatabaseField(columnName = "comment_id", id = true)
	public String comment_id;
	@DatabaseField(columnName = "update_time")
	public String update_time;
	@DatabaseField(columnName = "user_id")
	public String user_id;
	@DatabaseField(columnName = "talk_id")
	public String talk_id;
	@DatabaseField(columnName = "text")
	public String text;
	@DatabaseField(columnName = "other_id")
	public String other_id;
	@DatabaseField(columnName = "username")
	public String username;
	@DatabaseField(columnName = "other_name")
	public String other_name;
	@DatabaseField(columnName = "avatar")
	public String avatar;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * CREATOR relies on this field order: comment_id first and avatar last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(comment_id);
		dest.writeString(update_time);
		dest.writeString(user_id);
		dest.writeString(talk_id);
		dest.writeString(text);
		dest.writeString(other_id);
		dest.writeString(username);
		dest.writeString(other_name);
		dest.writeString(avatar);
	}
}
