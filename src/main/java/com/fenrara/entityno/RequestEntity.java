/*
 * Stores a request record in the RequestEntity ORMLite table and passes it between Android
 * components as a Parcelable. writeToParcel, the private Parcel constructor used by CREATOR, and
 * readFromParcel all use the same field order, starting with id. setType stamps timeMillis the
 * first time a type is assigned, so each record gets a time in milliseconds, stored as a string.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RequestEntity")
public class RequestEntity implements Parcelable {
	/**
	 * The database generates this id on insert, so a new instance holds 0 until ORMLite creates
	 * its row; the value still travels through the Parcel.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	/**
	 * Epoch milliseconds as a decimal String; setType fills it when a type is first set, and
	 * setTimeMillis can overwrite it.
	 */
	@DatabaseField(columnName = "timeMillis")
	private String timeMillis;
	@DatabaseField(columnName = "inviter")
	private String inviter;
	@DatabaseField(columnName = "type")
	private String type;
	@DatabaseField(columnName = "invitee")
	private String invitee;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "utime")
	private String utime;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	@DatabaseField(columnName = "lastMessage")
	private String lastMessage;
	@DatabaseField(columnName = "extra")
	private String extra;// 扩展字段

	public String getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(String timeMillis) {
		this.timeMillis = timeMillis;
	}

	public String getInviter() {
		return inviter;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		// Stamps the time only while no type is set yet, so the first assignment records it and
		// later type changes keep it. Example: a new entity whose type is null gets timeMillis on
		// setType("1"), and a later setType("2") leaves timeMillis unchanged. Setting an empty
		// type makes the next call stamp the time again.
		if (TextUtils.isEmpty(this.type)) {
			this.timeMillis = System.currentTimeMillis() + "";
		}
		this.type = type;
	}

	public String getInvitee() {
		return invitee;
	}

	public void setInvitee(String invitee) {
		this.invitee = invitee;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUtime() {
		return utime;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order written here must match the Parcel constructor and readFromParcel, field for
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(id);
		dest.writeString(timeMillis);
		dest.writeString(inviter);
		dest.writeString(type);
		dest.writeString(invitee);
		dest.writeString(username);
		dest.writeString(utime);
		dest.writeString(avatar);
		dest.writeString(lastMessage);
		dest.writeString(extra);
	}

public static final Parcelable.Creator<RequestEntity> CREATOR = new Creator<RequestEntity>(){

		@Override
		public RequestEntity createFromParcel(Parcel source) {
			return new RequestEntity(source);
		}

		@Override
		public RequestEntity[] newArray(int size) {
			return new RequestEntity[size];
		}
		
	};
	
	/**
	 * Assigns fields directly, so unlike setType it never restamps timeMillis, and the parceled
	 * value is kept.
	 */
	private RequestEntity(Parcel source){
		this.id = source.readInt();
		this.timeMillis = source.readString();
		this.inviter = source.readString();
		this.type = source.readString();
		this.invitee = source.readString();
		this.username = source.readString();
		this.utime = source.readString();
		this.avatar = source.readString();
		this.lastMessage = source.readString();
		this.extra = source.readString();
}
	/**
	 * ORMLite needs a no-arg constructor to build instances before it fills their columns.
	 */
	public RequestEntity(){}
	
	/**
	 * Overwrites every field of an existing instance from a Parcel, in the same order as the
	 * private constructor.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		timeMillis = in.readString();
		inviter = in.readString();
		type = in.readString();
		invitee = in.readString();
		username = in.readString();
		utime = in.readString();
		avatar = in.readString();
		lastMessage = in.readString();
		extra = in.readString();
	}
	
}
