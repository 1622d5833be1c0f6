/*
 * Groups three int constants, 1000 to 1002, under UpdateUserType.
 */
package com.fenrara.lib;

public class UpdateUserType {
	/**修改昵称和头像*/
	public static final int ITEM_NIKENAME = 1000;
	
	public static final int ITEM_FENRARA_ID = 1001;
	
	public static final int ITEM_STATEMENT = 1002;
}
