/*
 * Robolectric tests of the settings screens. Each test registers a user and marks it logged in
 * with the inherited user and loggedIn helpers. It then builds the screen it needs and drives it
 * by clicks or menu items. next and cls read the intent each screen starts. Results are checked
 * through toasts, preferences and login answers, and for feedback through the stub server's
 * private store.
 */
package com.fenrara.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.activity.AboutActivity;
import com.fenrara.activity.FeedbackActivity;
import com.fenrara.activity.FenraRaGuideActivity;
import com.fenrara.activity.HelpGuideActivity;
import com.fenrara.activity.LoginTwoActivity;
import com.fenrara.activity.MarryIntroducedActivity;
import com.fenrara.activity.ModifyPasswordActivity;
import com.fenrara.activity.ServiceAgreementActivity;
import com.fenrara.activity.SettingActivity;
import com.fenrara.activity.TeamPresentationActivity;
import com.fenrara.activity.WebPageActivity;
import com.fenrara.activity.WelcomeActivity;
import com.fenrara.listener.OnListenerNoArg;
import com.fenrara.stubserver.FenraRaServer;
import com.fenrara.utils.EMChatUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountBase {

	/** J9: the password is changed from the settings, then the user is logged out; only the new one logs in. */
	@Test
	public void changePassword() throws Exception {
		// The same number is reused for both login attempts at the end, so they hit the account
		// whose password was changed.
		String mobile = mobile();
		loggedIn(user(mobile, "old111"));
		// setup() runs create, start and resume, so the views exist before the click.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_modify_password).performClick();
		// The intent the settings screen started is handed to the next activity, so that activity
		// starts with whatever extras the app put in it.
		Intent intent = next(setting);
		assertEquals(ModifyPasswordActivity.class, cls(intent));
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
		type(modify, R.id.et_old_password, "old111");
		type(modify, R.id.et_new_password, "new222");
		type(modify, R.id.et_repeat_password, "new222");
		// With all three fields filled and matching, the request reaches the server; on success
		// the screen starts LoginTwoActivity.
		shadowOf(modify).clickMenuItem(ModifyPasswordActivity.MODIFY_PASSWORD);
		assertEquals(LoginTwoActivity.class, cls(next(modify)));
		assertEquals("密码修改成功！", toast());
		// A successful change clears both the stored current_id and the in-memory user info, which
		// is the logged-out state.
		assertNull(pref("current_id"));
		assertNull(FenraRaApplication.getUserInfo());
		// login returns the server's status code as a string: 200 for the new password, while the
		// old one must now give 10304.
		assertEquals("200", login(mobile, "new222"));
		assertEquals("10304", login(mobile, "old111"));
	}

	/** J9 checks: empty fields, a repeat that differs, the server's message for a wrong old password. */
	@Test
	public void passwordChecks() throws Exception {
		// The real password is keep11, but every case below sends x as the old password, so once
		// the local checks pass the server must refuse it.
		loggedIn(user(mobile(), "keep11"));
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// Each row is old, new, repeat and the expected toast. A lone space must count as empty,
		// and each row fills one more field than the last so the next check in order is reached.
		String[][] cases = {{" ", "", "", "请输入旧密码"}, {"x", " ", "", "请输入新密码"}, {"x", "a", "", "请再次输入新密码"},
				{"x", "a", "b", "新密码输入不一致"}};
		// The one activity is reused; type overwrites all three fields each round, so no field
		// value carries over.
		for (String[] c : cases) {
			type(modify, R.id.et_old_password, c[0]);
			type(modify, R.id.et_new_password, c[1]);
			type(modify, R.id.et_repeat_password, c[2]);
			shadowOf(modify).clickMenuItem(ModifyPasswordActivity.MODIFY_PASSWORD);
			assertEquals(c[3], toast());
		}
		// Old x, new a, repeat a now pass the local checks; the server's wrong-password reply
		// arrives asynchronously, hence waitFor rather than a direct toast check.
		type(modify, R.id.et_repeat_password, "a");
		shadowOf(modify).clickMenuItem(ModifyPasswordActivity.MODIFY_PASSWORD);
		waitFor(() -> "原密码错误".equals(toast()));
		// A refused change must start no other screen.
		assertNull(shadowOf(modify).getNextStartedActivity());
	}

	/** J10: empty feedback is refused; sent feedback is stored on the server. */
	@Test
	@SuppressWarnings("unchecked")
	public void sendFeedback() throws Exception {
		// The user id makes the feedback text unique, so the search of the server's store matches
		// only this test's entry.
		String id = loggedIn(user(mobile(), "fb1111")).getUser_id();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Whitespace-only content must be refused like empty content.
		type(feedback, R.id.et_content, "  ");
		shadowOf(feedback).clickMenuItem(FeedbackActivity.FEED_BACK);
		assertEquals("请输入您的宝贵意见!", toast());
		type(feedback, R.id.et_content, "很好用" + id);
		shadowOf(feedback).clickMenuItem(FeedbackActivity.FEED_BACK);
		// The screen finishes only after the server accepts the feedback, so waiting for it puts
		// the toast check after the reply.
		waitFor(feedback::isFinishing);
		assertEquals("提交成功！", toast());
		// FenraRaServer keeps received feedback in a private field named stored; reflection reads
		// it, and the casts below expect a list of JsonObject entries.
		Field stored = FenraRaServer.class.getDeclaredField("stored");
		stored.setAccessible(true);
		boolean found = false;
		for (Object o : (List<Object>) stored.get(server)) {
			JsonObject j = (JsonObject) o;
			// An entry matches when its text equals the sent text and its user_id equals the
			// sender's; |= keeps found true once any entry matches.
			found |= j.has("text") && j.get("text").getAsString().equals("很好用" + id) && j.get("user_id").getAsString().equals(id);
		}
		assertTrue(found);
	}

	/** J11, J12: About leads to the agreement and introduction web pages, the team page and the help guide. */
	@Test
	public void aboutPages() throws Exception {
		loggedIn(user(mobile(), "ab1111"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(setting)).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());
		// Each row holds an About entry's view id, the URL WebPageActivity must receive and the
		// title it must show; the mixed types force Object[], so the id is cast back to Integer.
		Object[][] rows = {{R.id.rl_service_agreement, FenraRaUrl.SERVICE_CLAUSE_URL, "求婚服务条款"},
				{R.id.rl_fenrara_introduced, FenraRaUrl.FENRARA_INTRODUCE, "求婚介绍"}};
		for (Object[] row : rows) {
			about.findViewById((Integer) row[0]).performClick();
			Intent page = next(about);
			assertEquals(row[1], page.getStringExtra(WebPageActivity.EXTRA_URL));
			// Building the web page from that same intent checks that the extras also give the
			// right action bar title.
			assertEquals(row[2], Robolectric.buildActivity(WebPageActivity.class, page).setup().get().getSupportActionBar().getTitle());
		}
		about.findViewById(R.id.rl_team_presentation).performClick();
		// Only checks that the team page starts from the intent About sent.
		Robolectric.buildActivity(TeamPresentationActivity.class, next(about)).setup();
		about.findViewById(R.id.rl_fenrara_guide).performClick();
		assertEquals(HelpGuideActivity.class, cls(next(about)));
		// These two screens are built without an intent, only to check that they start.
		Robolectric.buildActivity(MarryIntroducedActivity.class).setup();
		Robolectric.buildActivity(ServiceAgreementActivity.class).setup();
	}

	/** J1, J13: the help guide is shown once, paged by taps and closed on its last page; so is the marriage guide. */
	@Test
	public void guides() throws Exception {
		// Removing this key makes WelcomeActivity treat the launch as the first one.
		FenraRaApplication.getPreferencesUtils().remove("show_help_gide_key");
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent intent = next(first);
		assertEquals(HelpGuideActivity.class, cls(intent));
		// A second welcome screen must start nothing, which shows the first one recorded the guide
		// as seen.
		assertNull(shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getNextStartedActivity());
		HelpGuideActivity help = Robolectric.buildActivity(HelpGuideActivity.class, intent).setup().get();
		ViewPager vp = (ViewPager) help.findViewById(R.id.vp_help_guide);
		// The test relies on the fragment manager listing the pager's pages in order, page 0
		// first.
		List<Fragment> pages = help.getSupportFragmentManager().getFragments();
		// A tap on page 0's image moves the pager to page 1; a tap on page 1's image must finish
		// the activity.
		pages.get(0).getView().findViewById(R.id.iv_item).performClick();
		assertEquals(1, vp.getCurrentItem());
		pages.get(1).getView().findViewById(R.id.iv_item).performClick();
		assertTrue(help.isFinishing());
		FenraRaGuideActivity guide = Robolectric.buildActivity(FenraRaGuideActivity.class).setup().get();
		vp = (ViewPager) guide.findViewById(R.id.vp_guide);
		pages = guide.getSupportFragmentManager().getFragments();
		// In this guide the tap goes to the page's root view, not to an inner image.
		pages.get(0).getView().performClick();
		assertEquals(1, vp.getCurrentItem());
		pages.get(1).getView().performClick();
		// The finish is not immediate: the main looper is run forward 300 ms so delayed work runs
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(guide.isFinishing());
	}

	/** J14: log out from the settings: the chat is left, the user forgotten; a phone user gets LoginTwo, a QQ user the welcome screen. */
	@Test
	public void logOut() throws Exception {
		// A QQ user comes from the third-party register call; nanoTime makes the token new on each
		// run, and the result object stands where user() would return a phone user.
		JsonObject qq = call("/user/thirdregister", "{\"source\":\"QQ\",\"thirdtoken\":\"out" + System.nanoTime() + "\",\"username\":\"q\"}", null)
				.getAsJsonObject("result");
		JsonObject[] users = {user(mobile(), "out111"), qq};
		// targets[i] is the screen expected after logout for users[i].
		Class<?>[] targets = {LoginTwoActivity.class, WelcomeActivity.class};
		for (int i = 0; i < 2; i++) {
			// The chat login comes first so the test can see logout disconnect it; the callbacks
			// stay empty because the connection is awaited by polling.
			EMChatUtils.loginEmChat(loggedIn(users[i]).getUser_id(), new OnListenerNoArg() {
				public void OnSuccess() {
				}

				public void OnFailure(String err) {
				}
			});
			waitFor(() -> EMChatManager.getInstance().isConnected());
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			setting.findViewById(R.id.btn_logout).performClick();
			// Logout asks for confirmation, and the dialog's right button confirms it.
			ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
			assertEquals(targets[i], cls(next(setting)));
			assertFalse(EMChatManager.getInstance().isConnected());
			assertNull(pref("current_id"));
			assertNull(FenraRaApplication.getUserInfo());
		}
	}
}
