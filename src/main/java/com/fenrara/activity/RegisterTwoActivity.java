/*
 * Second registration step: shows the stored mobile number, takes the SMS code and submits it
 * through SMSSDK, then moves to RegisterThreeActivity when the SDK reports a completed submission.
 * A 60-second countdown locks the resend button. Tapping it once the countdown ends restarts the
 * timer and asks for a new code for the same number. The SDK event handler is attached only
 * between onResume and onPause, so results that arrive while the screen is paused are not handled
 * here.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.logic.SMSSDKLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;

public class RegisterTwoActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int REGISTER = 0;
	private TextView tv_phone;
	private EditText et_verification_code;
	private Button btn_submit;
	private MyCount myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle("注册(2/4)");
		setContentView(R.layout.activity_register_two);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The number is read from preferences under "mobile" and shown with a fixed +86 prefix,
		// matching the China country code used for the SDK calls.
		tv_phone.setText("+86 "
				+ FenraRaApplication.getPreferencesUtils()
						.getString("mobile"));
		btn_submit.setOnClickListener(this);
		
		// Starts the resend lockout as soon as the screen opens.
		countDown();

	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			countDown();
			SMSSDK.getVerificationCode(SMSSDKLogic.CHINA_COUNTRY_CODE, FenraRaApplication
					.getPreferencesUtils().getString("mobile"));
			break;
		default:
			break;
		}
	}

	EventHandler handler = new EventHandler() {
		@Override
		public void afterEvent(int event, final int result, Object data) {
			// Any result other than complete shows the wrong-code toast, whatever the event; a
			// completed event other than code submission, such as a resend request, does nothing.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Intent intent = new Intent(RegisterTwoActivity.this,RegisterThreeActivity.class);
					startActivity(intent);
				}
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.s("请输入正确的短信验证码");
					}
				});
			}
		}
	};

	private final static int MENU_SEND = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	 * Empty or whitespace-only input stops with a toast; otherwise the trimmed code is submitted
	 * and navigation waits for the event handler.
	 */
	private void nextStep() {
		String verification_code = et_verification_code.getText().toString()
				.trim();
		if (TextUtils.isEmpty(verification_code)) {
			T.s("请输入验证码");
			return;
		} else {
			String mobile = FenraRaApplication.getPreferencesUtils().getString("mobile");
			SMSSDK.submitVerificationCode(SMSSDKLogic.CHINA_COUNTRY_CODE, mobile, verification_code);
		}

	}
	private void countDown(){
		// Runs for 60000 ms in total and ticks every 1000 ms.
		myCount = new MyCount(60000, 1000);
		myCount.start();
	}
	
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btn_submit.setText("重发验证码");
					btn_submit.setEnabled(true);
					btn_submit.setBackgroundColor(Color.parseColor("#ea503f"));
				}
			});
		}

		/**
		 * Each tick greys out and disables the button and shows whole seconds left, e.g. 45300 ms
		 * remaining displays 45; onFinish enables it again with the red background.
		 */
		@Override
		public void onTick(final long millisUntilFinished) {// 计时过程显示
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btn_submit.setBackgroundColor(Color.parseColor("#cccccc"));
					btn_submit.setText("重发验证码（" + millisUntilFinished / 1000 + " )");
					btn_submit.setEnabled(false);
				}
			});
		}
	}

}
