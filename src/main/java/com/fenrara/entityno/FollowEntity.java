/*
 * Maps one followed user to a row of the FollowEntity ORMLite table, with every column held as a
 * public String.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FollowEntity")
public class FollowEntity {
	/**
	 * user_id is the primary key, so each user can appear at most once in the table.
	 */
	@DatabaseField(columnName = "user_id", id = true)
	public String user_id;
	@DatabaseField(columnName = "statement")
	public String statement;
	@DatabaseField(columnName = "update_time")
	public String update_time;
	@DatabaseField(columnName = "avatar")
	public String avatar;
	@DatabaseField(columnName = "city_code")
	public String city_code;
	@DatabaseField(columnName = "location")
	public String location;
	@DatabaseField(columnName = "username")
	public String username;
	
	
	
}
