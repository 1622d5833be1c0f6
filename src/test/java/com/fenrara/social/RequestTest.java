/*
 * Robolectric tests of RequestActivity and its two tabs, new requests and my requests. They cover
 * accepting, rejecting, following instead when an accept is refused, giving up a friend in order
 * to accept, paging from the footer, and recovering from a refused first load. Invites are set up
 * on the server with act before the screen opens. The helpers find a tab's fragment and list, wait
 * for a row, and confirm the newest alert dialog. pending counts the queued network requests so
 * that a test can wait until every load has settled.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.RequestActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.fragment.MyRequestFragment;
import com.fenrara.fragment.NewRequestFragment;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.volley.RequestManager;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestTest extends SocialBase {

	/**
	 * Same lookup as HomeTest.fragment but untyped: it returns the first attached fragment of
	 * class c, or fails naming that class.
	 */
	static Fragment fragment(RequestActivity r, Class<? extends Fragment> c) {
		for (Fragment f : r.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f;
		throw new AssertionError(c.getSimpleName());
	}

	/**
	 * Each tab's rows live in the list wrapped by its xlistview PullToRefreshListView.
	 */
	static ListView list(RequestActivity r, Class<? extends Fragment> c) {
		return ((PullToRefreshListView) fragment(r, c).getView().findViewById(R.id.xlistview)).getRefreshableView();
	}

	/** The requests screen of the logged-in user, once the new requests have loaded. */
	static RequestActivity requests(JsonObject from) throws Exception {
		// Built with no intent, as the app opens it; it returns only once from's row is in the new
		// requests list.
		RequestActivity r = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView lv = list(r, NewRequestFragment.class);
		waitFor(() -> row(lv, id(from)) != null);
		return r;
	}

	static void positive() throws Exception {
		// Waits for the newest dialog to be a showing AlertDialog before pressing its positive
		// button; a dialog that exists but is not yet shown is not enough.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** J10, J11: a new request accepted; the other badge counters are kept. */
	@Test
	public void accept() throws Exception {
		JsonObject a = user("1"), b = user("0");
		act("/chat/invite", b, a);
		home(a);
		// One be-abandoned count is set before the screen opens. After the new requests load, that
		// count must still be 1 beside the new-request count of 1, so loading touches only its own
		// counter.
		MsgCountUtils.addCount("count_be_abandoned");
		RequestActivity r = requests(b);
		waitFor(() -> MsgCountUtils.get("count_new_request") == 1);
		assertEquals(1, MsgCountUtils.get("count_be_abandoned"));
		row(list(r, NewRequestFragment.class), id(b)).findViewById(R.id.btn_accept).performClick();
		toast("同意成功");
		assertTrue(doing(a).contains(id(b)));
		waitFor(() -> r.isFinishing());
		// After the accept, the local database must hold exactly one RequestEntity row of type
		// "5".
		List<RequestEntity> rows = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class).queryForEq("type", "5");
		assertEquals(1, rows.size());
	}

	/** J12: a request rejected after the confirm. */
	@Test
	public void reject() throws Exception {
		JsonObject a = user("0"), b = user("1");
		act("/chat/invite", b, a);
		home(a);
		RequestActivity r = requests(b);
		ListView lv = list(r, NewRequestFragment.class);
		row(lv, id(b)).findViewById(R.id.btn_reject).performClick();
		positive();
		toast("拒绝成功");
		// The rejected row leaves the list, and b's relation list of type 0 and status 0 must be
		// empty on the server.
		assertNull(row(lv, id(b)));
		assertEquals("", ids(b, "/chat/relation_list", "{\"user_id\":\"" + id(b) + "\",\"type\":0,\"status\":0,\"page\":1}", "relations"));
	}

	/** J13: the accept refused (10312) offers to follow instead, also when already followed (10302). */
	@Test
	public void followInstead() throws Exception {
		JsonObject a = user("1"), b = user("0"), c = user("0");
		act("/chat/invite", b, a);
		act("/chat/invite", c, a);
		// full(b) and full(c) are run on the two inviters, so a's accept is refused for both; a
		// already follows c, which covers the already-followed case.
		full(b);
		full(c);
		act("/user/follow", a, c);
		home(a);
		RequestActivity r = requests(b);
		ListView lv = list(r, NewRequestFragment.class);
		waitFor(() -> row(lv, id(c)) != null);
		for (JsonObject x : new JsonObject[] {b, c}) {
			row(lv, id(x)).findViewById(R.id.btn_accept).performClick();
			// For each refusal the dialog's right button follows the inviter instead, and the row
			// must then disappear.
			dialog("没能同意成功，赶快将该好友添加到你收藏列表吧！").findViewById(R.id.common_dialog_right).performClick();
			toast("收藏成功");
			waitFor(() -> row(lv, id(x)) == null);
		}
		assertTrue(follows(a).contains(id(b)));
		// b ends up followed but not among a's friends in progress.
		assertFalse(doing(a).contains(id(b)));
	}

	/** J18: with three friends in progress, one is given up to accept a fourth. */
	@Test
	public void replaceToAccept() throws Exception {
		JsonObject a = user("1"), b = user("0");
		JsonObject[] f = full(a);
		act("/chat/invite", b, a);
		home(a);
		waitFor(() -> doingRows() == 3);
		RequestActivity r = requests(b);
		row(list(r, NewRequestFragment.class), id(b)).findViewById(R.id.btn_accept).performClick();
		// The accept with three friends in progress asks for confirmation first; the positive
		// button gives one up and completes the accept.
		positive();
		toast("同意成功");
		String now = doing(a);
		assertTrue(now.contains(id(b)));
		assertEquals(2, given(a, f));
	}

	/** J10: my requests, page two loaded from the footer; the first tab is marked on opening. */
	@Test
	public void myRequests() throws Exception {
		JsonObject a = user("1");
		// a invites eleven users, so my requests has ten rows plus the footer on its first page.
		for (int i = 0; i < 11; i++) act("/chat/invite", a, user("0"));
		home(a);
		RequestActivity r = Robolectric.buildActivity(RequestActivity.class).setup().get();
		TextView first = (TextView) r.findViewById(R.id.view_function_new_request).findViewById(R.id.tv_function_name);
		// On opening, the first tab's name is drawn in the app_bg colour.
		assertEquals(r.getResources().getColor(R.color.app_bg), first.getCurrentTextColor());
		ListView lv = list(r, MyRequestFragment.class);
		waitFor(() -> lv.getAdapter().getCount() == 11);
		View more = find(lv.getAdapter().getView(10, null, lv), "点击加载更多");
		// Two quick footer taps must load page two only once: after all requests settle, 12 items
		// are ten rows, the eleventh row and the footer.
		more.performClick();
		more.performClick();
		waitFor(() -> pending() == 0);
		assertEquals(12, lv.getAdapter().getCount());
	}

	/** J9, J10: a refused first load and its refresh end their spinner; a later refresh hides the empty text, of new and of my requests; a double tap on the footer loads page two once. */
	@Test
	public void newRequestsRefreshed() throws Exception {
		JsonObject a = user("1"), refused = user("1");
		refused.addProperty("user_id", "x" + id(a));
		refused.addProperty("usertoken", "none");
		// The same refused session as in MarriageTest, so both tabs' first loads fail and show
		// their empty text.
		loggedIn(refused);
		RequestActivity r = Robolectric.buildActivity(RequestActivity.class).setup().get();
		View page = fragment(r, NewRequestFragment.class).getView();
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.xlistview);
		View mine = fragment(r, MyRequestFragment.class).getView();
		waitFor(() -> page.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE
				&& mine.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		MarriageTest.pullDown(pull);
		waitFor(() -> pending() == 0);
		// After a refused refresh the loading view must be gone rather than left spinning.
		assertEquals(View.GONE, page.findViewById(R.id.ll_loading).getVisibility());
		loggedIn(a);
		// Eleven users invite a; after the refresh, 11 items are ten rows and the footer.
		for (int i = 0; i < 11; i++) act("/chat/invite", user("0"), a);
		MarriageTest.pullDown(pull);
		ListView lv = pull.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals(View.GONE, page.findViewById(R.id.tv_no_data).getVisibility());
		act("/chat/invite", a, user("0"));
		PullToRefreshListView myPull = (PullToRefreshListView) mine.findViewById(R.id.xlistview);
		MarriageTest.pullDown(myPull);
		// a's single invite gives my requests one row and the footer, so 2 items.
		waitFor(() -> myPull.getRefreshableView().getAdapter().getCount() == 2);
		assertEquals(View.GONE, mine.findViewById(R.id.tv_no_data).getVisibility());
		View more = find(lv.getAdapter().getView(10, null, lv), "点击加载更多");
		more.performClick();
		more.performClick();
		waitFor(() -> pending() == 0);
		assertEquals(12, lv.getAdapter().getCount());
	}

	/** The app's requests not yet answered (those of earlier tests are cancelled). */
	static int pending() throws Exception {
		// The queue's cancelAll filter is used only to visit every queued request. n[0]++ < 0 is
		// never true because n starts at 0 and only grows, so nothing is cancelled, and each
		// request not already cancelled adds one. With two live requests, n ends at 2.
		Field f = RequestManager.class.getDeclaredField("queue");
		f.setAccessible(true);
		int[] n = {0};
		((RequestQueue) f.get(RequestManager.getInstance())).cancelAll(request -> !request.isCanceled() && n[0]++ < 0);
		return n[0];
	}
}
