/*
 * Lazily creates one shared instance over the "emchat_setting" preferences file and reads four
 * on/off flags from it, each true until written false.
 */
package com.fenrara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat notification settings (all on unless turned off).
 */
public class EMChatPreferenceUtils {
	private static EMChatPreferenceUtils instance;
	private SharedPreferences sp;

	private EMChatPreferenceUtils(Context context) {
		sp = context.getSharedPreferences("emchat_setting", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two first calls cannot create two instances. Later calls ignore their
	 * context, so the preferences come from the first caller's context.
	 */
	public static synchronized EMChatPreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new EMChatPreferenceUtils(context);
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return sp.getBoolean("msg_notification", true);
	}

	public boolean getSettingMsgSound() {
		return sp.getBoolean("msg_sound", true);
	}

	public boolean getSettingMsgVibrate() {
		return sp.getBoolean("msg_vibrate", true);
	}

	public boolean getSettingMsgSpeaker() {
		return sp.getBoolean("msg_speaker", true);
	}
}
