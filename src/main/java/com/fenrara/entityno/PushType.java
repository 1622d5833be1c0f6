/*
 * String codes that identify kinds of push message; because they are Strings, compare them with
 * equals, not ==.
 */
package com.fenrara.entityno;

public class PushType {

	public static final String MESSAGE = "0";
	public static final String INVITE = "1";
	public static final String ACCEPT = "2";
	public static final String GIVEUP = "3";
	public static final String REJECTED = "4";
	public static final String FOLLOW = "200";
	public static final String COMMENT = "101";
	public static final String PRAISE = "102";
	public static final String REPLY = "103";
}
