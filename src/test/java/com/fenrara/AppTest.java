package com.fenrara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.chat.EMChatManager;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.SqliteHelper;
import com.fenrara.entityno.UserInfo;
import com.fenrara.stubserver.FenraRaServer;
import com.fenrara.volley.RequestManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/** Base of the app's tests: one replacement server for the whole run, and the app pointed at it. */
public abstract class AppTest {
	protected static FenraRaServer server;

	@BeforeClass
	public static void startServer() {
		synchronized (AppTest.class) {
			if (server == null) {
				server = FenraRaServer.start(0);
				System.setProperty("fenrara.domain", server.getBaseUrl());
			}
		}
	}

	/**
	 * The app's statics outlive a test: no user is logged in when a test starts. Pictures reach their
	 * views at the next idle: Volley's 100 ms batch would wait for the clock, and a batch pending when
	 * a test ends is lost with the looper's reset, which stops every later picture.
	 */
	@Before
	public void noUser() throws Exception {
		FenraRaApplication.setUserInfo(null);
		FenraRaApplication.setBaseHelper(null);
		Field loader = RequestManager.class.getDeclaredField("imageLoader");
		loader.setAccessible(true);
		((ImageLoader) loader.get(RequestManager.getInstance())).setBatchedResponseDelay(0);
	}

	/** Leaves the chat and drops this test's unanswered requests, so none is answered in the next test. */
	@After
	public void logoutChat() throws Exception {
		EMChatManager.getInstance().logout();
		Field queue = RequestManager.class.getDeclaredField("queue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(RequestManager.getInstance())).cancelAll(request -> true);
	}

	/**
	 * A second user's action: posts the json (and usertoken) to the server as the app does, and
	 * answers the whole envelope {code, stime, message, result}.
	 */
	public static JsonObject call(String path, String json, String usertoken) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0UND");
		StringBuilder body = new StringBuilder();
		String[][] parts = {{"json", json}, {"key", ""}, {"usertoken", usertoken == null ? "" : usertoken}};
		for (String[] part : parts) {
			body.append("--B0UND\r\nContent-Disposition: form-data; name=\"").append(part[0]).append("\"\r\n\r\n")
					.append(part[1]).append("\r\n");
		}
		body.append("--B0UND--\r\n");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) answer.write(buffer, 0, n);
		}
		JsonObject envelope = JsonParser.parseString(answer.toString("UTF-8")).getAsJsonObject();
		if (envelope.get("result").isJsonPrimitive()) {
			envelope.add("result", JsonParser.parseString(envelope.get("result").getAsString()));
		}
		return envelope;
	}

	protected static String id(JsonObject u) {
		return u.get("user_id").getAsString();
	}

	protected static String token(JsonObject u) {
		return u.get("usertoken").getAsString();
	}

	/** The app as after a log-in of u (a user of the server): the saved id, the user and the user's row. */
	protected static UserInfo loggedIn(JsonObject u) {
		UserInfo info = new Gson().fromJson(u, UserInfo.class);
		FenraRaApplication.getPreferencesUtils().save("current_id", info.getUser_id());
		FenraRaApplication.setUserInfo(info);
		FenraRaApplication.setBaseHelper(new SqliteHelper(info.getUser_id()));
		new DbHelper<UserInfo>(FenraRaApplication.getBaseHelper(), UserInfo.class).create(info);
		return info;
	}

	/** Runs the main looper until the condition holds (Volley answers and worker threads arrive there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
