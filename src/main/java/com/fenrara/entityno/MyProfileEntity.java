/*
 * Plain holder for a user's id, avatar, name, statement and gender as strings.
 */
package com.fenrara.entityno;

public class MyProfileEntity {
	
	public String user_id;
	public String avatar;
	public String username;
	public String statement;
	public String gender;
}
