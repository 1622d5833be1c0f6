/*
 * Stand-in for the Weibo SDK's IWeiboShareAPI (sharing to Weibo is not rebuilt).
 * Weibo counts as installed; a share request is accepted without any network and, when the
 * context it was made for is an IWeiboHandler.Response, reported done to it on the main thread.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IWeiboShareAPI {
	private Context context;

	IWeiboShareAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp() {
		return true;
	}

	public boolean isWeiboAppInstalled() {
		return true;
	}

	public boolean checkEnvironment(boolean showDownloadDialog) {
		return true;
	}

	public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
		if (context instanceof IWeiboHandler.Response) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((IWeiboHandler.Response) context).onResponse(new BaseResponse());
				}
			});
		}
		return true;
	}

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		return false;
	}
}
