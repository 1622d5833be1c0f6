package com.fenrara.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.fenrara.AppTest;
import com.fenrara.FenraRaApplication;
import com.fenrara.activity.HomeActivity;
import com.fenrara.utils.PreferencesName;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chat tests' helpers: users on the server, the app logged in, a second user's chat session. */
public abstract class ChatBase extends AppTest {
	private static int n;

	/** A new user registered on the server: its user_id, usertoken, username, im_info. */
	static JsonObject user(String gender) throws Exception {
		n++;
		String json = "{\"mobile\":\"" + String.format("1500000%04d", n) + "\",\"password\":\"123456\",\"gender\":\""
				+ gender + "\",\"username\":\"chat" + n + "\"}";
		return call("/user/register", json, null).getAsJsonObject("result");
	}


	/** The call a user makes on a relation with another (invite, accept, give_up, ...). */
	static void relation(String op, JsonObject me, JsonObject other) throws Exception {
		call("/chat/" + op, "{\"inviter\":\"" + id(me) + "\",\"invitee\":\"" + id(other) + "\"}",
				me.get("usertoken").getAsString());
	}

	/** The 求婚 tab's guide was seen: opening the tab starts nothing. */
	@Before
	public void noFenraRaGuide() {
		FenraRaApplication.getPreferencesUtils().save(PreferencesName.SHOW_FENRARA_GIDE_KEY, false);
	}

	/** Logs u in as the log-in screen does, then opens HomeActivity until its chat login is done. */
	static ActivityController<HomeActivity> home(JsonObject u) throws Exception {
		loggedIn(u);
		foreground(true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> EMChatManager.getInstance().isConnected());
		waitFor(() -> true);
		return home;
	}

	/** The app in the foreground (its activity on top of the task) or not. */
	static void foreground(boolean yes) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(yes ? RuntimeEnvironment.getApplication().getPackageName() : "other.app", "A");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** A call of the chat protocol (/im/op, form fields in pairs), as the other user's chat client makes it. */
	static JsonObject im(String op, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/im/" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(in.next()).getAsJsonObject();
		}
	}

	/** The other user's chat session. */
	static String imLogin(JsonObject u) throws Exception {
		return im("login", "username", id(u), "password", "111111").get("session").getAsString();
	}

	static void send(String session, JsonObject to, String text) throws Exception {
		im("send", "session", session, "to", id(to), "msgid", "m" + System.nanoTime(), "type", "txt", "body", text, "attrs", "{}");
	}

	static String name(JsonObject u) {
		return u.get("username").getAsString();
	}

	/** What a tap on the notification with this id starts. */
	static Intent tap(int id) {
		return shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
	}

	static String ticker(int id) {
		Notification n = shadowOf(notifications()).getNotification(id);
		return n == null ? null : n.tickerText.toString();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
