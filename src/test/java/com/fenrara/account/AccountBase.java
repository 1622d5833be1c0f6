package com.fenrara.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenrara.AppTest;
import com.fenrara.FenraRaApplication;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Account tests' helpers: phone users on the server, typing, the toast and the next screen. */
public abstract class AccountBase extends AppTest {
	private static int n;

	/** A fresh unused mobile number of this area. */
	static synchronized String mobile() {
		return String.format("1380000%04d", ++n);
	}

	/** A phone user registered on the server with the password: the whole result (user_id, usertoken, ...). */
	static JsonObject user(String mobile, String password) throws Exception {
		return call("/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password
				+ "\",\"username\":\"u" + mobile + "\",\"gender\":\"1\"}", null).getAsJsonObject("result");
	}

	/** The server's answer code to a log-in with the mobile and password. */
	static String login(String mobile, String password) throws Exception {
		return call("/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}", null)
				.get("code").getAsString();
	}


	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String pref(String key) {
		return FenraRaApplication.getPreferencesUtils().getString(key);
	}

	/** Waits until the activity starts another one and answers that intent. */
	static Intent next(Activity a) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	static Class<?> cls(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName());
	}

	@Before
	public void noHelpGuide() {
		FenraRaApplication.getPreferencesUtils().save("show_help_gide_key", false);
	}
}
