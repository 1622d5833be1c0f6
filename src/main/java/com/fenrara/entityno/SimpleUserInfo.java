/*
 * Stores a user's id, name, avatar and an integer status as one ORMLite row; every field has a
 * setter, so rows can be built field by field in code.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached name and avatar of a push sender, one row per user_id.
 */
@DatabaseTable(tableName = "SimpleUserInfo")
public class SimpleUserInfo {

	/**
	 * As the id column, a second record with the same user_id refers to the same row, not a new
	 * one.
	 */
	@DatabaseField(columnName = "user_id", id = true)
	private String user_id;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	@DatabaseField(columnName = "status")
	private int status;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
