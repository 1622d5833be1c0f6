/*
 * Stand-in for the Easemob chat SDK's EMGroupManager (the vendor SDK is not available here).
 * The app has no group chats, so loading groups does nothing.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
