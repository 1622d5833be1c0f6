/*
 * Collects the third registration step's profile fields (birthday, height, hometown, profession
 * and gender) through pickers, dialogs and a chooser activity, then saves them to preferences and
 * opens step four. Each picker writes its choice straight into a TextView. The coded values
 * (hometown code, profession code, job, gender and age) go into fields alongside. The "next" menu
 * item calls nextStep, which goes ahead only once every displayed field and the gender are filled.
 * The nested DatePickerFragment casts its host to this activity to set age and birthday, so it
 * must be shown from here.
 */
package com.fenrara.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.entityno.ContryAndCityEntity;
import com.fenrara.entityno.ProfessionEntity;
import com.fenrara.listener.RegionListClick;
import com.fenrara.listener.SingleListClick;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.T;

import java.util.Calendar;

public class RegisterThreeActivity extends BaseActivity implements View.OnClickListener {

	public static final int REGISTER = 0;
	/**
	 * Request code passed to the chooser activity and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_OCCUPATION = 2;
	private TextView tv_birthday;
	private TextView tv_height;
	private TextView tv_hometown;
	private TextView tv_profession;
	private TextView tv_male;
	private TextView tv_female;
	/**
	 * Gender codes as saved under "gender".
	 */
	public static final String MALE = "1";
	public static final String FEMALE = "0";

	/**
	 * Null until one of the gender views is tapped, which keeps incompleteInfo true until a choice
	 * is made.
	 */
	private String gender;
	/**
	 * Region code of the chosen city; starts as "0" and is replaced by the second entry's code
	 * when a region is picked.
	 */
	private String hometownID = "0";
	private String professionID;
	private String job;
	/**
	 * Set by DatePickerFragment together with the birthday text, e.g. an accepted age of 30 is
	 * stored as "30岁".
	 */
	private String age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle("注册(3/4)");
		setContentView(R.layout.activity_register_three);

		findViewById(R.id.ll_birthday).setOnClickListener(this);
		findViewById(R.id.ll_height).setOnClickListener(this);
		findViewById(R.id.ll_hometown).setOnClickListener(this);
		findViewById(R.id.ll_occupation).setOnClickListener(this);

		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		tv_male.setOnClickListener(this);
		tv_female.setOnClickListener(this);

	}

	/**
	 * True when any displayed field is blank or no gender has been tapped; age and the codes are
	 * not checked because they are set in the same callbacks that fill the displayed fields.
	 */
	private boolean incompleteInfo() {
		return isEmpty(tv_birthday) || isEmpty(tv_height)
				|| isEmpty(tv_hometown) || isEmpty(gender)
				|| isEmpty(tv_profession);
	}

	private boolean isEmpty(TextView tv) {
		return TextUtils.isEmpty(tv.getText().toString());
	}

	private boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_birthday:
			DialogFragment newFragment = new DatePickerFragment();
			 // Seeds the picker from the current birthday text, or from 1990-01-01 when none is
			 // set yet.
			 String birthday = tv_birthday.getText().toString();
			 if (TextUtils.isEmpty(birthday)) {
			 birthday = "1990-01-01";
			 }
			 // Only text of 8 to 10 characters is split, which covers the "year-month-day" form
			 // written by onDateSet, from "1995-3-7" (8) up to "1995-12-25" (10); the month is
			 // stored zero-based, so "12" becomes 11 as DatePickerDialog expects.
			 if (!TextUtils.isEmpty(birthday) && birthday.length() >= 8 &&
			 birthday.length() <= 10) {
			 String[] split = birthday.split("-");
			 Bundle bundle = new Bundle();
			 bundle.putInt("year", Integer.parseInt(split[0]));
			 bundle.putInt("month", Integer.parseInt(split[1]) -1);
			 bundle.putInt("day", Integer.parseInt(split[2]));
			 newFragment.setArguments(bundle);
			 }
			 newFragment.show(getSupportFragmentManager(), "timePicker");
			break;
		case R.id.ll_height:
			// Height comes from the R.array.array_height list, with the current text passed so the
			// dialog can preselect it.
			DialogUtils.showSingleListDialog(RegisterThreeActivity.this,
					new SingleListClick() {
						@Override
						public void onClick(String result, int pos) {
							tv_height.setText(result);
						}
					}, R.array.array_height, "身高", tv_height.getText().toString());
			break;
		case R.id.ll_hometown:
			// The hometown text has the form "country city" and is passed split on the space for
			// preselection; the callback reads two entries and keeps only the second one's code.
			DialogUtils.showRegionList(RegisterThreeActivity.this, "家乡",
					new RegionListClick() {
						@Override
						public void onClick(ContryAndCityEntity[] result) {
							tv_hometown.setText(result[0].getName() + " "
									+ result[1].getName());
							hometownID = result[1].getCode();
						}
					},tv_hometown.getText().toString().split( " "));
			break;
		// The two gender views act as a pair: selecting one swaps both backgrounds and text
		// colours so exactly one shows as selected.
		case R.id.tv_male:
			gender = MALE;
			tv_male.setBackgroundResource(R.drawable.cb_gender_selected);
			tv_female.setBackgroundResource(R.drawable.cb_gender_unselected);
			tv_male.setTextColor(Color.parseColor("#ffffff"));			
			tv_female.setTextColor(Color.parseColor("#999999"));

			break;
		case R.id.tv_female:
			gender = FEMALE;
			tv_female.setBackgroundResource(R.drawable.cb_gender_selected);			
			tv_male.setBackgroundResource(R.drawable.cb_gender_unselected);
			tv_female.setTextColor(Color.parseColor("#ffffff"));			
			tv_male.setTextColor(Color.parseColor("#999999"));
			break;
		case R.id.ll_occupation:
			DialogUtils.showChoiceActivity(this, REQUEST_CODE_OCCUPATION);
			break;

		default:
			break;
		}
	}

	/**
	 * Called from the menu item; stops with a toast when incompleteInfo reports a gap, otherwise
	 * saves everything before starting RegisterFourActivity.
	 */
	private void nextStep() {
		if (incompleteInfo()) {
			T.s(getResources()
					.getString(R.string.incomplete_info));
			return;
		} else {
			saveParameter();
			Intent intent = new Intent(this, RegisterFourActivity.class);
			
			startActivity(intent);
		}
	}

	/**
	 * Writes each collected value under a fixed key; hometown and profession are saved as codes
	 * rather than the displayed text, and gender as MALE or FEMALE.
	 */
	private void saveParameter() {
		FenraRaApplication.getPreferencesUtils().save("age", age);
		FenraRaApplication.getPreferencesUtils().save("birthday",
				tv_birthday.getText().toString());
		FenraRaApplication.getPreferencesUtils().save("height",
				tv_height.getText().toString());
		FenraRaApplication.getPreferencesUtils().save("hometown", hometownID);
		FenraRaApplication.getPreferencesUtils()
				.save("profession", professionID);
		FenraRaApplication.getPreferencesUtils().save("job", job);
		FenraRaApplication.getPreferencesUtils().save("gender", gender);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_OCCUPATION:
			if (resultCode == RESULT_OK) {
				// Only a result carrying "extra_data" is used; the displayed text prefers the
				// custom "extra_job" string and falls back to the profession description, while
				// professionID always comes from the profession entity.
				if (data != null && data.hasExtra("extra_data")) {
					ProfessionEntity profession = data
							.getParcelableExtra("extra_data");
					job = data.getStringExtra("extra_job");
					if(!TextUtils.isEmpty(job)) {
						tv_profession.setText(job);
					}else {
						tv_profession.setText(profession.getDescription());
					}
					professionID = profession.getCode();
				}
			}
			break;

		default:
			break;
		}
	}

	private final static int MENU_SEND = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group, id and order all use MENU_SEND (0), which onOptionsItemSelected matches to run
		// nextStep.
		MenuItem item = menu.add(MENU_SEND, MENU_SEND, MENU_SEND, null);
		item.setTitle("下一步");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case MENU_SEND:
			nextStep();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Date dialog whose arguments, when present, hold year, zero-based month and day; without
	 * arguments it opens on today's date.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int year;
			int month;
			int day;
			Bundle arguments = getArguments();
			if (arguments != null && !arguments.isEmpty()) {
				year = arguments.getInt("year");
				month = arguments.getInt("month");
				day = arguments.getInt("day");
			} else {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			new DatePickerDialog(getActivity(), this, year, month, day);
			DatePickerDialog oDialog = new DatePickerDialog(getActivity(),
					this, year, month, day);
			return oDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Age is only the difference of calendar years, ignoring month and day: a year picked
			// 17 years back gives 17 and is rejected, 18 is accepted, and 100 or more is rejected.
			// On rejection the previous birthday and age stay unchanged.
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int inputAge = currentYear - year;
			if (inputAge < 18 || inputAge >= 100 ) {
				T.s(R.string.illegal_age);
				return;
			}
			((RegisterThreeActivity) getActivity()).age = inputAge + "岁";
			((RegisterThreeActivity) getActivity()).tv_birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
		}
	}

}
