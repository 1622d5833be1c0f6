/*
 * Stand-in for the Weibo SDK's BaseResponse (sharing to Weibo is not rebuilt).
 * The result of a share; errCode 0 means done.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
