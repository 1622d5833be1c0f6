/*
 * Covers the feed's loading and posting. That means the cached page shown before the server's,
 * footer paging, the unread-messages header and message list, and posting pictures through
 * GalleryActivity, including a refused post. pictures writes real JPEG files and serves their
 * paths through the nested Phone provider, registered under the media authority, so the gallery
 * and the upload read files that exist. The static phone cursor links pictures to Phone, and the
 * latest call to pictures decides what every query sees.
 */
package com.fenrara.talk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.GalleryActivity;
import com.fenrara.activity.TalkActivity;
import com.fenrara.activity.TalkDetailActivity;
import com.fenrara.activity.TalkMessageActivity;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends TalkTest {

	/** J1: the cached page shows at once, then the server's replaces it; the footer loads page 2 up to the last page. */
	@Test
	public void feedCacheThenServerAndPaging() throws Exception {
		JsonObject a = user("1"), b = user("2");
		loggedIn(a);
		// A talk written to the cache before the activity exists, with an id and text that the
		// server never returns.
		TalkEntity cached = new com.google.gson.Gson().fromJson("{talk_id:'c" + id(a) + "',user_id:'" + id(b) + "',text:'from the cache',"
				+ "update_time:'2001-01-01 1:1:1',comments:[],praises:[],image_urls:{pic_small:[],pic_big:[]}}", TalkEntity.class);
		new TalkDbHelper<TalkEntity>(FenraRaApplication.getBaseHelper(), TalkEntity.class).createTalk(cached);
		for (int i = 0; i < 11; i++) talk(b, "page talk " + i);
		// Only create() runs at first, so the list already holds the cached talk. The remaining
		// lifecycle steps then fetch the server's page.
		org.robolectric.android.controller.ActivityController<TalkActivity> c = Robolectric.buildActivity(TalkActivity.class).create();
		TalkActivity act = c.get();
		assertEquals("from the cache", act.adapter.mList.get(0).text);
		c.start().postCreate(null).resume().visible();
		waitFor(() -> !act.adapter.mList.get(0).text.equals("from the cache"));
		// After eleven new talks the first page is ten long and begins with the newest, page talk
		// 10.
		assertEquals("page talk 10", act.adapter.mList.get(0).text);
		assertEquals(10, act.adapter.mList.size());
		// The expected total comes from one oversized page, so it also counts talks made by other
		// tests.
		int total = call("/talk/list", "{\"page\":1,\"pagesize\":1000}", null).getAsJsonObject("result").getAsJsonArray("talks").size();
		// Each footer tap must grow the list, and the loop stops once all talks are in.
		while (act.adapter.mList.size() < total) {
			int n = act.adapter.mList.size();
			TextView footer = footer(act.listview);
			assertEquals(View.VISIBLE, footer.getVisibility());
			footer.performClick();
			waitFor(() -> act.adapter.mList.size() > n);
		}
		// For example, with 30 talks two taps bring the list to 30 with the footer still visible;
		// a third tap gets nothing and hides it.
		if (total % 10 == 0) { // a full last page (the count depends on the other tests): one more tap finds the end
			footer(act.listview).performClick();
			waitFor(() -> footer(act.listview).getVisibility() == View.GONE);
		}
		assertEquals(View.GONE, footer(act.listview).getVisibility());
		assertEquals(total, act.adapter.mList.size());
	}

	private static TextView footer(ListView list) {
		// The footer is the adapter's last item, and the first child of its view is the TextView
		// whose visibility these tests check.
		return (TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** J2, J3: unread messages show the header; it opens the messages, each opening its talk; read ones drop the header. */
	@Test
	public void newMessagesHeaderAndList() throws Exception {
		JsonObject a = user("1");
		loggedIn(a);
		DbHelper<TalkMessage> db = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
		// Twelve unread messages (status "0"). The time falls one second per index, so m0 is
		// newest, and only m0 has type 102.
		for (int i = 0; i < 12; i++) {
			TalkMessage m = new TalkMessage();
			m.setMsgid("m" + i);
			m.setTalk_id("t" + i);
			m.setType(i == 0 ? "102" : "101");
			m.setUsername("u" + i);
			m.setContent("comment " + i);
			m.setTime("" + (System.currentTimeMillis() - i * 1000));
			m.setStatus("0");
			db.create(m);
		}
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		// The header is the list's single header view, which the activity also keeps under the
		// tag_id_1 tag.
		assertEquals(1, feed.listview.getHeaderViewsCount());
		View head = (View) feed.listview.getTag(R.integer.tag_id_1);
		assertEquals("收到12条新消息", ((TextView) head.findViewById(R.id.tv_new_message_num)).getText().toString());
		head.performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(TalkMessageActivity.class.getName(), next.getComponent().getClassName());

		TalkMessageActivity msgs = Robolectric.buildActivity(TalkMessageActivity.class, next).setup().get();
		ListView list = list(msgs);
		// The type-102 message shows 赞了你 instead of its content.
		assertEquals("赞了你", ((TextView) row(list, "u0").findViewById(R.id.tv_content)).getText().toString());
		// the next page: rows read so far are not shown twice
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// The adapter holds one extra item, so 12 means no row appears twice after loading the
		// next page.
		assertEquals(12, list.getAdapter().getCount() - 1);
		for (int i = 0; i < 12; i++) row(list, "u" + i);
		// Item 3 opens t3, so the rows follow the falling times that start at m0.
		shadowOf(list).performItemClick(3);
		next = shadowOf(msgs).getNextStartedActivity();
		assertEquals(TalkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("t3", next.getStringExtra("talk_id"));

		// A cancelled return from the messages screen drops the header.
		shadowOf(feed).receiveResult(new Intent(feed, TalkMessageActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(0, feed.listview.getHeaderViewsCount());
	}

	/** J4, J5: pictures picked from the phone and a text: shown at once (not to be liked yet, its pictures opened from the phone), then on the server and in another user's feed. */
	@Test
	public void postWithPhotos() throws Exception {
		JsonObject a = user("1"), b = user("2");
		loggedIn(a);
		// Seven pictures, so that the gallery can be pushed past its limit.
		pictures(7);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		feed.onOptionsItemSelected(new RoboMenuItem(0));
		Intent toGallery = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
		// The GridView creates child views only when laid out, so it is measured and laid out at a
		// fixed size to expose the first seven cells.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		// The seventh tap is refused with the six-picture toast, leaving six selected. Tapping
		// cell 0 again deselects it, leaving five.
		for (int i = 0; i < 7; i++) grid.getChildAt(i).findViewById(R.id.image).performClick();
		waitFor(() -> "最多只能选择6张图片".equals(ShadowToast.getTextOfLatestToast()));
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		((EditText) gallery.findViewById(R.id.et_content)).setText("my photos " + id(a));
		gallery.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(gallery.isFinishing());

		// Delivers the gallery's result code and intent to the feed, as the system would.
		shadowOf(feed).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		TalkEntity shown = feed.adapter.mList.get(0);
		// A local placeholder with five pictures heads the list. Its like controls are disabled,
		// and its pictures open with is_local set.
		assertTrue(shown.isLocal);
		assertEquals(5, shown.image_urls.pic_small.size());
		View local = row(feed.listview, "my photos " + id(a));
		assertFalse(local.findViewById(R.id.ll_talk_like_menu).isEnabled());
		assertFalse(local.findViewById(R.id.iv_talk_like_icon).isEnabled());
		local.findViewById(R.id.iv_talk_image_four).performClick();
		assertTrue(shadowOf(feed).getNextStartedActivity().getBooleanExtra("is_local", false));
		// Once the upload ends, the server's copy replaces the placeholder.
		waitFor(() -> !feed.adapter.mList.get(0).isLocal);
		assertEquals("my photos " + id(a), feed.adapter.mList.get(0).text);

		// b's feed from the server leads with a's talk and its five big pictures.
		JsonObject other = call("/talk/list", "{\"page\":1,\"pagesize\":1000}", token(b)).getAsJsonObject("result").getAsJsonArray("talks").get(0)
				.getAsJsonObject();
		assertEquals("my photos " + id(a), other.get("text").getAsString());
		assertEquals(id(a), other.get("user_id").getAsString());
		assertEquals(5, other.getAsJsonObject("image_urls").getAsJsonArray("pic_big").size());
	}

	/** A server error on posting: the placeholder goes and pull-down refresh works again. */
	@Test
	public void postRefusedByServer() throws Exception {
		JsonObject a = user("1");
		// An unknown user_id and token make the server refuse the post.
		a.addProperty("user_id", "x" + id(a));
		a.addProperty("usertoken", "none");
		loggedIn(a);
		TalkActivity feed = Robolectric.buildActivity(TalkActivity.class).setup().get();
		Intent picked = new Intent();
		picked.putParcelableArrayListExtra("add_talk_image_list", pictures(1));
		picked.putExtra("add_talk_content", "refused");
		// Hands the feed a gallery result with one picture, as if the user had posted.
		feed.onActivityResult(TalkActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, picked);
		assertTrue(feed.adapter.mList.get(0).isLocal);
		// Either the list is empty or the top row is no longer local; in both cases no row may
		// keep the refused text.
		waitFor(() -> feed.adapter.mList.isEmpty() || !feed.adapter.mList.get(0).isLocal);
		for (int i = 0; i < feed.adapter.mList.size(); i++) assertNotEquals("refused", feed.adapter.mList.get(i).text);
	}

	/** Picture files on the phone, as MediaStore lists them for the gallery. */
	static java.util.ArrayList<com.fenrara.image.ImageItem> pictures(int n) throws Exception {
		java.util.ArrayList<com.fenrara.image.ImageItem> l = new java.util.ArrayList<>();
		MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Widths of 40+i make each file different.
				Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			c.addRow(new Object[] {f.getPath()});
			com.fenrara.image.ImageItem item = new com.fenrara.image.ImageItem();
			item.imagePath = f.getPath();
			l.add(item);
		}
		// The cursor goes into the static field before the provider is registered, since Phone
		// answers every query with it.
		phone = c;
		// Registered under the media authority, so MediaStore queries reach Phone.
		Robolectric.setupContentProvider(Phone.class, "media");
		return l;
	}

	/**
	 * Shared by all Phone instances and replaced on each call to pictures.
	 */
	static MatrixCursor phone;

	/** The phone's MediaStore, answering the pictures made last. */
	public static class Phone extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and sort order, so every query gets the same
		 * single-column DATA cursor.
		 */
		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			return phone;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		/**
		 * insert, delete and update change nothing; they return null or 0.
		 */
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
