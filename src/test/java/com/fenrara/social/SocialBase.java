package com.fenrara.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.AppTest;
import com.fenrara.FenraRaApplication;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.From;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.utils.ParcelableUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Social tests' helpers: users on the server, the app logged in, dialogs and lists. */
public abstract class SocialBase extends AppTest {
	private static int n;

	/** A new user on the server (gender "1" man, "0" woman): its profile with usertoken. */
	static JsonObject user(String gender) throws Exception {
		n++;
		return call("/user/register", "{\"mobile\":\"" + String.format("1390000%04d", n) + "\",\"password\":\"123456\",\"gender\":\""
				+ gender + "\",\"username\":\"soc" + n + "\"}", null).getAsJsonObject("result");
	}


	/** A user's call on the server: me (inviter / user_id) acting on other. */
	static JsonObject act(String path, JsonObject me, JsonObject other) throws Exception {
		return call(path, "{\"inviter\":\"" + id(me) + "\",\"invitee\":\"" + id(other) + "\",\"user_id\":\"" + id(me)
				+ "\",\"other_id\":\"" + id(other) + "\",\"page\":1,\"pagesize\":10}", me.get("usertoken").getAsString());
	}

	/** The user ids in a list answer (relations or follows) of u. */
	static String ids(JsonObject u, String path, String json, String key) throws Exception {
		JsonArray a = call(path, json, u.get("usertoken").getAsString()).getAsJsonObject("result").getAsJsonArray(key);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.size(); i++) {
			JsonObject o = a.get(i).getAsJsonObject();
			b.append(o.has("inviter") ? o.get("inviter").getAsString() + ">" + o.get("invitee").getAsString() : o.get("user_id").getAsString()).append(' ');
		}
		return b.toString();
	}

	static String follows(JsonObject u) throws Exception {
		return ids(u, "/user/follow_list", "{\"user_id\":\"" + id(u) + "\",\"page\":1,\"pagesize\":10}", "follows");
	}

	static String doing(JsonObject u) throws Exception {
		return ids(u, "/chat/three_person", "{\"user_id\":\"" + id(u) + "\"}", "relations");
	}

	/** u and three friends in progress (on the server only); answers the friends. */
	static JsonObject[] full(JsonObject u) throws Exception {
		JsonObject[] f = new JsonObject[3];
		for (int i = 0; i < 3; i++) {
			f[i] = user(u.get("gender").getAsString().equals("1") ? "0" : "1");
			act("/chat/invite", f[i], u);
			act("/chat/accept", u, f[i]);
		}
		return f;
	}


	/** Logs in as u and opens the home screen. */
	static HomeActivity home(JsonObject u) throws Exception {
		loggedIn(u);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), "A");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> true);
		return home;
	}

	/** The friends-in-progress rows stored by the app. */
	static long doingRows() {
		return new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class).queryForEq("type", "5").size();
	}

	/** How many of the friends f are still in progress with u on the server. */
	static int given(JsonObject u, JsonObject[] f) throws Exception {
		int n = 0;
		for (JsonObject x : f) if (doing(u).contains(id(x))) n++;
		return n;
	}

	/** Opens other's profile as the screen "from" does. */
	static OtherProfileActivity profile(JsonObject other, From from) throws Exception {
		OtherProfileObj obj = new OtherProfileObj(from);
		obj.setUser_id(id(other));
		Intent i = new Intent().putExtra(OtherProfileActivity.TAG_OTHERPROFILE_OBJ, ParcelableUtils.marshall(obj));
		OtherProfileActivity a = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		waitFor(() -> text(a, com.fenrara.R.id.tv_user_id).equals(id(other)));
		return a;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast text. */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** The showing dialog that has a view with the text. */
	static Dialog dialog(String text) throws Exception {
		Dialog[] d = new Dialog[1];
		waitFor(() -> {
			List<Dialog> l = ShadowDialog.getShownDialogs();
			for (int i = l.size() - 1; i >= 0 && d[0] == null; i--)
				if (l.get(i).isShowing() && has(l.get(i).getWindow().getDecorView(), text)) d[0] = l.get(i);
			return d[0] != null;
		});
		return d[0];
	}

	static boolean has(View v, String text) {
		return find(v, text) != null;
	}

	/** The view showing the text under v, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The network on or off. */
	public static void net(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo i : cm.getAllNetworkInfo()) shadowOf(i).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The row of the list showing the user (its getView), or null. */
	static View row(ListView lv, String userId) throws Exception {
		if (lv.getAdapter() == null) return null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof RequestEntity ? userId.equals(((RequestEntity) o).getInviter()) || userId.equals(((RequestEntity) o).getInvitee())
					: o != null && userId.equals(String.valueOf(o.getClass().getMethod("getUser_id").invoke(o)))) return lv.getAdapter().getView(i, null, lv);
		}
		return null;
	}

	/** A small JPEG picture written at path (as a camera or the gallery leaves it); answers the path. */
	static String jpeg(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
