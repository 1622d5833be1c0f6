package com.fenrara.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.SMSSDKLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.RegisterParameter;
import com.fenrara.utils.T;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration step one of four: a mobile number not registered yet; its SMS code is asked
 * before step two, which counts down the resend at once.
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {

	private static final int MENU_NEXT = 0;
	private EditText et_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle("注册(1/4)");
		setContentView(R.layout.activity_register_one);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		findViewById(R.id.tv_service_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ServiceAgreementActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(MENU_NEXT, MENU_NEXT, MENU_NEXT, null);
		item.setTitle("下一步");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_NEXT) {
			nextStep();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void nextStep() {
		final String mobile = et_mobile.getText().toString().trim();
		if (!CommonMethod.isMobileNO(mobile)) {
			T.s("请输入正确的手机号");
			return;
		}
		if (!CommonMethod.isNet(this)) {
			T.s(R.string.common_net_error);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			showLoading();
			// A number already registered is refused by the server with its message.
			RequestManager.getInstance().addRequest(new MryStringRequest(FenraRaUrl.ACCOUNT_CHECK,
					jsonObject, new ResponseListener() {

						@Override
						public void onSuccess(String url, String result) {
							dismissLoading();
							FenraRaApplication.getPreferencesUtils().save(RegisterParameter.mobile, mobile);
							SMSSDK.getVerificationCode(SMSSDKLogic.CHINA_COUNTRY_CODE, mobile);
							startActivity(new Intent(RegisterOneActivity.this, RegisterTwoActivity.class));
						}

						@Override
						public void onFailure(String url, BaseResult response) {
							dismissLoading();
							T.s(response.getMessage());
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							T.s(R.string.common_net_error);
						}
					}), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
