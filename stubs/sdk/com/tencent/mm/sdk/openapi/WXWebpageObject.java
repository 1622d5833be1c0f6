/*
 * Stand-in for the WeChat SDK's WXWebpageObject (the vendor SDK is not available here).
 * The address of the shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
