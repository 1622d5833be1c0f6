/*
 * Stand-in for the Tencent QQ SDK's IUiListener (the vendor SDK is not available here).
 * The callback of the stand-in QQ login, user info and share calls.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
