package com.fenrara.talk;

import com.fenrara.AppTest;
import com.google.gson.JsonObject;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

/** The talk tests' base: fresh users, logged in as the app does after a login, and their talks on the server. */
public abstract class TalkTest extends AppTest {
	private static final AtomicInteger n = new AtomicInteger();

	/** A new user on the server (mobile 1580000xxxx), not logged in: {user_id, usertoken, username, ...}. */
	static JsonObject user(String gender) throws Exception {
		int i = n.incrementAndGet();
		JsonObject u = call("/user/register", "{\"mobile\":\"1580000" + String.format("%04d", i) + "\",\"password\":\"x\",\"username\":\"t"
				+ i + "\",\"gender\":\"" + gender + "\"}", null).getAsJsonObject("result");
		return u;
	}


	/** A talk of u (text only) posted straight to the server; answers its talk_id. */
	static String talk(JsonObject u, String text) throws Exception {
		return call("/talk/send", "{\"user_id\":\"" + id(u) + "\",\"text\":\"" + text + "\"}", token(u)).getAsJsonObject("result").get("talk_id")
				.getAsString();
	}

	/** The app's list of a pull-to-refresh screen. */
	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Clicks the view with this id in the shown row holding the text. */
	static void click(ListView list, String text, int viewId) {
		row(list, text).findViewById(viewId).performClick();
	}

	/** Clicks the view with this id in the last shown dialog. */
	static void dialogClick(int viewId) {
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
	}



	/** The shown row of the list that holds a view with this text (the list is laid out first). */
	static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	static boolean has(View v, String text) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
