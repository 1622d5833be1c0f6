/*
 * Stand-in for the Weibo SDK's IWeiboHandler (sharing to Weibo is not rebuilt).
 * Response is told the result of a share.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
