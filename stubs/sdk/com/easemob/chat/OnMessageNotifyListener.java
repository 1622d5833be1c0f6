/*
 * Stand-in for the Easemob chat SDK's OnMessageNotifyListener (the vendor SDK is not available
 * here). EMChatManager asks it for the texts and icon of the notification it posts for a new
 * message that no broadcast receiver took.
 */
package com.easemob.chat;

public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
