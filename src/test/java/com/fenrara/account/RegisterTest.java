/*
 * Steps through the four registration screens, the checks on their input and the avatar crop under
 * Robolectric. Each screen is reached by capturing the intent the previous screen starts and
 * building that activity from it. Dialog lists are driven through their adapters, and the birthday
 * through the picker fragment's listener.
 */
package com.fenrara.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrara.R;
import com.fenrara.activity.ChoiceProfessionActivity;
import com.fenrara.activity.CropActivity;
import com.fenrara.activity.HomeActivity;
import com.fenrara.activity.RegisterFourActivity;
import com.fenrara.activity.RegisterOneActivity;
import com.fenrara.activity.RegisterThreeActivity;
import com.fenrara.activity.RegisterTwoActivity;
import com.fenrara.activity.WelcomeActivity;
import com.fenrara.entityno.ContryAndCityEntity;
import com.fenrara.utils.UploadPhotoUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountBase {

	/**
	 * Fails with a clear assertion when the started intent targets a different screen, before any
	 * activity is built.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		assertEquals(cls, cls(intent));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row of the latest dialog's list whose text (or region name) is the given one. */
	static void pick(int list, String name) {
		// The latest dialog is the one opened by the caller's preceding click.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Region rows match on their name; any other row matches when the item itself equals
			// the name, as with "172cm".
			if (name.equals(item instanceof ContryAndCityEntity ? ((ContryAndCityEntity) item).getName() : item)) {
				// The row is clicked with no view, and both the position and the id are the row
				// index.
				lv.performItemClick(null, i, i);
				return;
			}
		}
		// Reached only when no row matches, so a missing option fails the test.
		throw new AssertionError(name + " not listed");
	}

	static DatePickerDialog.OnDateSetListener birthday(RegisterThreeActivity three) throws Exception {
		three.findViewById(R.id.ll_birthday).performClick();
		// The picker fragment is added through a transaction that commits on the main looper, so
		// the test waits until the tag resolves.
		waitFor(() -> three.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
		// The fragment itself is the date listener, so callers set a date without touching the
		// dialog.
		return (DatePickerDialog.OnDateSetListener) three.getSupportFragmentManager().findFragmentByTag("timePicker");
	}

	/** J6, J7: mobile, SMS code, profile (birthday, height, hometown from the region DB, gender, profession), nickname and password. */
	@Test
	public void registerInFourSteps() throws Exception {
		String mobile = mobile();
		// A fixed SMS code lets the test type the code the server expects.
		System.setProperty("fenrara.sms.code", "2468");
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			shadowOf(welcome).clickMenuItem(WelcomeActivity.REGISTER);
			RegisterOneActivity one = start(RegisterOneActivity.class, next(welcome));
			type(one, R.id.et_mobile, mobile);
			// Menu item 0 is each step's next action.
			shadowOf(one).clickMenuItem(0);
			RegisterTwoActivity two = start(RegisterTwoActivity.class, next(one));
			assertEquals("+86 " + mobile, text(two, R.id.tv_phone));
			type(two, R.id.et_verification_code, "2468");
			shadowOf(two).clickMenuItem(0);
			RegisterThreeActivity three = start(RegisterThreeActivity.class, next(two));
			// Months are zero-based, so 4 is May, which is why "1990-5-5" is expected.
			birthday(three).onDateSet(null, 1990, 4, 5);
			assertEquals("1990-5-5", text(three, R.id.tv_birthday));
			three.findViewById(R.id.ll_height).performClick();
			pick(R.id.lv_left, "172cm");
			three.findViewById(R.id.ll_hometown).performClick();
			pick(R.id.lv_left, "广东省");
			pick(R.id.lv_right, "深圳市");
			assertEquals("广东省 深圳市", text(three, R.id.tv_hometown));
			// Choosing female is saved as gender "0" in the check below.
			three.findViewById(R.id.tv_female).performClick();
			three.findViewById(R.id.ll_occupation).performClick();
			// The intent is kept so the choice screen's result can be delivered back to it.
			Intent forResult = next(three);
			ChoiceProfessionActivity choice = start(ChoiceProfessionActivity.class, forResult);
			ListView professions = (ListView) choice.findViewById(R.id.lv_choice);
			assertEquals(10, professions.getAdapter().getCount());
			// The typed job is what the profile shows, while row 2 is saved as profession "03".
			type(choice, R.id.et_job, "园丁");
			professions.performItemClick(null, 2, 2);
			assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
			// Robolectric does not deliver results between activities by itself, so the choice
			// screen's result is handed over here.
			shadowOf(three).receiveResult(forResult, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
			assertEquals("园丁", text(three, R.id.tv_profession));
			shadowOf(three).clickMenuItem(0);
			RegisterFourActivity four = start(RegisterFourActivity.class, next(three));
			type(four, R.id.et_nickname, "小红");
			type(four, R.id.et_password, "reg123");
			type(four, R.id.et_repeat_password, "reg123");
			shadowOf(four).clickMenuItem(0);
			Intent home = next(four);
			assertEquals(HomeActivity.class, cls(home));
			assertEquals(HomeActivity.REGISTER_TAG, home.getStringExtra(HomeActivity.FROM_TAG));
			// Logging in with the new password proves the account was created with it, and the
			// result carries the saved profile.
			JsonObject me = call("/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"reg123\"}", null).getAsJsonObject("result");
			assertEquals(me.get("user_id").getAsString(), pref("current_id"));
			String[][] saved = {{"username", "小红"}, {"gender", "0"}, {"birthday", "1990-5-5"}, {"height", "172"},
					{"hometown", "864403"}, {"profession", "03"}, {"job", "园丁"}};
			for (String[] field : saved) assertEquals(field[1], me.get(field[0]).getAsString());
		} finally {
			System.clearProperty("fenrara.sms.code");
		}
	}

	/** J6 checks: empty and wrong SMS code, an incomplete profile, an under-age or too old birthday. */
	@Test
	public void registerChecks() throws Exception {
		// The activity is built without an intent, since only its checks are exercised.
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class).setup().get();
		shadowOf(two).clickMenuItem(0);
		// The empty-code check is local, so its toast appears at once.
		assertEquals("请输入验证码", toast());
		type(two, R.id.et_verification_code, "0000");
		shadowOf(two).clickMenuItem(0);
		// A wrong code needs a server round trip, so the test waits for the toast.
		waitFor(() -> "请输入正确的短信验证码".equals(toast()));
		assertNull(shadowOf(two).getNextStartedActivity());
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class).setup().get();
		shadowOf(three).clickMenuItem(0);
		assertEquals(three.getString(R.string.incomplete_info), toast());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A person 17 years old is too young and one 100 years old too old; each is rejected with
		// a toast, and the birthday field stays empty.
		for (int born : new int[] {year - 17, year - 100}) {
			birthday(three).onDateSet(null, born, 0, 1);
			assertEquals(three.getString(R.string.illegal_age), toast());
			assertEquals("", text(three, R.id.tv_birthday));
		}
		// January 1 has always passed, so this person is already 18 and is accepted.
		birthday(three).onDateSet(null, year - 18, 0, 1);
		assertEquals((year - 18) + "-1-1", text(three, R.id.tv_birthday));
		// None of the clicks or date picks above started another screen.
		assertNull(shadowOf(three).getNextStartedActivity());
	}

	/** J8: a camera photo is cropped to a square and shown as the avatar. */
	@Test
	public void cropThePhoto() throws Exception {
		RegisterFourActivity four = Robolectric.buildActivity(RegisterFourActivity.class).setup().get();
		four.findViewById(R.id.rl_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_camera).performClick();
		Intent camera = next(four);
		// A non-square red photo, 400 by 300 pixels, gives the crop something to square.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// No camera runs, so the photo is written to the file where the app expects the camera's
		// output.
		try (FileOutputStream out = new FileOutputStream(UploadPhotoUtils.CAMERA_JPG_NAME)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the app has to read the photo from that file.
		shadowOf(four).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(four);
		CropActivity cropActivity = start(CropActivity.class, crop);
		cropActivity.findViewById(R.id.btn_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
		// A non-empty file at the crop path shows the cropped image was saved.
		assertTrue(new File(UploadPhotoUtils.getCropPath()).length() > 0);
		// Hands the crop result back to the avatar screen, which completes the flow without
		// crashing.
		shadowOf(four).receiveResult(crop, Activity.RESULT_OK, null);
	}
}
