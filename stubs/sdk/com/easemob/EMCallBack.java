/*
 * Stand-in for the Easemob chat SDK's EMCallBack (the vendor SDK is not available here).
 * The callback that EMChatManager.login and sendMessage report to.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
