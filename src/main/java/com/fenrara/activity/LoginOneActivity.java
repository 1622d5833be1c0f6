/*
 * Logs in with a mobile number and password typed by the user. A button click checks the network
 * and the two fields, shows a loading dialog, and queues a MryStringRequest built by getRequest.
 * The reply goes to listener or err. On success, listener parses a UserInfo, stores the id, the
 * MD5 of the password, the mobile and the avatar in preferences, calls CommonMethod.loginSuccess
 * and opens HomeActivity. On failure, it hides the dialog and shows the server message.
 * LoginTwoActivity later reads the stored mobile and avatar to prefill its screen.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.UserInfo;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.AppLogUtils;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.L;
import com.fenrara.utils.Md5Util;
import com.fenrara.utils.T;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面1
 */
public class LoginOneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 退出当前帐号标识
	 */
	public static final int SWITCH_ACCOUNT = 0;
	// 登录成功后的头像
	private RoundedCornerImageView iv_icon;
	// 手机号码
	private EditText et_mobile;
	// 登陆 密码
	private EditText et_password;
	// 登录按钮
	private Button btn_login;

	/**
	 * Handles transport-level Volley errors. It closes the loading dialog and only logs the error,
	 * so the user sees no message.
	 */
	private Response.ErrorListener err = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog opened in onClick so the screen does not stay blocked.
			dismissLoading();

			L.d("register err: " + error.toString());

		}
	};

	/**
	 * 根据回调信息 成功后 返回信息
	 */
	private ResponseListener listener = new ResponseListener() {

		@Override
		public void onSuccess(String url, String result) {
			btn_login.setEnabled(true);
			// An empty body skips the whole block, leaving the dialog open and not navigating.
			if (!TextUtils.isEmpty(result)) {
				// The body is parsed straight into UserInfo. A null result, for example from a
				// literal "null" body, also skips saving and navigation.
				UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
				if (userInfo != null) {
					FenraRaApplication.getPreferencesUtils().save(
							"current_id", userInfo.getUser_id());// 保存用户ID
					// Stores a hash of the trimmed password rather than the text itself. The
					// mobile below is saved untrimmed.
					FenraRaApplication.getPreferencesUtils().save(
							"current_password",
							Md5Util.convert(et_password.getText().toString().trim()));// 保存用户密码
					FenraRaApplication.getPreferencesUtils().save(
							"current_mobile",
							et_mobile.getText().toString());// 保存手机号码
					FenraRaApplication.getPreferencesUtils().save(
							"current_user_avatar",
							userInfo.getAvatar());// 保存用户头像

					// Runs after the preferences are written, so anything in loginSuccess that
					// reads them sees the new account.
					CommonMethod.loginSuccess(userInfo);

					dismissLoading();

					Intent intent = new Intent(LoginOneActivity.this,
							HomeActivity.class);
					// This activity is not finished here, unlike LoginTwoActivity, so it stays on
					// the back stack under HomeActivity.
					startActivity(intent);

				}
			}
		}

		@Override
		public void onFailure(String url, BaseResult response) {
			dismissLoading();
			btn_login.setEnabled(true);
			// The server's message for the rejected login is shown as a toast.
			T.s(response.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is configured before setContentView, so its title is in place when the
		// layout appears.
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.login);

		setContentView(R.layout.activity_login_one);
		iv_icon = (RoundedCornerImageView) findViewById(R.id.iv_icon);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	/**
	 * 判断登陆信息是否为空
	 * 
	 * @return true 填写的登陆信息为空
	 */
	private boolean incompleteInfo() {
		// Fields are not trimmed here, so a field holding only spaces counts as filled.
		return TextUtils.isEmpty(et_mobile.getText().toString())
				|| TextUtils.isEmpty(et_password.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Without a network, the toast is shown and no request is built.
			if (!CommonMethod.isNet(this)) {
				T.s(R.string.common_net_error);
			} else {
				// Catches the JSONException that getRequest declares, and anything else from
				// queuing the request.
				try {
					if (incompleteInfo()) {
						T.s(getResources().getString(
								R.string.incomplete_info));
						return;
					}
					showLoading("正在登录...");
					// The activity is passed along with the request, presumably as its tag in
					// RequestManager.
					RequestManager.getInstance().addRequest(getRequest(), this);
					// The login is logged when the request is queued, not when it succeeds.
					AppLogUtils.loginLog(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private Request<BaseResult> getRequest() throws JSONException {
		// Builds the JSON body. The mobile and password are trimmed, and the coordinates come from
		// the shared AppInfo instance. CommonMethod.packLogin then wraps it before sending.
		JSONObject jsonJO = new JSONObject();
		jsonJO.put("mobile", et_mobile.getText().toString().trim());
		jsonJO.put("password", et_password.getText().toString().trim());
		jsonJO.put("longtitude", AppInfo.getInstace().getLongitude());
		jsonJO.put("latitude", AppInfo.getInstace().getLatitude());
		return new MryStringRequest(FenraRaUrl.LOGIN,
				CommonMethod.packLogin(jsonJO), listener, err);
	}
}
