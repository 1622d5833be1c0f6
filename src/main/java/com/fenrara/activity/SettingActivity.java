package com.fenrara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.UmengConstant;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.UserInfo;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.MsgCountUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: change password (phone accounts only), about, and logout.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle("设置");
		actionBar.show();
		setContentView(R.layout.activity_setting);
		View rl_modify_password = findViewById(R.id.rl_modify_password);
		// Only an account registered by phone ("MM") has a password here.
		rl_modify_password.setVisibility("MM".equals(FenraRaApplication.getUserInfo().getSource())
				? View.VISIBLE : View.GONE);
		rl_modify_password.setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modify_password:
			MobclickAgent.onEvent(this, UmengConstant.ModifyPassword);
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.rl_about:
			MobclickAgent.onEvent(this, UmengConstant.Setting_About);
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btn_logout:
			MobclickAgent.onEvent(this, UmengConstant.Setting_Exit);
			DialogUtils.showOkOrCancelDialog(this, "提示", "确定退出登录吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SettingActivity.this, UmengConstant.Setting_Exit_Cancel);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Same as HomeActivity.logout: leaves the chat, forgets the user, then goes back to login.
	 */
	private void logout() {
		FenraRaApplication.logoutEMChat();
		MobclickAgent.onEvent(this, UmengConstant.Setting_Exit_Confirm);
		DbHelper<UserInfo> dbHelper = new DbHelper<UserInfo>(FenraRaApplication.getBaseHelper(),
				UserInfo.class);
		dbHelper.remove(FenraRaApplication.getUserInfo());
		FenraRaApplication.setBaseHelper(null);
		FenraRaApplication.getPreferencesUtils().remove("current_password");
		FenraRaApplication.getPreferencesUtils().remove("current_id");
		FenraRaApplication.getPreferencesUtils().remove("Cookie");
		MsgCountUtils.clear();
		if ("MM".equals(FenraRaApplication.getUserInfo().getSource())) {
			startActivity(new Intent(this, LoginTwoActivity.class));
		} else {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		FenraRaApplication.setUserInfo(null);
		FenraRaApplication.getActivityManager().killAllActivity();
		finish();
	}
}
