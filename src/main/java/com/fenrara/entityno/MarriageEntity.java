/*
 * Maps one cached marriage-list user to an ORMLite table row keyed by user_id. ORMLite fills the
 * private fields by reflection, since only followed has a setter, and it creates objects through
 * the implicit no-argument constructor.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user from the marriage list, cached one row per user_id.
 */
@DatabaseTable(tableName = "MarriageEntity")
public class MarriageEntity {

	/**
	 * As the id column, user_id identifies the row, so one user maps to at most one row.
	 */
	@DatabaseField(columnName = "user_id", id = true)
	private String user_id;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	/**
	 * Age, height and the coordinates are kept as text, so any comparison or distance math must
	 * parse them first and cope with values that do not parse.
	 */
	@DatabaseField(columnName = "age")
	private String age;
	@DatabaseField(columnName = "height")
	private String height;
	@DatabaseField(columnName = "profession")
	private String profession;
	@DatabaseField(columnName = "city_code")
	private String city_code;
	@DatabaseField(columnName = "statement")
	private String statement;
	@DatabaseField(columnName = "longitude")
	private String longitude;
	@DatabaseField(columnName = "latitude")
	private String latitude;
	/**
	 * The only mutable field, so a follow toggle can be written back to the cached row without
	 * refetching the user.
	 */
	@DatabaseField(columnName = "followed")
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

	public String getAge() {
		return age;
	}

	public String getHeight() {
		return height;
	}

	public String getProfession() {
		return profession;
	}

	public String getCity_code() {
		return city_code;
	}

	public String getStatement() {
		return statement;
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
