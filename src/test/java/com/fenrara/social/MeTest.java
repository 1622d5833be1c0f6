/*
 * Robolectric tests of the My area: editing one's own profile, listing follows, and reporting
 * another user. Each child screen is built by hand from the intent its parent started, and its
 * result is passed back with receiveResult, so the steps must run in the order a user would take
 * them. profile reads the user's own profile back from the test server so that saved values can be
 * checked there as well as on screen. The report test reads the fake server's stored list by
 * reflection to see what was sent.
 */
package com.fenrara.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.activity.ChoiceProfessionActivity;
import com.fenrara.activity.CropActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.MyAttentionActivity;
import com.fenrara.activity.MyProfileActivity;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.activity.ReportActivity;
import com.fenrara.activity.UpdateProfileActivity;
import com.fenrara.fragment.MyFragment;
import com.fenrara.lib.BaseListSample;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.UploadPhotoUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends SocialBase {

	/**
	 * Asks the server for u's profile with u as both the viewer and the viewed user, authorised by
	 * u's token, and returns the result object.
	 */
	static JsonObject profile(JsonObject u) throws Exception {
		return call("/user/profile", "{\"user_id\":\"" + id(u) + "\",\"other_id\":\"" + id(u) + "\"}", u.get("usertoken").getAsString()).getAsJsonObject("result");
	}

	/** J20, J21: nickname and statement (long ones shown cut to 10 and 300), height, birthday, hometown, profession and the cropped avatar edited, saved to the server and the name shown back on the My tab and in the drawer. */
	@Test
	public void editProfile() throws Exception {
		JsonObject a = user("0");
		// The name is eleven characters, one more than the ten expected back in the nickname field
		// below.
		a.addProperty("username", "一二三四五六七八九十甲");
		// new char[301] is 301 NUL characters, and the replace turns each into 好. The expected
		// said.substring(1) is 300 copies of that same character, so the check covers length only,
		// not which end is cut.
		String said = new String(new char[301]).replace("\0", "好");
		a.addProperty("statement", said);
		HomeActivity home = home(a);
		View my = HomeTest.fragment(home, MyFragment.class).getView();
		my.findViewById(R.id.ll_my_profile).performClick();
		Intent toProfile = shadowOf(home).getNextStartedActivity();
		MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class, toProfile).setup().get();
		p.findViewById(R.id.ll_statement).performClick();
		assertEquals(said.substring(1), text(Robolectric.buildActivity(UpdateProfileActivity.class, shadowOf(p).getNextStartedActivity()).setup().get(), R.id.et_statement_content));
		p.findViewById(R.id.ll_nickname).performClick();
		Intent toName = shadowOf(p).getNextStartedActivity();
		UpdateProfileActivity u = Robolectric.buildActivity(UpdateProfileActivity.class, toName).setup().get();
		assertEquals("一二三四五六七八九十", text(u, R.id.et_nickname_content));
		((EditText) u.findViewById(R.id.et_nickname_content)).setText("新名字");
		// Saving goes through the menu item with id SAVE_INFO; the server value is read only after
		// the screen finishes, since the save runs asynchronously.
		u.onOptionsItemSelected(new RoboMenuItem(UpdateProfileActivity.SAVE_INFO));
		waitFor(() -> u.isFinishing());
		assertEquals("新名字", profile(a).get("username").getAsString());
		// Hands u's result back to p, as the framework would on return; p's nickname label is
		// checked only after this.
		shadowOf(p).receiveResult(toName, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		assertEquals("新名字", text(p, R.id.txt_nickname));
		p.findViewById(R.id.ll_height).performClick();
		// Item 10 of the height list is picked. The label's first three characters, read just
		// before leaving, must equal the height the server stores; for a label such as "165cm"
		// that is "165".
		shadowOf((ListView) dialog("身高").findViewById(R.id.lv_left)).performItemClick(10);
		p.findViewById(R.id.ll_birthday).performClick();
		// The date picker is a dialog fragment tagged "timePicker" that shows asynchronously, so
		// the test waits for it before taking its dialog.
		waitFor(() -> p.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
		// DatePicker months start at 0, so month 2 is March, and the label and the server both
		// show 1990-3-5 without zero padding.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("1990-3-5", text(p, R.id.txt_birthday));
		p.findViewById(R.id.ll_hometown).performClick();
		Dialog region = dialog("家乡");
		// Left item 2 and right item 1 pick the province and city; the label shows their names,
		// while the server stores a code for the same choice.
		shadowOf((ListView) region.findViewById(R.id.lv_left)).performItemClick(2);
		shadowOf((ListView) region.findViewById(R.id.lv_right)).performItemClick(1);
		assertEquals("广东省 深圳市", text(p, R.id.txt_hometown));
		p.findViewById(R.id.ll_profession).performClick();
		Intent toJob = shadowOf(p).getNextStartedActivity();
		Activity job = Robolectric.buildActivity(ChoiceProfessionActivity.class, toJob).setup().get();
		shadowOf((ListView) job.findViewById(R.id.lv_choice)).performItemClick(3);
		shadowOf(p).receiveResult(toJob, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
		assertEquals("医生", text(p, R.id.txt_profession));
		p.findViewById(R.id.rl_avatar).performClick();
		// The camera file is written before RESULT_OK is delivered with no data intent, so the
		// screen has to read the picture from that file.
		dialog("拍照").findViewById(R.id.tv_from_camera).performClick();
		Intent camera = shadowOf(p).getNextStartedActivity();
		jpeg(UploadPhotoUtils.CAMERA_JPG_NAME);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toCrop = shadowOf(p).getNextStartedActivity();
		Activity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
		crop.findViewById(R.id.btn_select).performClick();
		// Only the crop's result code is passed back, with a null intent; the cropped avatar then
		// reaches the server by the time the screen is left.
		shadowOf(p).receiveResult(toCrop, shadowOf(crop).getResultCode(), null);
		String height = text(p, R.id.txt_height).substring(0, 3);
		// The back key ends the screen, and the saved fields are checked on the server only
		// afterwards, so they are expected to have been sent by then.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> p.isFinishing());
		JsonObject saved = profile(a);
		assertEquals(height, saved.get("height").getAsString());
		assertEquals("1990-3-5", saved.get("birthday").getAsString());
		// Age is computed from the current year, so the check holds in any year: in 2030 it would
		// be "40".
		assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), saved.get("age").getAsString());
		assertEquals("864403", saved.get("hometown").getAsString());
		assertEquals("04", saved.get("profession").getAsString());
		assertTrue(saved.get("avatar").getAsString().contains("/small/" + id(a) + "-"));
		// The avatar URL the server stores must be the same string that MyProfileActivity returns
		// under USER_AVATAR.
		assertEquals(saved.get("avatar").getAsString(), shadowOf(p).getResultIntent().getStringExtra(MyProfileActivity.USER_AVATAR));
		shadowOf(home).receiveResult(toProfile, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("新名字", text(my, R.id.tv_username));
		// The drawer's name view is kept in a field declared on BaseListSample, so it is read by
		// reflection on that class from the home activity.
		Field drawerName = BaseListSample.class.getDeclaredField("tv_username");
		drawerName.setAccessible(true);
		assertEquals("新名字", ((TextView) drawerName.get(home)).getText().toString());
	}

	/** J19: my follows from the My tab; a row opens the profile. */
	@Test
	public void follows() throws Exception {
		JsonObject a = user("1"), b = user("0");
		// a follows b on the server before home opens, so the follows list has a row to show.
		act("/user/follow", a, b);
		HomeActivity home = home(a);
		HomeTest.fragment(home, MyFragment.class).getView().findViewById(R.id.ll_my_attention).performClick();
		Activity m = Robolectric.buildActivity(MyAttentionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView lv = ((PullToRefreshListView) m.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class, classOf(i));
	}

	/** J22: no reason (also one tapped on and its box tapped off) is refused; a chosen one is stored by the server. */
	@Test
	@SuppressWarnings("unchecked")
	public void report() throws Exception {
		JsonObject a = user("1"), b = user("0");
		loggedIn(a);
		// The reported user's id is passed under the extra key "user_Id".
		AppCompatActivity r = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("user_Id", id(b))).setup().get();
		// Menu item 1 submits the report; with no reason chosen it must show the choose-a-reason
		// toast.
		r.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("请选择投诉原因", toast());
		ListView lv = (ListView) r.findViewById(R.id.lv_container);
		shadowOf(lv).performItemClick(1);
		waitFor(() -> true);
		// The picked reason's box is tapped off again, and the toast is reset so the next read
		// sees only the toast from the second submit.
		lv.getChildAt(1).findViewById(R.id.cb_item).performClick();
		ShadowToast.reset();
		r.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("请选择投诉原因", toast());
		shadowOf(lv).performItemClick(1);
		r.onOptionsItemSelected(new RoboMenuItem(1));
		toast("举报成功");
		assertTrue(r.isFinishing());
		// The fake server's private stored list is read by reflection; its last entry must name b
		// as reportee and carry type "2".
		Field f = server.getClass().getDeclaredField("stored");
		f.setAccessible(true);
		String last = ((List<Object>) f.get(server)).get(((List<Object>) f.get(server)).size() - 1).toString();
		assertTrue(last, last.contains("\"reportee\":\"" + id(b) + "\"") && last.contains("\"type\":\"2\""));
	}
}
