/*
 * Stand-in for the Weibo SDK's TextObject (sharing to Weibo is not rebuilt).
 * The text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
