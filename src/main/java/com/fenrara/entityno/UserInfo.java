/*
 * Holds the logged-in user's profile both as the object parsed by Gson from the login and profile
 * replies and as an ORMLite row keyed by user_id. Its fields have getters only, so values arrive
 * by reflection from Gson or ORMLite; followed is the single settable field. Other code reads
 * user_id from it to fill request bodies, such as the user_id key that TalkLogic puts into every
 * body.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user's profile (one row per user DB), also the Gson target of the login and profile replies.
 */
@DatabaseTable(tableName = "UserInfo")
public class UserInfo {

	/**
	 * Primary key; saving the same user again addresses the same row.
	 */
	@DatabaseField(columnName = "user_id", id = true)
	private String user_id;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	@DatabaseField(columnName = "avatar_status")
	private String avatar_status;
	@DatabaseField(columnName = "status")
	private String status;
	/**
	 * Gender is text and is sent unchanged as the gender of a new talk by TalkLogic.addTalk.
	 */
	@DatabaseField(columnName = "gender")
	private String gender;
	@DatabaseField(columnName = "age")
	private String age;
	@DatabaseField(columnName = "height")
	private String height;
	@DatabaseField(columnName = "birthday")
	private String birthday;
	@DatabaseField(columnName = "hometown")
	private String hometown;
	@DatabaseField(columnName = "city_code")
	private String city_code;
	@DatabaseField(columnName = "profession")
	private String profession;
	@DatabaseField(columnName = "job")
	private String job;
	@DatabaseField(columnName = "statement")
	private String statement;
	@DatabaseField(columnName = "source")
	private String source;
	/**
	 * The session token is persisted with the profile, so it lives in the database alongside the
	 * other columns.
	 */
	@DatabaseField(columnName = "usertoken")
	private String usertoken;
	@DatabaseField(columnName = "im_info")
	private String im_info;
	/**
	 * Coordinates are text; TalkLogic.addTalk takes its coordinates from AppInfo, not from here.
	 */
	@DatabaseField(columnName = "longitude")
	private String longitude;
	@DatabaseField(columnName = "latitude")
	private String latitude;
	/**
	 * Only sent with another user's profile; not stored.
	 */
	private boolean followed;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_status() {
		return avatar_status;
	}

	public String getStatus() {
		return status;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getHeight() {
		return height;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHometown() {
		return hometown;
	}

	public String getCity_code() {
		return city_code;
	}

	public String getProfession() {
		return profession;
	}

	public String getJob() {
		return job;
	}

	public String getStatement() {
		return statement;
	}

	public String getSource() {
		return source;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public String getIm_info() {
		return im_info;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
