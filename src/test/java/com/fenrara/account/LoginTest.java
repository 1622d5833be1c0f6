/*
 * Drives the log-in screens under Robolectric against the test server. Each test registers its own
 * phone user and types into the real views. It then waits for the started intent, the toast or the
 * saved state, because server answers reach the app through the main looper.
 */
package com.fenrara.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.LoginOneActivity;
import com.fenrara.activity.LoginTwoActivity;
import com.fenrara.activity.WelcomeActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.SqliteHelper;
import com.fenrara.entityno.UserInfo;
import com.fenrara.utils.Md5Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountBase {

	/** J2: the welcome screen logs a phone user in: saved preferences, the user row, then the home screen. */
	@Test
	public void welcomeLogsIn() throws Exception {
		String mobile = mobile();
		String id = user(mobile, "pw123456").get("user_id").getAsString();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		type(welcome, R.id.et_mobile, mobile);
		// The password is typed with spaces around it, and the MD5 checked below is of the trimmed
		// text, so login trims its input.
		type(welcome, R.id.et_password, " pw123456 ");
		welcome.findViewById(R.id.btn_login).performClick();
		Intent home = next(welcome);
		assertEquals(HomeActivity.class, cls(home));
		assertEquals(id, pref("current_id"));
		assertEquals(Md5Util.convert("pw123456"), pref("current_password"));
		assertEquals(mobile, pref("current_mobile"));
		assertEquals("MM", pref("current_source"));
		assertTrue(pref("Cookie").startsWith("sid="));
		// HomeActivity needs the user at once.
		assertEquals(id, FenraRaApplication.getUserInfo().getUser_id());
		// The user row is written after the answer arrives, so the database is polled until
		// exactly one row matches.
		waitFor(() -> new DbHelper<UserInfo>(FenraRaApplication.getBaseHelper(), UserInfo.class)
				.queryForEq("user_id", id).size() == 1);
		// Building the home screen from the captured intent checks that it starts with the state
		// saved above.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
	}

	/** J2/J3 checks: empty fields, no network, the server's message for a wrong password; LoginOne logs in too. */
	@Test
	public void loginChecks() throws Exception {
		String mobile = mobile();
		user(mobile, "right1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		type(welcome, R.id.et_mobile, mobile);
		// The password is still empty, so the incomplete-info toast appears at once, without any
		// request.
		welcome.findViewById(R.id.btn_login).performClick();
		assertEquals(welcome.getString(R.string.incomplete_info), toast());
		LoginOneActivity one = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
		type(one, R.id.et_mobile, mobile);
		type(one, R.id.et_password, "wrong1");
		one.findViewById(R.id.btn_login).performClick();
		// A wrong password needs a server round trip, so the test waits for the server's message
		// as a toast.
		waitFor(() -> "手机号或密码错误".equals(toast()));
		type(one, R.id.et_password, "right1");
		one.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class, cls(next(one)));
		assertEquals(mobile, pref("current_mobile"));
		// Both the mobile and the Wi-Fi network are set to disconnected, so the app sees no
		// network at all.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		welcome.findViewById(R.id.btn_login).performClick();
		// The password field is still empty, yet the network error is shown, so the network check
		// comes before the field check.
		assertEquals(welcome.getString(R.string.common_net_error), toast());
	}

	/** J4: the last phone user logs in again with the password alone. */
	@Test
	public void quickReLogin() throws Exception {
		String mobile = mobile();
		user(mobile, "again1");
		// A saved mobile number is what the quick log-in screen shows and logs in with.
		FenraRaApplication.getPreferencesUtils().save("current_mobile", mobile);
		LoginTwoActivity two = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
		assertEquals(mobile, ((TextView) two.findViewById(R.id.tv_phone)).getText().toString());
		two.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", toast());
		// The trailing space is trimmed, as the MD5 checked below shows.
		type(two, R.id.et_password, "again1 ");
		two.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class, cls(next(two)));
		assertTrue(two.isFinishing());
		assertEquals(Md5Util.convert("again1"), pref("current_password"));
	}

	/** J15: a returning user starts at home, whose async_login logs in again with the saved password and refreshes the user. */
	@Test
	public void backgroundReLogin() throws Exception {
		String mobile = mobile();
		JsonObject u = user(mobile, "bg1234");
		// The copy keeps the server's user unchanged, while the local row gets a stale username.
		JsonObject old = u.deepCopy();
		old.addProperty("username", "old");
		UserInfo info = new Gson().fromJson(old, UserInfo.class);
		FenraRaApplication.getPreferencesUtils().save("current_id", info.getUser_id());
		FenraRaApplication.getPreferencesUtils().save("current_mobile", mobile);
		FenraRaApplication.getPreferencesUtils().save("current_password", Md5Util.convert("bg1234"));
		// The stale row goes into the user's own database, which is opened directly because no
		// user is set yet.
		new DbHelper<UserInfo>(new SqliteHelper(info.getUser_id()), UserInfo.class).create(info);
		// With a saved id, the welcome screen goes straight to home and flags the asynchronous
		// re-login.
		Intent intent = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(intent.getBooleanExtra(HomeActivity.ASYNC_LOGIN, false));
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		// The username changes back to the server's "u"+mobile only after the background log-in
		// has refreshed the user.
		waitFor(() -> ("u" + mobile).equals(FenraRaApplication.getUserInfo().getUsername()));
	}

	/** J5: Weibo and QQ sign in; the first time the account is registered (thirdregister after -1). */
	@Test
	public void weiboAndQqLogIn() throws Exception {
		// Ids based on nanoTime are new on each run, so the first sign-in of each kind goes
		// through registration.
		String uid = String.valueOf(System.nanoTime()), openid = "QQ" + uid;
		System.setProperty("fenrara.weibo.uid", uid);
		System.setProperty("fenrara.weibo.name", "微博" + uid);
		System.setProperty("fenrara.qq.openid", openid);
		try {
			String[][] ways = {{"SINA", uid, "微博" + uid}, {"QQ", openid, "QQ用户"}};
			for (String[] way : ways) {
				// Clearing the saved id keeps the welcome screen from treating the previous loop's
				// user as a returning one.
				FenraRaApplication.getPreferencesUtils().remove("current_id");
				WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
				welcome.findViewById("QQ".equals(way[0]) ? R.id.btn_qq_login : R.id.btn_sinaweibo_login).performClick();
				assertEquals(HomeActivity.class, cls(next(welcome)));
				assertEquals(way[0], pref("current_source"));
				// Asking the server directly confirms that the account exists under the expected
				// name and that its id is the one the app saved.
				JsonObject r = call("/user/thirdlogin", "{\"source\":\"" + way[0] + "\",\"thirdtoken\":\"" + way[1] + "\"}", null);
				assertEquals(way[2], r.getAsJsonObject("result").get("username").getAsString());
				assertEquals(r.getAsJsonObject("result").get("user_id").getAsString(), pref("current_id"));
			}
		} finally {
			System.clearProperty("fenrara.weibo.uid");
			System.clearProperty("fenrara.weibo.name");
			System.clearProperty("fenrara.qq.openid");
		}
	}
}
