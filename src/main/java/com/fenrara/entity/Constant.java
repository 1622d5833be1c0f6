/*
 * Holds shared string constants: a message attribute key, a cache directory name, and the
 * usernames of the friend-request and group list items.
 */
package com.fenrara.entity;

public class Constant {

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	// 环信根目录名称
	public static final String CACHE_ROOT_PATH_FILES = "cache-file";
	// 环信加好友证信
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 环信群组
	public static final String GROUP_USERNAME = "item_groups";

	public static final String EMCHAT_PASSWORD = "YOUR_EMCHAT_PASSWORD";

}
