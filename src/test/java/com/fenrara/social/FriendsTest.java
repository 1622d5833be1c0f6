/*
 * Robolectric test of the three friend lists. Relations are set up on the server with act, and
 * HomeActivity is opened as user a. Each list must hold the expected user's row, and that row must
 * open a chat with them. opensChat clicks row by row and checks the user_id of each started
 * intent, so it does not depend on row order.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrara.R;
import com.fenrara.activity.AbandonedActivity;
import com.fenrara.activity.BeAbandonedActivity;
import com.fenrara.activity.ChatActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.fragment.FenraRaFragment;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends SocialBase {

	/** The chat the list's row of the user opens. */
	static void opensChat(Activity a, ListView lv, JsonObject u) throws Exception {
		// row finds the list row for a user id; waiting for it lets the list load before the
		// clicks.
		waitFor(() -> row(lv, id(u)) != null);
		// The rows are clicked in turn, and the first click that starts a chat carrying u's id
		// ends the search.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (row(lv, id(u)) != null) {
			shadowOf(lv).performItemClick(i);
			Intent chat = shadowOf(a).getNextStartedActivity();
			if (chat != null && id(u).equals(chat.getStringExtra("user_id"))) {
				assertEquals(ChatActivity.class, classOf(chat));
				return;
			}
		}
		throw new AssertionError("no chat with " + id(u));
	}

	/** J14, J15, J16: friends in progress, who gave me up, whom I gave up; each row opens the chat; a friend gone leaves the list empty. */
	@Test
	public void friends() throws Exception {
		// f stays a friend, b accepted a and then gave a up, and a accepted c and then gave c up.
		JsonObject a = user("1"), f = user("0"), b = user("0"), c = user("0");
		act("/chat/invite", a, f);
		act("/chat/accept", f, a);
		act("/chat/invite", a, b);
		act("/chat/accept", b, a);
		act("/chat/give_up", b, a);
		act("/chat/invite", c, a);
		act("/chat/accept", a, c);
		act("/chat/give_up", a, c);
		HomeActivity home = home(a);
		FenraRaFragment fr = HomeTest.fragment(home, FenraRaFragment.class);
		View v = fr.getView();
		opensChat(home, (ListView) v.findViewById(R.id.lv_friends), f);
		v.findViewById(R.id.ll_be_abandoned).performClick();
		assertEquals(BeAbandonedActivity.class, next(home));
		Activity be = Robolectric.buildActivity(BeAbandonedActivity.class).setup().get();
		opensChat(be, ((PullToRefreshListView) be.findViewById(R.id.xlistview)).getRefreshableView(), b);
		v.findViewById(R.id.ll_abandoned).performClick();
		assertEquals(AbandonedActivity.class, next(home));
		Activity ab = Robolectric.buildActivity(AbandonedActivity.class).setup().get();
		opensChat(ab, ((PullToRefreshListView) ab.findViewById(R.id.xlistview)).getRefreshableView(), c);
		// Once f gives up too, a has no friend in progress, and after the refresh the empty-state
		// view must show.
		act("/chat/give_up", f, a);
		fr.refreshThreeGroup();
		waitFor(() -> v.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) v.findViewById(R.id.lv_friends)).getAdapter().getCount());
	}
}
