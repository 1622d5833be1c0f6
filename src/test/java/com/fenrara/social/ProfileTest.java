/*
 * Robolectric tests of OtherProfileActivity. A test first sets server state through call and act,
 * then opens the screen for a user with a given From value. It checks the shown fields, the start
 * button's label for each From, the avatar, the strip of talk pictures, and the album and share
 * actions. It also checks follow, unfollow and invite, including their refusal for a user created
 * with the same argument as the viewer, and giving up one of three friends in progress in order to
 * invite a fourth.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.fenrara.R;
import com.fenrara.activity.MyPhotosActivity;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.entity.From;
import com.fenrara.logic.TalkLogic;
import com.fenrara.volley.RequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends SocialBase {

	/** J5: the fields, the main button per place, the big avatar, the strip of b's talk pictures (before the profile's reply a tap opens nothing); J8: share the profile to WeChat Moments. */
	@Test
	public void view() throws Exception {
		JsonObject a = user("1"), b = user("0");
		// b's height and statement are set directly on the server with b's token, so the screen
		// must later show "165cm" and the statement.
		call("/user/profile_update", "{\"user_id\":\"" + id(b) + "\",\"height\":\"165\",\"statement\":\"真诚\"}", b.get("usertoken").getAsString());
		loggedIn(b);
		String file = jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/strip.jpg");
		// b uploads a talk with one picture, taken from a JPEG file written to the cache dir; the
		// request is queued with this test as its tag.
		RequestManager.getInstance().addRequest(TalkLogic.addTalk(RuntimeEnvironment.getApplication(), "", new ArrayList<>(Collections.singletonList(file)), "", null, null), this);
		JsonArray[] talks = new JsonArray[1];
		// talks[0] is a one-element array because a lambda can only capture effectively final
		// locals; it keeps the last server answer with a non-empty image list.
		waitFor(() -> (talks[0] = call("/talk/images", "{\"other_id\":\"" + id(b) + "\"}", token(b)).getAsJsonObject("result").getAsJsonArray("talk_images")).size() > 0);
		loggedIn(a);
		OtherProfileActivity p = profile(b, From.FenraRa);
		waitFor(() -> "165cm".equals(text(p, R.id.tv_height)));
		assertEquals("真诚", text(p, R.id.tv_statement));
		// With From.FenraRa the start button must show this label; the loop at the end checks the
		// other four places.
		assertEquals("求沟通", text(p, R.id.tv_start));
		p.findViewById(R.id.iv_avatar).performClick();
		assertEquals(TalkBigPicActivity.class, next(p));
		waitFor(() -> p.findViewById(R.id.ll_new_talk_list).getVisibility() == View.VISIBLE);
		// The strip's items sit under the first child of horizonListView; one talk picture gives
		// exactly one item.
		ViewGroup strip = (ViewGroup) ((ViewGroup) p.findViewById(R.id.horizonListView)).getChildAt(0);
		assertEquals(1, strip.getChildCount());
		ImageView pic = (ImageView) strip.getChildAt(0).findViewById(R.id.iv_new_talk);
		String small = talks[0].get(0).getAsJsonObject().getAsJsonObject("image_urls").getAsJsonArray("pic_small").get(0).getAsString();
		// Compares the bitmap with == against the RequestManager cache entry for the first small
		// URL, so the image must be that very cached object.
		waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap() == RequestManager.getInstance().get(small));
		p.findViewById(R.id.ll_new_talk_list).performClick();
		Intent album = shadowOf(p).getNextStartedActivity();
		assertEquals(MyPhotosActivity.class, classOf(album));
		assertEquals(id(b), album.getStringExtra("user_id"));
		IWXAPI.last = null;
		// The share menu item opens a dialog, and its Moments row must send a timeline-scene
		// message titled with b's username.
		p.onOptionsItemSelected(new RoboMenuItem(OtherProfileActivity.SHARE));
		dialog("取消").findViewById(R.id.ll_wechat_circle).performClick();
		waitFor(() -> IWXAPI.last != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.last.scene);
		assertEquals(b.get("username").getAsString(), IWXAPI.last.message.title);
		// A second screen is only created, then every queued /user/profile request is cancelled
		// before start, so the profile reply never arrives. Without that reply, tapping the strip
		// and sharing must start no activity.
		ActivityController<OtherProfileActivity> c = Robolectric.buildActivity(OtherProfileActivity.class, p.getIntent()).create();
		Field queue = RequestManager.class.getDeclaredField("queue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(RequestManager.getInstance())).cancelAll(r -> r.getUrl().endsWith("/user/profile"));
		OtherProfileActivity early = c.start().resume().visible().get();
		waitFor(() -> early.findViewById(R.id.ll_new_talk_list).getVisibility() == View.VISIBLE);
		early.findViewById(R.id.ll_new_talk_list).performClick();
		early.onOptionsItemSelected(new RoboMenuItem(OtherProfileActivity.SHARE));
		assertNull(next(early));
		// from and label are parallel arrays: opening b's profile with from[i] must show label[i]
		// on the start button.
		From[] from = {From.NewRequest, From.MyRequest, From.Abandoned, From.BeAbandoned};
		String[] label = {"去处理", "待处理", "挽回", "沟通"};
		for (int i = 0; i < from.length; i++) assertEquals(label[i], text(profile(b, from[i]), R.id.tv_start));
	}

	/** J6: follow and unfollow (confirm); J7: invite; a same-sex user is refused both. */
	@Test
	public void followAndInvite() throws Exception {
		JsonObject a = user("0"), b = user("1"), c = user("0");
		loggedIn(a);
		OtherProfileActivity p = profile(b, From.Def);
		p.findViewById(R.id.ll_attention).performClick();
		waitFor(() -> "取消关注".equals(text(p, R.id.tv_attention)));
		assertTrue(follows(a).contains(id(b)));
		p.findViewById(R.id.ll_attention).performClick();
		dialog("确定取消关注吗？").findViewById(R.id.common_dialog_right).performClick();
		waitFor(() -> "关注".equals(text(p, R.id.tv_attention)));
		// After the unfollow, a's follows list must be empty on the server.
		assertEquals("", follows(a));
		p.findViewById(R.id.ll_start).performClick();
		toast("请求成功");
		OtherProfileActivity same = profile(c, From.Def);
		same.findViewById(R.id.ll_start).performClick();
		assertEquals("抱歉，求婚目前只支持异性之间沟通", toast());
		same.findViewById(R.id.ll_attention).performClick();
		assertEquals("抱歉，求婚目前只支持异性之间沟通", toast());
		assertEquals("", follows(a));
		// c's relation list of type 1 and status 0 must not hold a request from a, so the refused
		// invite never reached the server.
		assertFalse(ids(c, "/chat/relation_list", "{\"user_id\":\"" + id(c) + "\",\"type\":1,\"status\":0,\"page\":1}", "relations").contains(id(a)));
	}

	/** J18: with three friends in progress, one is given up to invite a fourth. */
	@Test
	public void replaceToInvite() throws Exception {
		JsonObject a = user("1"), b = user("0");
		JsonObject[] f = full(a);
		home(a);
		// Waits until all three friends in progress are listed, so that inviting b has to offer
		// giving one of them up.
		waitFor(() -> doingRows() == 3);
		OtherProfileActivity p = profile(b, From.FenraRa);
		p.findViewById(R.id.ll_start).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("请求成功");
		// The check expects given(a, f) to return 2 once one of the three friends has been given
		// up for b's invite.
		assertEquals(2, given(a, f));
		assertTrue(ids(b, "/chat/relation_list", "{\"user_id\":\"" + id(b) + "\",\"type\":1,\"status\":0,\"page\":1}", "relations").contains(id(a) + ">" + id(b)));
	}
}
