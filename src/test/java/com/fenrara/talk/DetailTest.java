/*
 * Drives the talk detail screen, its praisers' list and the comment input under Robolectric
 * against the live server. Each test creates users and talks through server calls, logs in as one
 * of them and builds the activity from an Intent. It then checks both the screen and the server's
 * own answers. open is the usual entry: it passes talk_id plus a position that the screen hands
 * back in its result. It returns only after the talk text has loaded, so clicks made after it act
 * on a filled screen.
 */
package com.fenrara.talk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.TalkDetailActivity;
import com.fenrara.activity.TalkPraiseListActivity;
import com.fenrara.utils.PreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends TalkTest {

	/**
	 * Builds the detail screen through its whole lifecycle with talk_id and position 3, which
	 * commentReplyAndBlank later finds again in the result intent. Returns only once tv_talk_text
	 * is non-empty, that is, after the talk has been read.
	 */
	static TalkDetailActivity open(String talkId) throws Exception {
		Intent i = new Intent().putExtra("talk_id", talkId).putExtra("position", 3);
		TalkDetailActivity d = Robolectric.buildActivity(TalkDetailActivity.class, i).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_talk_text)).getText().length() > 0);
		return d;
	}

	/**
	 * Reads the talk's first ten comments from the server with no token. The assertions below rely
	 * on the newest comment being at index 0.
	 */
	static JsonArray comments(String talkId) throws Exception {
		return call("/talk/commentlist", "{\"talk_id\":\"" + talkId + "\",\"page\":1,\"pagesize\":10}", null).getAsJsonObject("result")
				.getAsJsonArray("comments");
	}

	/** J7, J8: comment, then reply to another's comment; blank text is not sent nor shown; the counts follow this talk. */
	@Test
	public void commentReplyAndBlank() throws Exception {
		JsonObject a = user("1"), b = user("2");
		String t = talk(a, "detail talk");
		// b comments before a opens the screen, so the list starts with one comment that is not
		// a's.
		call("/talk/comment", "{\"user_id\":\"" + id(b) + "\",\"talk_id\":\"" + t + "\",\"text\":\"hello\"}", token(b));
		loggedIn(a);
		// A stale stored comment count of 7. The label later reads 评论 2, so the screen counts this
		// talk's comments rather than showing the stored value.
		new PreferencesUtils(org.robolectric.RuntimeEnvironment.getApplication()).save("talk_comment_count", 7);
		TalkDetailActivity d = open(t);
		ListView list = (ListView) d.findViewById(android.R.id.list);
		waitFor(() -> row(list, "hello") != null);
		EditText input = (EditText) d.findViewById(R.id.et_input);
		// Whitespace only: the send is refused with a toast and nothing is added.
		input.setText("   ");
		d.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		// The adapter holds two items besides the comments, so a difference of 1 means only b's
		// comment is present after the blank send.
		assertEquals(1, list.getAdapter().getCount() - 2);

		// Opening the input from the comment menu starts a plain comment, not a reply.
		d.findViewById(R.id.ll_talk_comment_menu).performClick();
		input.setText("first");
		d.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments(t).size() == 2);
		assertEquals("first", comments(t).get(0).getAsJsonObject().get("text").getAsString());
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_talk_comment_all_num)).getText().toString().equals("评论 2"));

		shadowOf(list).performItemClick(2); // b's comment, below the new one
		// Tapping another user's comment turns the next send into a reply, and the hint names that
		// comment's author.
		assertEquals("回复 " + b.get("username").getAsString() + "：", input.getHint().toString());
		input.setText("reply");
		d.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments(t).size() == 3);
		// The reply is now the newest comment, and its other_id is b's id, the person replied to.
		assertEquals(id(b), comments(t).get(0).getAsJsonObject().get("other_id").getAsString());
		// After a comment the screen sets result code 12348. Its result intent carries the new
		// total 3 and the position 3 that open passed in.
		assertEquals(12348, shadowOf(d).getResultCode());
		waitFor(() -> shadowOf(d).getResultIntent().getIntExtra("talk_comment_num", 0) == 3);
		assertEquals(3, shadowOf(d).getResultIntent().getIntExtra("position", 0));

		shadowOf(list).performItemClick(3); // a reply dismissed, then a plain comment
		// Back while the reply input is open dismisses it. The comment menu must then start a
		// plain comment, which other_id "0" on the next comment proves.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.findViewById(R.id.ll_talk_comment_menu).performClick();
		input.setText("plain");
		d.findViewById(R.id.btn_send).performClick();
		waitFor(() -> comments(t).size() == 4);
		assertEquals("0", comments(t).get(0).getAsJsonObject().get("other_id").getAsString());
	}

	/** A talk gone from the server: its header's buttons do nothing, a comment is refused and not shown. */
	@Test
	public void goneTalk() throws Exception {
		// The talk is deleted on the server before the screen opens, and no position extra is
		// given.
		JsonObject a = user("1");
		String t = talk(a, "gone");
		call("/talk/delete", "{\"user_id\":\"" + id(a) + "\",\"talk_id\":\"" + t + "\"}", token(a));
		loggedIn(a);
		TalkDetailActivity d = Robolectric.buildActivity(TalkDetailActivity.class, new Intent().putExtra("talk_id", t)).setup().get();
		waitFor(() -> true);
		// These taps on a talk that never loaded must not throw; nothing else is checked about
		// them.
		d.findViewById(R.id.iv_avatar).performClick();
		d.findViewById(R.id.iv_more_menu).performClick();
		d.findViewById(R.id.ll_talk_comment_menu).performClick();
		((EditText) d.findViewById(R.id.et_input)).setText("lost");
		d.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) d.findViewById(android.R.id.list);
		// The comment is listed at once, before the server answers.
		assertNotNull(row(list, "lost"));
		// Once the server refuses it, a toast appears and the row is taken back, while the typed
		// text stays in the input.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && row(list, "lost") == null);
		assertEquals("lost", ((EditText) d.findViewById(R.id.et_input)).getText().toString());
	}

	/** J6, J12, J13: praise in the detail; the praisers' list; a praiser's profile. */
	@Test
	public void praiseAndPraisers() throws Exception {
		JsonObject a = user("1"), b = user("2");
		String t = talk(a, "praise me");
		loggedIn(b);
		TalkDetailActivity d = open(t);
		// b, not the author, praises. The screen answers with result code 12347 and the new like
		// count, and the server lists b first among the praisers.
		d.findViewById(R.id.ll_talk_like_menu).performClick();
		waitFor(() -> shadowOf(d).getResultCode() == 12347);
		assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("talk_like_num", 0));
		assertEquals("1人赞过", ((TextView) d.findViewById(R.id.tv_talk_like_more)).getText().toString());
		JsonArray praises = call("/talk/praiselist", "{\"talk_id\":\"" + t + "\",\"page\":1,\"pagesize\":10}", null).getAsJsonObject("result")
				.getAsJsonArray("praises");
		assertEquals(id(b), praises.get(0).getAsJsonObject().get("user_id").getAsString());

		loggedIn(a);
		TalkDetailActivity mine = open(t);
		// Wait for the praisers' strip to become visible before tapping it.
		waitFor(() -> mine.findViewById(R.id.ll_talk_like_list).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.ll_talk_like_list).performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(TalkPraiseListActivity.class.getName(), next.getComponent().getClassName());
		// The praisers' list is built from the very intent the detail started, so it gets exactly
		// the extras the detail put in.
		TalkPraiseListActivity pl = Robolectric.buildActivity(TalkPraiseListActivity.class, next).setup().get();
		ListView list = list(pl);
		waitFor(() -> row(list, b.get("username").getAsString()) != null);
		shadowOf(list).performItemClick(0);
		next = shadowOf(pl).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
		// The profile screen receives its target as a byte-array extra.
		assertNotNull(next.getByteArrayExtra("otherprofile_obj"));

		// the talk gone: a refused like is taken back; a failed pull-down ends, offline too; a new list of it shows its empty text
		call("/talk/delete", "{\"user_id\":\"" + id(a) + "\",\"talk_id\":\"" + t + "\"}", token(a));
		TextView liked = (TextView) mine.findViewById(R.id.tv_talk_like_num);
		mine.findViewById(R.id.ll_talk_like_menu).performClick();
		// The label switches to 已赞 at once, then returns to 赞 after the server refuses to praise
		// the deleted talk.
		assertEquals("已赞", liked.getText().toString());
		waitFor(() -> "赞".equals(liked.getText().toString()));
		com.fenrara.pull.lib.PullToRefreshListView pull = (com.fenrara.pull.lib.PullToRefreshListView) pl.findViewById(R.id.pull_refresh_list);
		// A pull-down on the still-open praisers' list starts a refresh that ends even though the
		// talk is gone.
		com.fenrara.social.MarriageTest.pullDown(pull);
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		com.fenrara.social.SocialBase.net(false);
		// While offline, the pull-down does not leave the list refreshing.
		com.fenrara.social.MarriageTest.pullDown(pull);
		assertFalse(pull.isRefreshing());
		com.fenrara.social.SocialBase.net(true);
		// A fresh praisers' list for the deleted talk shows tv_no_data.
		TalkPraiseListActivity gone = Robolectric.buildActivity(TalkPraiseListActivity.class, new Intent().putExtra("talk_id", t)).setup().get();
		waitFor(() -> gone.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
	}

	/** J9, J10: delete my talk from its detail; report another's. */
	@Test
	public void deleteMineReportOthers() throws Exception {
		JsonObject a = user("1"), b = user("2");
		String mineId = talk(a, "delete me"), theirs = talk(b, "report me");
		loggedIn(a);
		TalkDetailActivity d = open(mineId);
		// On one's own talk the menu item asks for confirmation through common_dialog_right. After
		// that the screen finishes with 12346, and the server answers code 10404 for the talk.
		d.findViewById(R.id.iv_more_menu).performClick();
		dialogClick(R.id.tv_menu);
		dialogClick(R.id.common_dialog_right);
		waitFor(d::isFinishing);
		assertEquals(12346, shadowOf(d).getResultCode());
		assertEquals("10404", call("/talk/detail", "{\"talk_id\":\"" + mineId + "\"}", null).get("code").getAsString());

		// The same menu item on another user's talk reports it with no confirmation step, ending
		// in the 举报成功 toast.
		TalkDetailActivity o = open(theirs);
		o.findViewById(R.id.iv_more_menu).performClick();
		dialogClick(R.id.tv_menu);
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J17: the emoji panel types and deletes emoji; back closes the panel, then the input, then the screen. */
	@Test
	public void emojiAndBack() throws Exception {
		JsonObject a = user("1");
		String t = talk(a, "emoji");
		loggedIn(a);
		TalkDetailActivity d = open(t);
		d.findViewById(R.id.ll_talk_comment_menu).performClick();
		// The smiley button shows the emoji panel over the open input.
		d.findViewById(R.id.chatting_smiley_btn).performClick();
		View panel = d.findViewById(R.id.chatting_bottom_panel);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		GridView gv = (GridView) panel.findViewById(R.id.gv);
		EditText input = (EditText) d.findViewById(R.id.et_input);
		// Cells 0 and 1 each type an emoji into the input.
		gv.performItemClick(null, 0, 0);
		gv.performItemClick(null, 1, 1);
		int typed = input.length();
		assertTrue(typed > 0);
		// Cell 20 acts as delete: the text gets shorter but does not empty.
		gv.performItemClick(null, 20, 20);
		assertTrue(input.length() < typed && input.length() > 0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each back press closes one layer: first the panel, then the input, and only the third
		// press finishes the activity.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, panel.getVisibility());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, d.findViewById(R.id.ll_talk_comment_input_view).getVisibility());
		assertFalse(d.isFinishing());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(d.isFinishing());
	}
}
