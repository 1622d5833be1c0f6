/*
 * Changes the logged-in user's password. The "保存" action-bar item calls save. save checks the
 * three fields in a fixed order and the network, then queues the request built by
 * LoginLogic.modifyPassword. A reply whose status data is 1 triggers logout, which clears the
 * user's stored data, sends the user to LoginTwoActivity and closes every activity. Any other
 * reply, a server failure or a Volley error only hides the loading dialog, and some of these also
 * show a message.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.entityno.UserInfo;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.LoginLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.L;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/** 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {

	
	/**
	 * 保存菜单项标识
	 */
	public static final int MODIFY_PASSWORD = 0;
	private ActionBar actionBar;
	private MenuItem addItem;
	private EditText et_old_password;//旧密码
	private EditText et_new_password;//新密码
	private EditText et_repeat_password;//再次输入新密码
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        actionBar = CommonMethod.getActionBar(ModifyPasswordActivity.this);
		actionBar.setTitle(R.string.modify_password);
		actionBar.show();
        initView();
    }
	
	private void initView(){
		setContentView(R.layout.activity_modify_password);
		et_old_password = (EditText)findViewById(R.id.et_old_password);
		et_new_password = (EditText)findViewById(R.id.et_new_password);
		et_repeat_password = (EditText)findViewById(R.id.et_repeat_password);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addItem = null;
		// The item's id is MODIFY_PASSWORD, which onOptionsItemSelected routes to save().
		addItem = menu.add(Menu.NONE, MODIFY_PASSWORD, Menu.NONE, null);
		addItem.setTitle("保存");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MODIFY_PASSWORD:
			save();
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * 保存设置
	 */
	
	private void save(){
		String old_password = et_old_password.getText().toString();
		String new_password = et_new_password.getText().toString();
		String repeat_password = et_repeat_password.getText().toString();
		// Only the first failing check shows its toast; later checks are skipped. Emptiness is
		// tested on trimmed text, but the match below compares untrimmed text, so "abc " and "abc"
		// count as different.
		if(old_password.trim().length()<=0){
			T.s("请输入旧密码");
		}else if(new_password.trim().length()<=0){
			T.s("请输入新密码");
		}else if(repeat_password.trim().length()<=0){
			T.s("请再次输入新密码");
		}else if(!repeat_password.equals(new_password)){
			T.s("新密码输入不一致");
		}else if(!CommonMethod.isNet(this)){
			T.s(R.string.common_net_error);
		}else{
			//发送修改密码请求
			try {
				showLoading();
				// The raw, untrimmed old and new passwords are passed to LoginLogic, with this
				// activity attached to the queued request.
				RequestManager.getInstance().addRequest(LoginLogic.modifyPassword(this, old_password,new_password, new ResponseListener() {
					
					@Override
					public void onSuccess(String url, String result) {
						dismissLoading();
						// The body is parsed as ResultStatus, and only data == 1 counts as a
						// change.
						ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
						if(resultStatus.getData() == 1){
							T.s("密码修改成功！");
							logout();
						}else{
							// Any other status shows the generic network-error text, not a server
							// message.
							T.s(R.string.common_net_error);
						}
						
						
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
						L.e("ModifyPasswordActivity:"+error.toString());
					}
				}), ModifyPasswordActivity.this);

			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * 登出 移除用户现有信息
	 */
	private void logout() {
		// 登出环信聊天服务
		FenraRaApplication.logoutEMChat();
		// 友盟
		MobclickAgent.onEvent(this, "Setting_Exit_Confirm");// 退出
		// The user row is removed while the base helper is still set. After the next line,
		// getBaseHelper would no longer give the helper this DbHelper uses.
		DbHelper<UserInfo> userInfoDb = new DbHelper<UserInfo>(
				FenraRaApplication.getBaseHelper(), UserInfo.class);
		userInfoDb.remove(FenraRaApplication.getUserInfo());
		FenraRaApplication.setBaseHelper(null);
		// 移除当前保存的帐号密码
		FenraRaApplication.getPreferencesUtils().remove(
				"current_password");
		// current_mobile and current_user_avatar are not removed, so LoginTwoActivity can still
		// prefill them for the same account.
		FenraRaApplication.getPreferencesUtils().remove("current_id");
		// 切换或登出cookie则移除Cookie
		FenraRaApplication.getPreferencesUtils().remove("Cookie");
		// 清空消息记录
		MsgCountUtils.clear();

		// LoginTwoActivity is started before killAllActivity runs. Its own onCreate only runs
		// later, on the main thread, so the activity manager has not yet recorded it and the
		// shutdown leaves it open.
		Intent intent = new Intent(this, LoginTwoActivity.class);
		startActivity(intent);
		// The in-memory user is cleared after the database row is removed, because that removal
		// used getUserInfo().
		FenraRaApplication.setUserInfo(null);
		FenraRaApplication.getActivityManager().killAllActivity();
		this.finish();
	}
	
	

}
