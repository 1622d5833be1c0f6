/*
 * String codes for the relation states between two users, running from NEW_REQUEST to DOING.
 */
package com.fenrara.entityno;

public class RelationType {
	public static final String NEW_REQUEST = "1";
	public static final String MY_REQUEST = "2";
	public static final String BE_ABANDONED = "3";
	public static final String ABANDONED = "4";
	public static final String DOING = "5";
	
	
}
