/*
 * Robolectric tests of the marriage list tab. Cached rows are shown while offline, a pull-down
 * replaces them with the server's users, a footer loads the next page, and a row opens
 * OtherProfileActivity with a parcelled profile. A refused first load shows the empty text until a
 * later refresh brings users. The follow, unfollow and invite buttons on a row are checked both on
 * screen and on the server. pullDown is also used by RequestTest to drive its own pull-to-refresh
 * lists.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.From;
import com.fenrara.entityno.MarriageEntity;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.fragment.MarriageFragment;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.ParcelableUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarriageTest extends SocialBase {

	/**
	 * Sends one synthetic drag gesture to v, all at x 50: down at y 10, moves to 60, 400 and 900,
	 * then up at 900, with event times 50 ms apart (0 to 200 ms). Every event shares downTime t,
	 * which is what ties them into a single gesture.
	 */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 60, 400, 900, 900};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
	}

	/** J2: offline the cached page, pull down for the server's, load more; a row opens the profile. */
	@Test
	public void browse() throws Exception {
		// Eleven users are created with "0" so the server has one more than the ten rows the first
		// page is shown with below.
		JsonObject a = user("1");
		JsonObject[] w = new JsonObject[11];
		for (int i = 0; i < w.length; i++) w[i] = user("0");
		loggedIn(a);
		// A row with user id 900001 is written directly to the local database; with the network
		// off, this cache is the only place the list can get it from.
		new DbHelper<MarriageEntity>(FenraRaApplication.getBaseHelper(), MarriageEntity.class)
				.create(new Gson().fromJson("{\"user_id\":\"900001\",\"username\":\"cached\",\"longitude\":\"0\",\"latitude\":\"0\"}", MarriageEntity.class));
		net(false);
		HomeActivity home = home(a);
		PullToRefreshListView pull = (PullToRefreshListView) HomeTest.fragment(home, MarriageFragment.class).getView().findViewById(R.id.pull_refresh_list);
		ListView lv = pull.getRefreshableView();
		assertNotNull(row(lv, "900001"));
		net(true);
		pullDown(pull);
		// Waits for the newest user w[10] to appear; the cached row must then be gone, so a
		// refresh replaces the cached rows rather than adding to them.
		waitFor(() -> row(lv, id(w[10])) != null);
		assertNull(row(lv, "900001"));
		// The adapter holds ten user rows plus one extra item, the footer at position 10 that
		// carries the load-more text.
		assertEquals(10, lv.getAdapter().getCount() - 1);
		find(lv.getAdapter().getView(10, null, lv), "点击加载更多").performClick();
		waitFor(() -> lv.getAdapter().getCount() > 11);
		// Item 0 must be w[10], as the assertions on the started intent below show.
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class, classOf(i));
		// The profile arrives as a byte-array extra holding a marshalled parcel, so it is rebuilt
		// with OtherProfileObj.CREATOR; it must carry From.FenraRa and w[10]'s id.
		OtherProfileObj o = ParcelableUtils.unmarshall(OtherProfileObj.CREATOR, i.getByteArrayExtra("otherprofile_obj"));
		assertEquals(From.FenraRa, o.getFrom());
		assertEquals(id(w[10]), o.getUser_id());
	}

	/** A refused first page shows the empty text; the users of a later refresh hide it. */
	@Test
	public void refusedThenRefreshed() throws Exception {
		JsonObject a = user("1"), refused = user("1");
		user("0");
		// The refused session is a copy of a real user with an "x"-prefixed id and the token
		// "none", so the first page request is turned down and the empty text shows.
		refused.addProperty("user_id", "x" + id(a));
		refused.addProperty("usertoken", "none");
		View v = HomeTest.fragment(home(refused), MarriageFragment.class).getView();
		waitFor(() -> v.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		// Switching to a real session before the pull lets the refresh succeed; the null check is
		// needed because a refused load may leave no adapter set yet.
		loggedIn(a);
		PullToRefreshListView pull = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		pullDown(pull);
		waitFor(() -> pull.getRefreshableView().getAdapter() != null && pull.getRefreshableView().getAdapter().getCount() > 1);
		assertEquals(View.GONE, v.findViewById(R.id.tv_no_data).getVisibility());
	}

	/** J3: follow from the list, unfollow after the confirm; J4: invite from the list. */
	@Test
	public void followAndInvite() throws Exception {
		JsonObject a = user("0"), b = user("1");
		HomeActivity home = home(a);
		ListView lv = ((PullToRefreshListView) HomeTest.fragment(home, MarriageFragment.class).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> row(lv, id(b)) != null);
		// The first click follows with no dialog; the second asks for confirmation before
		// unfollowing, and both label changes are awaited because the server round trip is
		// asynchronous.
		row(lv, id(b)).findViewById(R.id.ll_attention).performClick();
		waitFor(() -> follows(a).contains(id(b)));
		waitFor(() -> "已关注".equals(text(row(lv, id(b)), R.id.tv_follow)));
		row(lv, id(b)).findViewById(R.id.ll_attention).performClick();
		dialog("确定取消关注吗？").findViewById(R.id.common_dialog_right).performClick();
		waitFor(() -> "关注".equals(text(row(lv, id(b)), R.id.tv_follow)));
		assertTrue(follows(a).isEmpty());
		row(lv, id(b)).findViewById(R.id.ll_start).performClick();
		toast("请求成功");
		// An invite does not make b a friend in progress, so a's doing list stays empty; the
		// request shows up only in b's relation list of type 1 and status 0.
		assertEquals(0, doing(a).length());
		assertTrue(ids(b, "/chat/relation_list", "{\"user_id\":\"" + id(b) + "\",\"type\":1,\"status\":0,\"page\":1}", "relations").contains(id(a) + ">" + id(b)));
	}
}
