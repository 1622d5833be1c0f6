/*
 * Stand-in for the Weibo SDK's WeiboException (the vendor SDK is not available here).
 * Never thrown by the stand-ins.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
