/*
 * Stand-in for the Easemob chat SDK's OnNotificationClickListener (the vendor SDK is not
 * available here). Gives the Intent that a tap on the stand-in's new-message notification starts.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
