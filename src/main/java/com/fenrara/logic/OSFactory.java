/*
 * osBeer passes the wrapped activity's simple class name plus " os beep" to S.print and returns
 * the fixed string "hello".
 */
package com.fenrara.logic;

import android.app.Activity;

import com.fenrara.utils.S;

public class OSFactory {

	private Activity mActivity;

	public OSFactory(Activity activity) {
		this.mActivity = activity;
	}

	public String osBeer() {
		S.print(mActivity.getClass().getSimpleName() + " os beep");
		return "hello";
	}

}
