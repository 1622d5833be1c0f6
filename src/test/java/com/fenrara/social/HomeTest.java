/*
 * Robolectric tests of the home screen: each test builds a HomeActivity for a user set up on the
 * test server, reaches the tab fragments through the support fragment manager, clicks views and
 * checks which activity is started next. fragment finds an attached fragment by class, and all
 * gathers every view with a given id so the drawer row can be told from the My tab row that shares
 * its id. The update test changes the AppInfo singleton's versionCode and puts it back in a
 * finally block, because that singleton outlives a single test. The guide test depends on order:
 * the first open of the fenrara tab starts the guide, and a later open does not.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenrara.R;
import com.fenrara.entity.AppInfo;
import com.fenrara.activity.FeedbackActivity;
import com.fenrara.activity.FenraRaGuideActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.MyAttentionActivity;
import com.fenrara.activity.MyPhotosActivity;
import com.fenrara.activity.MyProfileActivity;
import com.fenrara.activity.SettingActivity;
import com.fenrara.fragment.DiscoveryFragment;
import com.fenrara.fragment.FenraRaFragment;
import com.fenrara.fragment.MarriageFragment;
import com.fenrara.fragment.MyFragment;
import com.fenrara.utils.CommonMethod;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SocialBase {

	/**
	 * Returns the first attached fragment that is an instance of c, cast to c. If none is attached
	 * it throws an AssertionError naming the class, so a missing tab fails at this point rather
	 * than with a NullPointerException later; the other test classes call it as HomeTest.fragment.
	 */
	static <T extends Fragment> T fragment(HomeActivity home, Class<T> c) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		throw new AssertionError(c.getSimpleName());
	}

	/**
	 * Depth-first walk that adds v and each descendant whose id equals id to out, in tree order.
	 * An id reused in two layouts yields both views, where findViewById would return only the
	 * first match.
	 */
	static void all(View v, int id, List<View> out) {
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** J1, J29: four tabs, the new-request badge, the daily update dialog; J24: a drawer row leads where the My tab's does. */
	@Test
	public void home() throws Exception {
		// b invites a before a logs in, so the new-request badge on a's home screen has exactly
		// one request to count.
		JsonObject a = user("1"), b = user("0");
		act("/chat/invite", b, a);
		loggedIn(a);
		// an older app than the server's: the update is offered
		Field version = AppInfo.class.getDeclaredField("versionCode");
		version.setAccessible(true);
		version.setInt(AppInfo.getInstace(), 0);
		HomeActivity home;
		try {
			home = home(a);
			// The dialog is checked inside the try, while the lowered version is still in place.
			dialog("升级");
		} finally {
			version.setInt(AppInfo.getInstace(), 1);
		}
		fragment(home, MarriageFragment.class);
		fragment(home, DiscoveryFragment.class);
		View fenrara = fragment(home, FenraRaFragment.class).getView();
		// Waits for the badge to read "1", matching the single invite sent by b above.
		waitFor(() -> "1".equals(((android.widget.TextView) fenrara.findViewById(R.id.tv_new_request_count)).getText().toString()));
		// The same update dialog is fetched again and its right button clicked, after which the
		// app must record that the update prompt was handled today.
		Dialog update = dialog("升级");
		update.findViewById(R.id.common_dialog_right).performClick();
		assertTrue(CommonMethod.isTodayUpdate());
		View my = fragment(home, MyFragment.class).getView();
		List<View> rows = new ArrayList<>();
		all(home.getWindow().getDecorView(), R.id.ll_my_attention, rows);
		// Every view with the ll_my_attention id except the My tab's own is clicked, so only the
		// drawer row is exercised; it must start the same MyAttentionActivity as the tab's row.
		for (View row : rows) if (row != my.findViewById(R.id.ll_my_attention)) row.performClick();
		assertEquals(MyAttentionActivity.class, next(home));
	}

	/** J23: the My tab's rows; J25: sharing the app to a WeChat friend. */
	@Test
	public void myTab() throws Exception {
		HomeActivity home = home(user("0"));
		View my = fragment(home, MyFragment.class).getView();
		// rows and to are parallel arrays: clicking rows[i] must start to[i], and next(home) is
		// read after each click.
		int[] rows = {R.id.ll_my_profile, R.id.ll_my_photo, R.id.ll_my_attention, R.id.ll_my_feedback, R.id.ll_my_setting};
		Class<?>[] to = {MyProfileActivity.class, MyPhotosActivity.class, MyAttentionActivity.class, FeedbackActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(to[i], next(home));
		}
		// Cleared first, so the wait below can only be satisfied by the request this share sends.
		IWXAPI.last = null;
		my.findViewById(R.id.ll_share).performClick();
		dialog("取消").findViewById(R.id.ll_wechat_friend).performClick();
		waitFor(() -> IWXAPI.last != null);
		// A friend share uses the session scene; the profile share in ProfileTest expects the
		// timeline scene instead.
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.last.scene);
	}

	/** The 求婚 tab's guide: started the first time the tab is opened, paged by a tap, closed on its last page; not again. */
	@Test
	public void fenraraGuide() throws Exception {
		HomeActivity home = home(user("0"));
		// Opening home alone must start nothing; the guide appears only when the tab is tapped.
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.view_function_fenrara).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FenraRaGuideActivity.class, classOf(intent));
		FenraRaGuideActivity guide = Robolectric.buildActivity(FenraRaGuideActivity.class, intent).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Two taps: on page 0 the pager moves to item 1; on page 1, the last page, it stays at 1
		// and the guide must be finishing. The fragment tapped is picked by its "position"
		// argument, not by its index in the manager.
		for (int page = 0; page < 2; page++) {
			for (Fragment f : guide.getSupportFragmentManager().getFragments())
				if (f.getArguments().getInt("position") == page) f.getView().performClick();
			// Advances the main looper clock by 300 ms so that work the tap posts to run later has
			// run before the pager is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(1, pages.getCurrentItem());
		}
		assertTrue(guide.isFinishing());
		// Leaving the tab and coming back must not start the guide a second time.
		home.findViewById(R.id.view_function_marriage).performClick();
		home.findViewById(R.id.view_function_fenrara).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
