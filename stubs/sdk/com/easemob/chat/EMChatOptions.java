/*
 * Stand-in for the Easemob chat SDK's EMChatOptions (the vendor SDK is not available here).
 * Holds the notification settings and listeners that EMChatManager uses when it posts a
 * new-message notification.
 */
package com.easemob.chat;

public class EMChatOptions {
	boolean notify = true, sound = true, vibrate = true;
	OnNotificationClickListener clickListener;
	OnMessageNotifyListener notifyListener;

	public void setUseRoster(boolean useRoster) {
	}

	public void setNotifyBySoundAndVibrate(boolean notify) {
		this.notify = notify;
	}

	public void setNoticeBySound(boolean sound) {
		this.sound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
