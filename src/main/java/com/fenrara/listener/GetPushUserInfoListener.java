/*
 * Callback for fetching a SimpleUserInfo; handling errors is optional, as onErr does nothing by
 * default.
 */
package com.fenrara.listener;

import com.fenrara.entityno.SimpleUserInfo;

public abstract class GetPushUserInfoListener {
	public abstract void onGet(SimpleUserInfo simpleUserInfo);
	
	public void onErr(String msg) {
		
	}
}
