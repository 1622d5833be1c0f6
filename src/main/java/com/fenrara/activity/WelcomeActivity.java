/*
 * Runs the login screen and sends the user to HomeActivity through one of three paths: mobile and
 * password, Weibo, or QQ. onCreate skips the screen when a saved current_id and an in-memory user
 * are both present; otherwise it builds the action bar, the SDK handles and the click targets, and
 * may open the help guide. Each path checks the network, shows a loading indicator and ends in a
 * server request. On success the request stores the user's id, avatar and source in preferences,
 * calls CommonMethod.loginSuccess and opens HomeActivity. The third-party paths first get an id
 * from the SDK, reusing a saved one while its session is valid, and call thirdLogin; when the
 * server answers code -1 they fetch the SDK profile and call thirdRegister instead.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.entityno.BaseResult;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.LoginLogic;
import com.fenrara.utils.AppLogUtils;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.ExtralLoginUtils;
import com.fenrara.utils.L;
import com.fenrara.utils.Md5Util;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_login;
	private EditText et_mobile,et_password;
	/**
	 * Menu item id, used both when the item is added and when it is matched in
	 * onOptionsItemSelected.
	 */
	public final static int REGISTER = 0;
	/**
	 * Created only when Weibo needs a fresh authorization; onActivityResult forwards results only
	 * while this is non-null.
	 */
	private SsoHandler mSsoHandler = null;
	private Oauth2AccessToken mAccessToken = null;
	private UsersAPI mUsersAPI = null;
	private WeiboAuth mWeiboAuth = null;
	private Tencent mTencent = null;
	/**
	 * Static, so the handle belongs to the class rather than to one activity instance;
	 * getQQUserInfo takes its token for the profile request.
	 */
	public static QQAuth mQQAuth = null;
	/**
	 * Starts true so that isShowHelpGuide reads the stored flag on the first call; it is set false
	 * once the guide has been started.
	 */
	private boolean showHelpGuide = true;
	private UserInfo mInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both a saved id and an application-held user object are required; if either is missing,
		// the login form is shown.
		if (!TextUtils.isEmpty(FenraRaApplication.getPreferencesUtils().getString("current_id"))
				&& FenraRaApplication.getUserInfo() != null) {
			// a user is still logged in: home at once, logging in again in the background
			startActivity(new Intent(this, HomeActivity.class).putExtra(HomeActivity.ASYNC_LOGIN, true));
			// finish and return before setContentView, so the login layout is never inflated for a
			// user who is already logged in.
			finish();
			return;
		}
		final ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(R.string.login);
		// The layout must be set before initView, because findViewById looks up views in it.
		setContentView(R.layout.activity_welcome);
		initData();
		initView();
		isShowHelpGuide();
	}

	/**
	 * Shows HelpGuideActivity at most once while the stored flag persists: the key defaults to
	 * true, and after the first launch it is saved as false, so later reads skip the guide.
	 */
	private void isShowHelpGuide() {
		if(showHelpGuide) {
			showHelpGuide = FenraRaApplication.getPreferencesUtils().getBoolean("show_help_gide_key", true);
			if(showHelpGuide) {
				startActivity(new Intent(this, HelpGuideActivity.class));
				showHelpGuide = false;
				FenraRaApplication.getPreferencesUtils().save("show_help_gide_key", false);
			}
		}
	}

	private void initData() {
		// The Weibo auth object holds the app key, the redirect URL and a comma-separated list of
		// requested permission scopes; SsoHandler uses it in loginByWeibo.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Both QQ handles use the same app id: mTencent drives the login, and mQQAuth supplies the
		// token for the profile request.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	}

	private void initView() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		findViewById(R.id.btn_sinaweibo_login).setOnClickListener(this);
		findViewById(R.id.btn_qq_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the three ids handled here are exactly the ones registered in
		// initView.
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_sinaweibo_login:
			loginByWeibo();
			break;
		case R.id.btn_qq_login:
			loginByQQ();
			break;
		default:
			break;
		}
	}
	
	private void login() {
		// The network is checked before the field check, so an offline user sees the network error
		// even when the fields are empty.
		if(!CommonMethod.isNet(this)) {
			T.s(R.string.common_net_error);
			return;
		}
		try {
			if(incompleteInfo()) {
				T.s(getResources().getString(R.string.incomplete_info));
				return;
			}
			// The indicator is cleared in the success path after the data is saved, and in the
			// failure and error listeners.
			showLoading("正在登录...");
			String mobile = et_mobile.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// The request is built by LoginLogic and queued with this activity as its tag; the
			// listeners run later, when the response arrives.
			RequestManager.getInstance().addRequest(LoginLogic.login(mobile, password, new ResponseListener() {
								
				@Override
				public void onSuccess(String url, String result) {
					btn_login.setEnabled(true);
					if(TextUtils.isEmpty(result))
						return;
					// The server reply is parsed into the app's own UserInfo entity. It is fully
					// qualified because the QQ SDK's UserInfo is the one imported.
					com.fenrara.entityno.UserInfo userInfo = new Gson().fromJson(result, com.fenrara.entityno.UserInfo.class);
					if(userInfo == null)
						return;
					FenraRaApplication.getPreferencesUtils().save("current_id", userInfo.getUser_id());
					// Only the Md5Util digest of the trimmed password is stored, never the typed
					// text.
					FenraRaApplication.getPreferencesUtils().save("current_password", Md5Util.convert(password));
					FenraRaApplication.getPreferencesUtils().save("current_mobile", WelcomeActivity.this.et_mobile.getText().toString());
					FenraRaApplication.getPreferencesUtils().save("current_user_avatar", userInfo.getAvatar());
				    FenraRaApplication.getPreferencesUtils().save("current_source", userInfo.getSource());
					// The data is saved before loginSuccess and before HomeActivity starts, so the
					// saved current_id is there when the next onCreate checks it.
					CommonMethod.loginSuccess(userInfo);
					dismissLoading();
					Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
					startActivity(intent);
				}
				
				@Override
				public void onFailure(String url, BaseResult response) {
					dismissLoading();
					btn_login.setEnabled(true);
					// The server's failure message is shown to the user as a toast.
					T.s(response.getMessage());
				}
			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					L.d("register err: " + error.toString());
				}
			}), this);
			// The login log is written as soon as the request is queued, before any response
			// arrives.
			AppLogUtils.loginLog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean incompleteInfo() {
		// Checks the untrimmed text, so a field holding only spaces passes here and is then sent
		// as an empty string after login trims it.
		return (TextUtils.isEmpty(et_mobile.getText().toString()) || TextUtils.isEmpty(et_password.getText().toString()));
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Added with group 0, id REGISTER and order 0; the title is set separately.
		MenuItem register = menu.add(0, REGISTER, 0, null);
		register.setTitle("注册");
		// The item is pinned to the action bar only on API 14 and above; older versions keep the
		// default placement.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			register.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		case REGISTER:
			startActivity(new Intent(this, RegisterOneActivity.class));
			retval = true;
			break;
		default:
			// Items other than REGISTER, such as home, are left to the base class.
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
	
	/**
	 * 微博授权回调监听器
	 *
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * The token is parsed from the SDK bundle. When the session is valid, the token is saved
		 * through ExtralLoginUtils, and the uid is saved as thirdtoken with SINA as the source
		 * before thirdLogin runs.
		 */
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String uid = mAccessToken.getUid();
				// 保存 Token 到 SharedPreferences
				ExtralLoginUtils.keepWeiboAccessToken(WelcomeActivity.this, mAccessToken);
				FenraRaApplication.getPreferencesUtils().save("thirdtoken", uid);
				FenraRaApplication.getPreferencesUtils().save("source", "SINA");
				thirdLogin("SINA",uid);
			} else {
				// With an invalid session only the loading indicator is cleared, and the user
				// stays on this screen.
				dismissLoading();
				String code = values.getString("code");
				String message = null;
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
			}
		}

		@Override
		public void onCancel() {
			dismissLoading();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			dismissLoading();
		}

	}
	
	
	/**
	 * 微博登录
	 */
	private void loginByWeibo() {
		if(!CommonMethod.isNet(this)) {
			T.s(this , R.string.common_net_error);
			return;
		}
		showLoading("请稍后...");
		// A saved token that is still valid skips SDK authorization and goes straight to
		// thirdLogin with its uid; otherwise AuthListener continues the flow after SSO.
		if (!ExtralLoginUtils.isWeiboSessionKeyValid(WelcomeActivity.this)) {
			// Kept in a field so that onActivityResult can hand the SSO result back to this
			// handler.
			mSsoHandler = new SsoHandler(WelcomeActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
		}else {
			String uid = ExtralLoginUtils.readWeiboAccessToken(WelcomeActivity.this).getUid();
			FenraRaApplication.getPreferencesUtils().save("thirdtoken", uid);
			FenraRaApplication.getPreferencesUtils().save("source", "SINA");
			thirdLogin("SINA",uid);
		}
	}
	
	private void thirdLogin(final String source,final String thirdtoken) {
		// The network is checked again because this method also runs from SDK callbacks, and the
		// caller's loading indicator has to be cleared here.
		if(!CommonMethod.isNet(this)) {
			dismissLoading();
			T.s(this , R.string.common_net_error);
			return;
		}
		try {
			RequestManager.getInstance().addRequest(LoginLogic.thirdLogin(source,thirdtoken, new ResponseListener() {
								
				@Override
				public void onSuccess(String url, String result) {
					// A successful reply is handled like password login, but no mobile number or
					// password is saved.
					com.fenrara.entityno.UserInfo userInfo = new Gson().fromJson(result, com.fenrara.entityno.UserInfo.class);
					if(userInfo != null) {
						FenraRaApplication.getPreferencesUtils().save("current_id", userInfo.getUser_id());
						FenraRaApplication.getPreferencesUtils().save("current_user_avatar", userInfo.getAvatar());
					    FenraRaApplication.getPreferencesUtils().save("current_source", userInfo.getSource());
						CommonMethod.loginSuccess(userInfo);
						Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
						startActivity(intent);
					}
					// Runs whether or not the reply parsed into a user, so the indicator never
					// stays after a success.
					dismissLoading();
				}
				
				@Override
				public void onFailure(String url, BaseResult response) {
					// 返回-1时获取第三方用户资料后注册
					if("-1".equals(response.getCode())) {
						// The loading indicator stays up on this branch, because registration
						// continues with the profile fetch.
						if("QQ".equals(source)) {
							getQQUserInfo();
						} 
						else if("SINA".equals(source)) {
							Oauth2AccessToken accessToken = ExtralLoginUtils.readWeiboAccessToken(WelcomeActivity.this);
							// The uid comes from the saved Weibo token, the same value that was
							// sent as thirdtoken.
							getWeiboUserInfo(accessToken , accessToken.getUid());
						}
					} else {
						dismissLoading();
					}
				}
			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
				}
			}), this);
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}
	
	/**
	 * 三方注册
	 * @param source QQ或SINA
	 * @param thirdtoken 表示第三方的唯一标识
	 * @param nickname 表示呢称
	 * @param gender 表示性别(0:女 1:男)
	 */
	private void thirdRegister(final String source, final String thirdtoken,
			final String nickname, final String gender) {
		if(!CommonMethod.isNet(this)) {
			dismissLoading();
			T.s(this , R.string.common_net_error);
			return;
		}
		try {
			// Success is handled the same way as in thirdLogin; failures and network errors only
			// clear the loading indicator.
			RequestManager.getInstance().addRequest(LoginLogic.thirdRegister(source,thirdtoken,nickname,gender, new ResponseListener() {
								
				@Override
				public void onSuccess(String url, String result) {
					com.fenrara.entityno.UserInfo userInfo = new Gson().fromJson(result, com.fenrara.entityno.UserInfo.class);
					if(userInfo != null) {
						FenraRaApplication.getPreferencesUtils().save("current_id", userInfo.getUser_id());
						FenraRaApplication.getPreferencesUtils().save("current_user_avatar", userInfo.getAvatar());
					    FenraRaApplication.getPreferencesUtils().save("current_source", userInfo.getSource());
						CommonMethod.loginSuccess(userInfo);
						Intent intent = new Intent(WelcomeActivity.this,HomeActivity.class);
						startActivity(intent);
					}
					dismissLoading();
				}
				
				@Override
				public void onFailure(String url, BaseResult response) {
					dismissLoading();
				}
			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
				}
			}), this);
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}
	
	/**
	 * onComplete casts the SDK response to JSONObject and passes it to doComplete, which the
	 * anonymous subclasses override; onError and onCancel do nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		
		protected void doComplete(JSONObject values) {
			
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * QQ登录
	 */
	private void loginByQQ() {
		if(!CommonMethod.isNet(this)) {
			T.s(this , R.string.common_net_error);
			return;
		}
		showLoading("请稍后...");
		// A valid saved QQ session reuses the stored openid; otherwise mTencent.login asks for the
		// all scope and doComplete handles the result.
		if (!ExtralLoginUtils.isQQSessionKeyValid(WelcomeActivity.this)) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					try {
						// getString throws when a key is missing; the catch below clears the
						// loading indicator in that case.
						String expires_in = values.getString("expires_in");
						String access_token = values.getString("access_token");
						String openid = values.getString("openid");
						// The token, its expiry and the openid are saved so that
						// isQQSessionKeyValid can skip the SDK login next time.
						ExtralLoginUtils.keepQQAccessToken(WelcomeActivity.this, access_token, expires_in);
						ExtralLoginUtils.keepQQOpenId(WelcomeActivity.this, openid);
						FenraRaApplication.getPreferencesUtils().save("thirdtoken", openid);
						FenraRaApplication.getPreferencesUtils().save("source", "QQ");
						thirdLogin("QQ",openid);
					} catch (Exception e) {
						dismissLoading();
						e.printStackTrace();
					}
				}
			};
			mTencent.login(this,  "all", listener);
		} else {
			String openid = ExtralLoginUtils.readQQOpenId(WelcomeActivity.this);
			FenraRaApplication.getPreferencesUtils().save("thirdtoken", openid);
			FenraRaApplication.getPreferencesUtils().save("source", "QQ");
			thirdLogin("QQ",openid);
		}
	}
	
	/**
	 * QQ获取用户信息
	 */
	private void getQQUserInfo() {
		mInfo = new UserInfo(this, mQQAuth.getQQToken());
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				try {
					String nickname = values.getString("nickname");
					String sex = values.getString("gender");
					String gender = null;
					// Maps the SDK gender text to the codes thirdRegister expects: 男 gives 1, 女
					// gives 0, and any other value leaves gender null.
					if("男".equals(sex)) {
						gender = "1";
					} else if("女".equals(sex)) {
						gender = "0";
					}
					// This openid was saved earlier by loginByQQ, on either of its two paths.
					String openid = ExtralLoginUtils.readQQOpenId(WelcomeActivity.this);
					thirdRegister("QQ",openid, nickname, gender);
				} catch (Exception e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
		};
		mInfo.getUserInfo(listener);
	}
	
	/**
	 * 新浪微博获取用户信息
	 */
	private void getWeiboUserInfo(Oauth2AccessToken accessToken, final String uid) {
		mUsersAPI = new UsersAPI(accessToken);
		// The uid string is parsed to a long because show takes a numeric user id.
		mUsersAPI.show(Long.parseLong(uid), new RequestListener() {
				
				@Override
				public void onComplete(String response) {
					// An empty response does nothing at all.
					if (!TextUtils.isEmpty(response)) {
						// 调用User#parse将JSON串解析成User对象
						System.out.println("获取用户资料成功！"+response);
						User user = User.parse(response);
						if (user != null) {
							String gender = null;
							// The Weibo gender code maps the same way as QQ: m gives 1, f gives 0,
							// and any other value stays null.
							if("m".equals(user.gender)) {
								gender = "1";
							} else if("f".equals(user.gender)) {
								gender = "0";
							}
							String nickname = user.name;
							thirdRegister("SINA",uid, nickname, gender);
						} else {
							// When parsing gives no user, the raw response text is shown as a long
							// toast.
							Toast.makeText(WelcomeActivity.this, response, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onWeiboException(WeiboException e) {
					System.out.println("获取用户资料出错："+e.getMessage());
					e.printStackTrace();
					dismissLoading();
				}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 使用SSO授权必须添加如下代码 
		 */
		if (mSsoHandler != null) {
			// Forwards the SSO result to the handler, which then calls the AuthListener given to
			// authorize; it is skipped when Weibo authorization never started.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
