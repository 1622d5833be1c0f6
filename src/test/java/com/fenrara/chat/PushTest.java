/*
 * Robolectric tests of the server's pushes. Relation, follow, comment and praise calls by one user
 * reach the other as chat messages in the admin conversation, and the tests check what the app
 * does with them. pushes(n) waits until that conversation holds n messages, which orders each
 * check after delivery. route replays a notification tap on the running HomeActivity and reports
 * the screen it started. The app posts its own notification in the foreground and the notifier's
 * in the background, and talk pushes are stored in the user's database.
 */
package com.fenrara.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.BeAbandonedActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.MyAttentionActivity;
import com.fenrara.activity.RequestActivity;
import com.fenrara.activity.TalkDetailActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.SimpleUserInfo;
import com.fenrara.entityno.TalkMessage;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatBase {

	static void pushes(int n) throws Exception {
		// Counts every message in the admin conversation, so n is cumulative over a test, not per
		// step.
		waitFor(() -> EMChatManager.getInstance().getConversation("admin").getAllMessages().size() == n);
	}

	static String talk(JsonObject u) throws Exception {
		// Posts a talk as u and returns its talk_id for later comments and praises.
		return call("/talk/send", "{\"user_id\":\"" + id(u) + "\",\"text\":\"t\"}", u.get("usertoken").getAsString())
				.getAsJsonObject("result").get("talk_id").getAsString();
	}

	static void comment(JsonObject u, String talk, String to) throws Exception {
		// to fills other_id; the tests pass "0" or the talk owner's id, and both lead to the same
		// screen.
		call("/talk/comment", "{\"user_id\":\"" + id(u) + "\",\"talk_id\":\"" + talk + "\",\"text\":\"好\",\"other_id\":\"" + to + "\"}",
				u.get("usertoken").getAsString());
	}

	/** Taps the app's push notification (HomeActivity is singleTask) and answers what it opened. */
	static String route(ActivityController<HomeActivity> home) {
		// The tap intent is HomeActivity with user_id admin; newIntent delivers it to the existing
		// instance, as singleTask would.
		home.newIntent(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("user_id", "admin"));
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		// Class name joined to the talk_id extra, which becomes the text null when absent, so
		// callers compare against a name + null.
		return next == null ? null : next.getComponent().getClassName() + next.getStringExtra("talk_id");
	}

	/** J30 A, C: in the foreground an invitation posts the app's notification and counts the new request; the tap opens the requests. */
	@Test
	public void invitedInForeground() throws Exception {
		JsonObject me = user("1"), other = user("0");
		ActivityController<HomeActivity> home = home(me);
		relation("invite", other, me);
		// In the foreground the app's own notification has id 1000.
		waitFor(() -> ticker(1000) != null);
		assertEquals(name(other) + "邀请了你", ticker(1000));
		TextView count = (TextView) home.get().findViewById(R.id.tv_new_request_count);
		waitFor(() -> "1".equals(count.getText().toString()));
		home.newIntent(tap(1000));
		assertEquals(RequestActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** J30 C: each push type's tap opens its screen; a refusal (4) carries no talk and opens nothing. */
	@Test
	public void routing() throws Exception {
		JsonObject me = user("1"), other = user("0");
		ActivityController<HomeActivity> home = home(me);
		relation("invite", other, me);
		pushes(1);
		// An invitation opens RequestActivity with no talk.
		assertEquals(RequestActivity.class.getName() + null, route(home));
		relation("accept", me, other);
		// My accept pushes only to the other user; their give_up is the second push to me.
		relation("give_up", other, me);
		pushes(2);
		assertEquals(BeAbandonedActivity.class.getName() + null, route(home));
		relation("invite", me, other);
		// The other user accepting my invitation opens no screen but moves home to page 1.
		relation("accept", other, me);
		pushes(3);
		assertNull(route(home));
		assertEquals(1, home.get().getCurrentItem());
		call("/user/follow", "{\"user_id\":\"" + id(other) + "\",\"other_id\":\"" + id(me) + "\"}", other.get("usertoken").getAsString());
		pushes(4);
		// A follow opens MyAttentionActivity.
		assertEquals(MyAttentionActivity.class.getName() + null, route(home));
		String talk = talk(me);
		comment(other, talk, "0");
		pushes(5);
		// A comment, a praise and a reply all open TalkDetailActivity for that talk.
		assertEquals(TalkDetailActivity.class.getName() + talk, route(home));
		call("/talk/praise", "{\"user_id\":\"" + id(other) + "\",\"talk_id\":\"" + talk + "\"}", other.get("usertoken").getAsString());
		pushes(6);
		assertEquals(TalkDetailActivity.class.getName() + talk, route(home));
		comment(other, talk, id(me));
		pushes(7);
		assertEquals(TalkDetailActivity.class.getName() + talk, route(home));
		relation("give_up", me, other);
		relation("invite", me, other);
		// Of these three calls only the del_relation reaches me, as the eighth push, and its tap
		// opens nothing.
		relation("del_relation", other, me);
		pushes(8);
		assertNull(route(home));
		TextView dot = (TextView) home.get().findViewById(R.id.view_function_dynamic).findViewById(R.id.tv_msg_count);
		// Four of the eight pushes are the follow, the comment, the praise and the reply, and the
		// dynamic tab's badge must show 4.
		assertEquals("4", dot.getText().toString());
	}

	/** A push without its attributes, or none stored yet: nothing is posted and its tap opens nothing. */
	@Test
	public void missingAttribute() throws Exception {
		JsonObject me = user("1");
		ActivityController<HomeActivity> home = home(me);
		// With no push stored yet the tap starts nothing.
		assertNull(route(home));
		// The test registers and logs in the admin account itself, then sends a message whose
		// attrs hold only attribute_type.
		im("register", "username", "admin", "password", "admin");
		String admin = im("login", "username", "admin", "password", "admin").get("session").getAsString();
		im("send", "session", admin, "to", id(me), "msgid", "a" + System.nanoTime(), "type", "txt", "body", "x", "attrs", "{\"attribute_type\":1}");
		pushes(1);
		assertNull(ticker(1000));
		assertNull(route(home));
	}

	/** J30 B: in the background the notifier's tickers; talk pushes are stored as talk messages. */
	@Test
	public void background() throws Exception {
		JsonObject me = user("1"), other = user("0");
		home(me);
		// Once in the background, pushes go to the notifier's notification instead of the app's.
		foreground(false);
		relation("invite", other, me);
		waitFor(() -> ticker(341) != null);
		assertEquals(name(other) + "邀请了你", ticker(341));
		assertNull(ticker(1000));
		call("/user/follow", "{\"user_id\":\"" + id(other) + "\",\"other_id\":\"" + id(me) + "\"}", other.get("usertoken").getAsString());
		waitFor(() -> (name(other) + "关注了你").equals(ticker(341)));
		String talk = talk(me);
		comment(other, talk, "0");
		waitFor(() -> (name(other) + "评论了你的动态").equals(ticker(341)));
		// The helper reads the logged-in user's database; two entries are expected, and the second
		// carries the comment's talk_id and status "0".
		DbHelper<TalkMessage> talks = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
		waitFor(() -> talks.queryForAll().size() == 2);
		assertEquals(talk, talks.queryForAll().get(1).getTalk_id());
		assertEquals("0", talks.queryForAll().get(1).getStatus());
	}

	/** Talk pushes are stored in the logged-in user's database, also after a switch of account. */
	@Test
	public void talkPushAfterSwitch() throws Exception {
		JsonObject me = user("1"), other = user("0");
		// Home is torn down before the comment, so the push is stored with no activity running.
		home(me).pause().stop().destroy();
		comment(other, talk(me), "0");
		// getBaseHelper is read while me is logged in, so mine keeps pointing at me's database
		// after the switch.
		DbHelper<TalkMessage> mine = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
		waitFor(() -> mine.queryForAll().size() == 1);
		// Logging out of chat first lets home(other) connect as the second user.
		EMChatManager.getInstance().logout();
		home(other).pause().stop().destroy();
		comment(me, talk(other), "0");
		DbHelper<TalkMessage> theirs = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
		waitFor(() -> theirs.queryForAll().size() == 1);
		// The other user's push must not have gone into me's database.
		assertEquals(1, mine.queryForAll().size());
	}

	/** A sender's cached name is refreshed by the next day's push. */
	@Test
	public void senderRefreshed() throws Exception {
		JsonObject me = user("1"), other = user("0");
		home(me);
		relation("invite", other, me);
		// The SimpleUserInfo cache holds push senders by user id, and the invite push fills it.
		Dao<SimpleUserInfo, String> cache = FenraRaApplication.getBaseHelper().getDao(SimpleUserInfo.class);
		waitFor(() -> cache.queryForId(id(other)) != null);
		call("/user/profile_update", "{\"user_id\":\"" + id(other) + "\",\"username\":\"renamed\"}", token(other));
		// Setting the per-sender preference to 0 lets the next push fetch the sender again, as it
		// would on a later day.
		FenraRaApplication.getPreferencesUtils().save("getpushuserinfo-" + id(other), 0);
		call("/user/follow", "{\"user_id\":\"" + id(other) + "\",\"other_id\":\"" + id(me) + "\"}", token(other));
		waitFor(() -> "renamed".equals(cache.queryForId(id(other)).getUsername()));
	}

	/** Known gap: after a restart the tapped push is still the admin conversation's last message. */
	@Test
	public void tapAfterRestart() throws Exception {
		JsonObject me = user("1"), other = user("0");
		// Destroying home, logging out of chat and running init again make a restart; the new
		// HomeActivity starts with the tap's extras.
		home(me).pause().stop().destroy();
		relation("invite", other, me);
		pushes(1);
		EMChatManager.getInstance().logout();
		EMChat.getInstance().init(RuntimeEnvironment.getApplication());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("user_id", "admin")).setup().get();
		assertEquals(RequestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
