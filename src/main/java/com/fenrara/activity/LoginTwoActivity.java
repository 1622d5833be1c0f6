/*
 * Logs in the account whose mobile was stored by an earlier login, so only the password is typed.
 * On creation, initViewData fills the phone and avatar from preferences. A click on login checks
 * the network and password, then queues the same kind of login request as LoginOneActivity. The
 * success handler saves the account to preferences, opens HomeActivity and finishes this screen.
 * Other entries lead to registration and, through the options menu, to WelcomeActivity to switch
 * accounts.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 登陆页面2
 */
public class LoginTwoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 切换帐号菜单项标识
	 */
	public static final int SWITCH_ACCOUNT = 0;
	// 登录成功后的头像
	private RoundedCornerImageView iv_icon;
	// 手机号
	private TextView tv_phone;
	// 密码
	private EditText et_password;
	// 登陆按钮
	private Button btn_login;
	// 注册
	private TextView tv_register;

	/**
	 * Handles Volley transport errors. It only closes the dialog and logs the error, with no toast
	 * for the user.
	 */
	private Response.ErrorListener err = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoading();

			L.d("register err: " + error.toString());

		}
	};
	/**
	 * 回调信息监听
	 */
	private ResponseListener listener = new ResponseListener() {

		@Override
		public void onSuccess(String url, String result) {
			btn_login.setEnabled(true);
			// An empty body or a null parse leaves the dialog showing and stays on this screen.
			if (!TextUtils.isEmpty(result)) {
				UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
				if (userInfo != null) {
					FenraRaApplication.getPreferencesUtils().save(
							"current_id", userInfo.getUser_id());// 保存用户ID
					// Saves an MD5 of the trimmed password, matching what LoginOneActivity stores.
					FenraRaApplication.getPreferencesUtils()
							.save("current_password",
									Md5Util.convert(et_password.getText()
											.toString().trim()));// 保存用户密码
					// Saves the mobile shown in tv_phone, which came from preferences, so it is
					// rewritten unchanged.
					FenraRaApplication.getPreferencesUtils().save(
							"current_mobile",
							tv_phone.getText().toString());// 保存用户手机号码
					FenraRaApplication.getPreferencesUtils().save(
							"current_user_avatar",
							userInfo.getAvatar());// 保存用户头像

					CommonMethod.loginSuccess(userInfo);

					dismissLoading();
					Intent intent = new Intent(LoginTwoActivity.this,
							HomeActivity.class);
					startActivity(intent);
					// Finishing here keeps this login screen out of the back stack behind
					// HomeActivity.
					LoginTwoActivity.this.finish();
				}
			}
		}

		/**
		 * 失败提示
		 */
		@Override
		public void onFailure(String url, BaseResult response) {
			dismissLoading();
			btn_login.setEnabled(true);
			T.s(response.getMessage());
		}

	};

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		// Both the home button and the up arrow are turned off, so the action bar offers no way
		// back to an earlier screen.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.show();
		actionBar.setTitle(R.string.login);
		setContentView(R.layout.activity_login_two);
		iv_icon = (RoundedCornerImageView) findViewById(R.id.iv_icon);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		// Runs after every view is bound, since it writes into tv_phone and iv_icon.
		initViewData();
	}

	/**
	 * 显示上次登录的手机号和头像
	 */
	private void initViewData() {
		// Both values are those saved by a successful login. They are kept after
		// ModifyPasswordActivity logs out, since that only removes the password, id and cookie.
		String avatar = FenraRaApplication.getPreferencesUtils().getString(
				"current_user_avatar");
		String mobile = FenraRaApplication.getPreferencesUtils().getString(
				"current_mobile");
		// With no stored mobile, tv_phone keeps its layout visibility and text, and getRequest
		// then sends that text as the mobile.
		if (!TextUtils.isEmpty(mobile)) {
			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText(mobile);
		}
		if (!TextUtils.isEmpty(avatar)) {
			// A stored avatar URL is loaded asynchronously through RequestManager; otherwise the
			// bundled default head is shown.
			RequestManager.getInstance().loadImage(avatar, iv_icon);
		} else {
			iv_icon.setImageResource(R.drawable.login_default_head_male);
		}
	}

	/**
	 * 判断登陆信息是否为空
	 * 
	 * @return true 填写的登陆信息为空
	 */
	private boolean incompleteInfo() {
		// Only the password is checked, because the mobile is not editable here and is taken from
		// tv_phone.
		return TextUtils.isEmpty(et_password.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (!CommonMethod.isNet(this)) {
				T.s(R.string.common_net_error);
			} else {
				try {
					if (incompleteInfo()) {
						T.s("请输入密码");
						return;
					}
					showLoading("登录中...");
					// getRequest can throw JSONException, which the catch below prints and
					// ignores.
					RequestManager.getInstance().addRequest(getRequest(), this);
					AppLogUtils.loginLog(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.tv_register:
			// This activity stays open under the registration screen.
			startActivity(new Intent(LoginTwoActivity.this,
					RegisterOneActivity.class));
			break;
		default:
			break;
		}
	}

	private Request getRequest() throws JSONException {
		JSONObject jsonJO = new JSONObject();
		// The mobile is sent from the displayed TextView rather than read again from preferences.
		jsonJO.put("mobile", tv_phone.getText().toString().trim());
		jsonJO.put("password", et_password.getText().toString().trim());
		jsonJO.put("longtitude", AppInfo.getInstace().getLongitude());
		jsonJO.put("latitude", AppInfo.getInstace().getLatitude());
		return new MryStringRequest(FenraRaUrl.LOGIN,
				CommonMethod.packLogin(jsonJO), listener, err);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item's id is SWITCH_ACCOUNT, which onOptionsItemSelected matches to open
		// WelcomeActivity.
		MenuItem addItem = menu.add(Menu.NONE, SWITCH_ACCOUNT, Menu.NONE,
				null);
		addItem.setTitle("切换帐号");
		// Below this API level the item is added but not pinned to the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SWITCH_ACCOUNT:
			Intent intent = new Intent(LoginTwoActivity.this,
					WelcomeActivity.class);
			// This screen is not finished, so Back from WelcomeActivity returns to it.
			startActivity(intent);
			return true;
		default :
			// Other items, such as the home button, go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
