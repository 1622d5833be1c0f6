/*
 * Log tag strings for push handling, kept as shared constants so related messages carry matching
 * tags.
 */
package com.fenrara;

/**
 * log
 */
public class Tag {
	public static final String TAG_PUSH = "fenrara_push";

	public static final String TAG_PUSH_CONNECT = "fenrara_push_content";
	
	public static final String TAG_PUSH_THREAD = "fenrara_push_thread";
	
	public static final String TAG_PUSH_UI = "fenrara_push_ui";
}
