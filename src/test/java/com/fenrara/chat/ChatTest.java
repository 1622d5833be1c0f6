/*
 * Robolectric tests of one-to-one chat. Each test registers fresh users, links them through the
 * server, and opens HomeActivity as one of them with home(). The other user is played through the
 * im() calls of the chat protocol: its session sends messages to the app and polls for the ones
 * the app sends. Messages arrive asynchronously, so most checks wait with waitFor. Notifications,
 * badges and started intents are read through Robolectric shadows.
 */
package com.fenrara.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.ChatActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.LoginTwoActivity;
import com.fenrara.activity.ReportActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatBase {

	/** J16/J28: a friend's row opens the chat; the friend's message shows, read; a text with an emoji is sent. */
	@Test
	public void chatWithFriend() throws Exception {
		JsonObject me = user("1"), friend = user("0");
		// The friend invites and me accepts, so they are friends before home opens.
		relation("invite", friend, me);
		relation("accept", me, friend);
		HomeActivity home = home(me).get();
		ListView friends = (ListView) home.findViewById(R.id.lv_friends);
		// The friend list loads asynchronously; waiting for its one row orders the click after the
		// load.
		waitFor(() -> friends.getAdapter().getCount() == 1);
		shadowOf(friends).performItemClick(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(id(friend), intent.getStringExtra("user_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

		// The friend logs into chat only now, so its message arrives while the conversation is on
		// screen.
		String session = imLogin(friend);
		send(session, me, "你好");
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// A message shown in an open chat is marked read, leaving the unread count at zero.
		assertEquals(0, EMChatManager.getInstance().getConversation(id(friend)).getUnreadMsgCount());

		EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
		input.setText("在吗");
		// The cursor goes after the two characters of 在吗, so the emoji is inserted at the end and
		// the sent body must be 在吗 followed by it.
		input.setSelection(2);
		chat.findViewById(R.id.btn_chat_smiley).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat_emoji).getVisibility());
		waitFor(() -> chat.findViewById(R.id.gv) != null && ((GridView) chat.findViewById(R.id.gv)).getAdapter() != null);
		GridView grid = (GridView) chat.findViewById(R.id.gv);
		// The first cell's text is what a tap on it inserts; getView renders it fresh from the
		// adapter.
		String emoji = ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString();
		shadowOf(grid).performItemClick(0);
		chat.findViewById(R.id.btn_chat_send).performClick();
		// Two rows: the received 你好 and the message just sent, listed without waiting for
		// delivery.
		assertEquals(2, lv.getAdapter().getCount());
		// A one-element array lets the lambda store the body it finds, since a lambda cannot
		// assign a local.
		String[] got = {null};
		waitFor(() -> {
			// Each poll returns the messages waiting for the friend's session; only those from me
			// count.
			for (JsonElement m : im("poll", "session", session).getAsJsonArray("messages"))
				if (id(me).equals(m.getAsJsonObject().get("from").getAsString())) got[0] = m.getAsJsonObject().get("body").getAsString();
			return got[0] != null;
		});
		assertEquals("在吗" + emoji, got[0]);

		// The menu item with id 1 must start ReportActivity; its extra key is user_Id with a
		// capital I, unlike user_id in the chat intent.
		shadowOf(chat).clickMenuItem(1);
		Intent report = shadowOf(chat).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(id(friend), report.getStringExtra("user_Id"));
	}

	/**
	 * Answers the count on a home tab's badge, or an empty string while the badge is hidden, so a
	 * hidden badge compares as "".
	 */
	static String badge(HomeActivity home, int tab) {
		TextView tv = (TextView) home.findViewById(tab).findViewById(R.id.tv_msg_count);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** J16 from home: a friend's message counts on the friend's row and the tab badge; read in the chat, the counts drop. */
	@Test
	public void friendMessageOnHome() throws Exception {
		JsonObject me = user("0"), friend = user("1");
		relation("invite", me, friend);
		relation("accept", friend, me);
		ActivityController<HomeActivity> home = home(me);
		ListView friends = (ListView) home.get().findViewById(R.id.lv_friends);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		send(imLogin(friend), me, "晚上好");
		// The tab badge reaching 1 shows the unread count got to home; the row count check keeps
		// the list read below at one row.
		waitFor(() -> "1".equals(badge(home.get(), R.id.view_function_fenrara)) && friends.getAdapter().getCount() == 1);
		// getView renders a fresh row from the adapter's current data, so the last message and its
		// count are read directly.
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("晚上好", ((TextView) row.findViewById(R.id.tv_msg_info)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_msg_count)).getText().toString());
		shadowOf(friends).performItemClick(0);
		// Home is paused, the chat opened and paused, then home resumed; after that the badge must
		// be empty because the chat read the message.
		home.pause();
		Robolectric.buildActivity(ChatActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().pause();
		home.resume();
		assertEquals("", badge(home.get(), R.id.view_function_fenrara));
	}

	/** A non-friend's message in the background: the notifier's notification; its tap opens the chat, also once the sender is cached. */
	@Test
	public void strangerMessage() throws Exception {
		JsonObject me = user("1"), stranger = user("0");
		ActivityController<HomeActivity> home = home(me);
		// With another package on top, the incoming message goes to the notifier instead of the
		// in-app display.
		foreground(false);
		send(imLogin(stranger), me, "你好");
		waitFor(() -> ticker(341) != null);
		assertEquals("收到1条新消息", ticker(341));
		// Each round hands the saved tap intent to the running HomeActivity as a new intent.
		for (int i = 0; i < 2; i++) {
			home.newIntent(tap(341));
			Intent[] chat = {null};
			waitFor(() -> (chat[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
			assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
			assertEquals(name(stranger), chat[0].getStringExtra("username"));
			assertEquals(id(stranger), chat[0].getStringExtra("user_id"));
			// The tap also moves home to page 1; clicking the marriage tab brings it back to page
			// 0, so the second round starts from the same state.
			waitFor(() -> home.get().getCurrentItem() == 1);
			home.get().findViewById(R.id.view_function_marriage).performClick();
			assertEquals(0, home.get().getCurrentItem());
		}
		assertEquals("", badge(home.get(), R.id.view_function_fenrara));
	}

	/** J27: the same account logs in elsewhere: the "下线通知" dialog, and its OK logs out. */
	@Test
	public void conflict() throws Exception {
		JsonObject me = user("1");
		ActivityController<HomeActivity> home = home(me);
		// Logging the same account in through the protocol from elsewhere is what brings up the
		// dialog.
		imLogin(me);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertFalse(EMChatManager.getInstance().isConnected());
		assertEquals(LoginTwoActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		// A cleared current_id shows the app's login state is gone as well.
		assertNull(FenraRaApplication.getPreferencesUtils().getString("current_id"));
	}
}
