/*
 * Represents one post with its author, location, text and counters, stored in the TalkEntity
 * ORMLite table and passed between components as a Parcelable. Only fields marked with
 * DatabaseField reach the table. The comments, praises and image_urls fields exist only in memory
 * and in the Parcel. CREATOR rebuilds an instance by reading every field in the exact order that
 * writeToParcel writes them, so the two must change together.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "TalkEntity")
public class TalkEntity implements Parcelable {

	public static final Parcelable.Creator<TalkEntity> CREATOR = new Creator<TalkEntity>() {

		@Override
		public TalkEntity createFromParcel(Parcel source) {
			TalkEntity talkEntity = new TalkEntity();
			talkEntity.talk_id = source.readString();
			talkEntity.user_id = source.readString();
			talkEntity.gender = source.readString();
			talkEntity.avatar = source.readString();
			talkEntity.longitude = source.readString();
			talkEntity.latitude = source.readString();
			talkEntity.username = source.readString();
			talkEntity.text = source.readString();
			talkEntity.city_code = source.readString();
			talkEntity.update_time = source.readString();
			talkEntity.distance = source.readString();
			talkEntity.location = source.readString();
			// Fresh lists are created first because readList fills the list it is given rather
			// than allocating one. The CREATOR's class loader lets readList find the element
			// classes by name.
			talkEntity.comments = new ArrayList<TalkCommnetEntity>();
			source.readList(talkEntity.comments, getClass().getClassLoader());
			talkEntity.praises = new ArrayList<TalkPraiseEntity>();
			source.readList(talkEntity.praises, getClass().getClassLoader());
			// Reads back the nested image entity that writeParcelable wrote, resolving
			// TalkImageUrlEntity through its own class loader.
			talkEntity.image_urls = source.readParcelable(TalkImageUrlEntity.class.getClassLoader());
			// Booleans travel as a byte: any non-zero byte reads back as true, which matches the 1
			// or 0 that writeToParcel writes.
			talkEntity.is_praised = source.readByte() != 0;
			talkEntity.praise_count = source.readInt();
			talkEntity.comment_count = source.readInt();
			talkEntity.isLocal = source.readByte() != 0;

			return talkEntity;
		}

		@Override
		public TalkEntity[] newArray(int size) {
			return new TalkEntity[size];
		}

	};

	@DatabaseField(columnName = "talk_id", id = true)
	public String talk_id;
	@DatabaseField(columnName = "user_id")
	public String user_id;
	@DatabaseField(columnName = "gender")
	public String gender;
	@DatabaseField(columnName = "avatar")
	public String avatar;
	@DatabaseField(columnName = "longitude")
	public String longitude;
	@DatabaseField(columnName = "latitude")
	public String latitude;
	@DatabaseField(columnName = "username")
	public String username;
	@DatabaseField(columnName = "text")
	public String text;
	@DatabaseField(columnName = "city_code")
	public String city_code;
	@DatabaseField(columnName = "update_time")
	public String update_time;
	@DatabaseField(columnName = "distance")
	public String distance;
	@DatabaseField(columnName = "location")
	public String location;
	/**
	 * These three fields are not annotated, so ORMLite never stores them; after a database load
	 * they keep their Java defaults of null.
	 */
	public List<TalkCommnetEntity> comments;
	public List<TalkPraiseEntity> praises;
	public TalkImageUrlEntity image_urls;
	@DatabaseField(columnName = "is_praised")
	public boolean is_praised;
	@DatabaseField(columnName = "praise_count")
	public int praise_count;
	@DatabaseField(columnName = "comment_count")
	public int comment_count;
	
	/**
	 * Defaults to false; it is a stored column and is parceled as the last byte.
	 */
	@DatabaseField(columnName = "isLocal")
	public boolean isLocal = false;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(talk_id);
		out.writeString(user_id);
		out.writeString(gender);
		out.writeString(avatar);
		out.writeString(longitude);
		out.writeString(latitude);
		out.writeString(username);
		out.writeString(text);
		out.writeString(city_code);
		out.writeString(update_time);
		out.writeString(distance);
		out.writeString(location);
		// writeList records each element's type alongside its data, so readList in CREATOR can
		// rebuild the comment and praise entities.
		out.writeList(comments);
		out.writeList(praises);
		out.writeParcelable(image_urls, flags);
		// Written as 1 or 0 so that CREATOR's != 0 test restores the flag.
		out.writeByte((byte)(is_praised ? 1 : 0));
		out.writeInt(praise_count);
		out.writeInt(comment_count);
		out.writeByte((byte)(isLocal ? 1 : 0));
	}
}
