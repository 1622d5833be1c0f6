/*
 * Stand-in for the Weibo SDK's RequestListener (the vendor SDK is not available here).
 * Told the JSON answer of UsersAPI.show.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
