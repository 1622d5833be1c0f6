/*
 * Broadcast action sent when a talk post's upload image is added.
 */
package com.fenrara;

/**
 * intent 广播常量定义
 * 
 */
public class IntentConstant {
	public static final String ACTION_ADD_TALK_UPLOAD_IMAGE = "com.fenrara.intent.ADD_TALK_UPLOAD_IMAGE";
}
