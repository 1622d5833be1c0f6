/*
 * Exercises the talk feed's actions under Robolectric against the live server: praise, comment,
 * share and picture slots. It also covers AddTalkService, the picture viewer, a user's album and
 * the topic pages. Talk texts embed a user id so that a test finds its own row in a feed that
 * other tests' talks also fill. Each test sets up users and talks on the server, logs in and
 * builds the screen. It drives the screen by clicks on row views or by the activity's own methods,
 * then checks started intents, row views, cached TalkEntity rows and the server's answers.
 */
package com.fenrara.talk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.MyPhotosActivity;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.TalkActivity;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.activity.TopicActivity;
import com.fenrara.activity.TopicListActivity;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.image.ImageItem;
import com.fenrara.service.AddTalkHandlerManger;
import com.fenrara.service.AddTalkService;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest extends TalkTest {

	/** J6 in the feed: the heart and the like menu praise their own rows; the cache holds the server's count. */
	@Test
	public void praiseInFeed() throws Exception {
		JsonObject a = user("1"), b = user("2");
		// Both talks are b's, so a may praise both, and the id in each text keeps each row unique.
		String t1 = talk(b, "heart one " + id(a)), t2 = talk(b, "heart two " + id(a));
		// A blank comment from b aimed at a, which the row shows as b's name, 回复, then a's name.
		call("/talk/comment", "{\"user_id\":\"" + id(b) + "\",\"talk_id\":\"" + t1 + "\",\"text\":\" \",\"other_id\":\"" + id(a) + "\"}", token(b));
		loggedIn(a);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		waitFor(() -> row(feed.listview, "heart one " + id(a)) != null);
		assertTrue(has(row(feed.listview, "heart one " + id(a)), b.get("username").getAsString() + "回复" + a.get("username").getAsString()));
		// The heart on row one must change only row one: row two's like count must not become 1.
		click(feed.listview, "heart one " + id(a), R.id.iv_talk_like_icon);
		View one = row(feed.listview, "heart one " + id(a)), two = row(feed.listview, "heart two " + id(a));
		assertEquals("1", ((TextView) one.findViewById(R.id.tv_talk_like_num)).getText().toString());
		assertFalse(((TextView) two.findViewById(R.id.tv_talk_like_num)).getText().toString().equals("1"));
		// The like menu on row two is the second way to praise.
		click(feed.listview, "heart two " + id(a), R.id.ll_talk_like_menu);
		TalkDbHelper<TalkEntity> db = new TalkDbHelper<TalkEntity>(FenraRaApplication.getBaseHelper(), TalkEntity.class);
		for (String t : new String[] {t1, t2}) {
			// For each talk the server must first report is_praised for a. Then the cache must
			// catch up, holding is_praised and a praise_count of 1, matching the server.
			waitFor(() -> call("/talk/detail", "{\"talk_id\":\"" + t + "\"}", token(a)).getAsJsonObject("result").getAsJsonObject("detail")
					.get("is_praised").getAsBoolean());
			waitFor(() -> {
				for (TalkEntity e : db.queryForAll(TalkEntity.class)) if (e.talk_id.equals(t)) return e.is_praised;
				return false;
			});
			for (TalkEntity e : db.queryForAll(TalkEntity.class)) if (e.talk_id.equals(t)) assertEquals(1, e.praise_count);
		}
	}

	/** Comments in the feed: a dismissed reply leaves the next plain comment alone; a refused one leaves the talk, told. */
	@Test
	public void commentInFeed() throws Exception {
		JsonObject a = user("1"), b = user("2");
		String t = talk(b, "comment here " + id(a));
		call("/talk/comment", "{\"user_id\":\"" + id(b) + "\",\"talk_id\":\"" + t + "\",\"text\":\"hi\"}", token(b));
		loggedIn(a);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		waitFor(() -> row(feed.listview, "comment here " + id(a)) != null);
		// Finds the talk's adapter index, which showReplyCommentInputView and showCommentInputView
		// take.
		int i = 0;
		while (!feed.adapter.mList.get(i).talk_id.equals(t)) i++;
		TalkEntity e = feed.adapter.mList.get(i);
		// Opens a reply to comment 0, dismisses it, then opens a plain comment. The sent comment's
		// other_id of "0" shows the reply target was cleared.
		feed.showReplyCommentInputView(i, 0);
		feed.hideCommentInputView();
		feed.showCommentInputView(i);
		((android.widget.EditText) feed.findViewById(R.id.et_input)).setText("plain");
		feed.findViewById(R.id.btn_send).performClick();
		waitFor(() -> DetailTest.comments(t).size() == 2);
		assertEquals("0", DetailTest.comments(t).get(0).getAsJsonObject().get("other_id").getAsString());

		// With the talk deleted, the comment is still added to the entity at once and then removed
		// after a toast. comment_count stays at 2 and the input keeps the text.
		call("/talk/delete", "{\"user_id\":\"" + id(b) + "\",\"talk_id\":\"" + t + "\"}", token(b));
		feed.showCommentInputView(i);
		((android.widget.EditText) feed.findViewById(R.id.et_input)).setText("lost");
		feed.findViewById(R.id.btn_send).performClick();
		assertEquals("lost", e.comments.get(0).text);
		waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null && !e.comments.get(0).text.equals("lost"));
		assertEquals(2, e.comment_count);
		assertEquals("lost", ((android.widget.EditText) feed.findViewById(R.id.et_input)).getText().toString());
	}

	/** J11: the share sheet's six targets; SMS carries the text and the talk's page. */
	@Test
	public void share() throws Exception {
		JsonObject a = user("1");
		String t = talk(a, "share me " + id(a));
		loggedIn(a);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		waitFor(() -> row(feed.listview, "share me " + id(a)) != null);
		int[] targets = {R.id.ll_wechat_friend, R.id.ll_wechat_circle, R.id.ll_sina_weibo, R.id.ll_qzone, R.id.ll_qq, R.id.ll_message};
		for (int target : targets) {
			// The share menu is tapped again from the row before each of the six targets.
			click(feed.listview, "share me " + id(a), R.id.ll_talk_share_menu);
			dialogClick(target);
		}
		waitFor(() -> true);
		// Only the SMS target is checked by its intent: ACTION_SENDTO, with sms_body starting with
		// the talk text and ending with the talk_id query.
		Intent sms = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("share me " + id(a)));
		assertTrue(sms.getStringExtra("sms_body").endsWith("talk_id=" + t));
	}

	/** J4 by AddTalkService, J14, J13: four pictures uploaded as image[]; slot four opens the third; swiping; opened again, the cached pictures show; the author's profile; the album's slots four and five open the third and fourth. */
	@Test
	public void servicePostAndBigPictures() throws Exception {
		JsonObject a = user("1"), b = user("2");
		loggedIn(b);
		ArrayList<String> paths = new ArrayList<>();
		for (ImageItem i : FeedTest.pictures(4)) paths.add(i.imagePath);
		int[] what = {0};
		// A handler on the main looper records the what of the last message the service posts
		// through AddTalkHandlerManger.
		AddTalkHandlerManger.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				what[0] = m.what;
			}
		});
		Intent post = new Intent("com.fenrara.intent.ADD_TALK_UPLOAD_IMAGE").putStringArrayListExtra("add_talk_image_list", paths)
				.putExtra("add_talk_content", "four " + id(a)).putExtra("add_talk_location", "杭州");
		// A copy of b with an unknown user_id and token, so the first post is refused and the
		// handler sees 1101.
		JsonObject gone = b.deepCopy();
		gone.addProperty("user_id", "x" + id(b));
		gone.addProperty("usertoken", "none");
		loggedIn(gone);
		Robolectric.setupService(AddTalkService.class).handleIntent(post);
		waitFor(() -> what[0] == 1101);
		loggedIn(b);
		// Logged in as b again, the same intent with four pictures succeeds and the handler sees
		// 1100.
		Robolectric.setupService(AddTalkService.class).handleIntent(post);
		waitFor(() -> what[0] == 1100);
		AddTalkHandlerManger.getInstance().setHandler(null);

		loggedIn(a);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		waitFor(() -> row(feed.listview, "four " + id(a)) != null);
		// For a four-picture talk slot four maps to index 2, so the viewer opens on the third
		// picture (3/4).
		click(feed.listview, "four " + id(a), R.id.iv_talk_image_four);
		Intent big = shadowOf(feed).getNextStartedActivity();
		assertEquals(2, big.getIntExtra("current_position", -1));
		TalkBigPicActivity pics = Robolectric.buildActivity(TalkBigPicActivity.class, big).setup().get();
		assertEquals("3/4", ((TextView) pics.findViewById(R.id.view_pager_index)).getText().toString());
		((ViewPager) pics.findViewById(R.id.view_pager)).setCurrentItem(3);
		assertEquals("4/4", ((TextView) pics.findViewById(R.id.view_pager_index)).getText().toString());
		waitFor(() -> shown(pics));
		// A second viewer built from the same intent must also show every picture, this time with
		// them already cached.
		TalkBigPicActivity again = Robolectric.buildActivity(TalkBigPicActivity.class, big).setup().get();
		waitFor(() -> shown(again));

		click(feed.listview, "four " + id(a), R.id.iv_avatar);
		assertEquals(OtherProfileActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

		// b's album shows the same talk; there, slots four and five give indexes 2 and 3.
		MyPhotosActivity album = Robolectric.buildActivity(MyPhotosActivity.class, new Intent().putExtra("user_id", id(b))).setup().get();
		waitFor(() -> row(list(album), "four " + id(a)) != null);
		click(list(album), "four " + id(a), R.id.iv_talk_image_four);
		assertEquals(2, shadowOf(album).getNextStartedActivity().getIntExtra("current_position", -1));
		click(list(album), "four " + id(a), R.id.iv_talk_image_five);
		assertEquals(3, shadowOf(album).getNextStartedActivity().getIntExtra("current_position", -1));
	}

	/** Every page of the viewer shows its picture, its spinner hidden. */
	static boolean shown(TalkBigPicActivity pics) {
		ViewPager pager = (ViewPager) pics.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page passes only when its image has a drawable and its progress bar is GONE.
			if (((ImageView) page.findViewById(R.id.iv_talk_big_pic)).getDrawable() == null
					|| page.findViewById(R.id.progressBar).getVisibility() != View.GONE) return false;
		}
		// An empty pager counts as not shown, so a wait on this cannot pass before any page is
		// laid out.
		return pager.getChildCount() > 0;
	}

	/** J15: another user's album holds only that user's talks. */
	@Test
	public void album() throws Exception {
		JsonObject a = user("1"), b = user("2");
		talk(b, "album of b");
		talk(a, "not in b's album");
		loggedIn(a);
		Intent i = new Intent().putExtra("user_id", id(b)).putExtra("title", "b");
		MyPhotosActivity p = Robolectric.buildActivity(MyPhotosActivity.class, i).setup().get();
		ListView list = list(p);
		waitFor(() -> row(list, "album of b") != null);
		// Header and footer views are subtracted, so the count covers talk rows only: b's one
		// talk, and not a's.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** J16: the topics, each opening its page. */
	@Test
	public void topics() throws Exception {
		loggedIn(user("1"));
		TopicListActivity l = Robolectric.buildActivity(TopicListActivity.class).setup().get();
		ListView list = list(l);
		waitFor(() -> row(list, "求婚故事") != null);
		com.fenrara.social.SocialBase.net(false); // an offline pull-down ends at once
		// The pull-down is made while offline, and the network is turned back on before the list
		// is used again.
		com.fenrara.social.MarriageTest.pullDown(l.findViewById(R.id.pull_refresh_list));
		assertFalse(((com.fenrara.pull.lib.PullToRefreshListView) l.findViewById(R.id.pull_refresh_list)).isRefreshing());
		com.fenrara.social.SocialBase.net(true);
		// Item 2 opens 求婚故事, passing its title and a URL that ends in ?aid=3.
		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("求婚故事", next.getStringExtra("extra_title"));
		assertTrue(next.getStringExtra("extra_url").endsWith("?aid=3"));
		TopicActivity page = Robolectric.buildActivity(TopicActivity.class, next).setup().get();
		assertEquals("求婚故事", page.getSupportActionBar().getTitle().toString());
		// one finished load reads the page's share data; other sites open in the browser, never here
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
		// Simulates the page finishing to load, after which the client loads a javascript: URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, next.getStringExtra("extra_url"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// The topic's own URL stays in the WebView, while another site is handed to an ACTION_VIEW
		// intent.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.getStringExtra("extra_url")));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		// A TopicActivity given an outside URL directly does not load it.
		TopicActivity other = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("extra_url", "http://other.example/")).setup().get();
		assertNotEquals("http://other.example/", shadowOf((android.webkit.WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
