/*
 * Lets the user edit one profile field, either the nickname or the statement, picked by an int
 * extra that is read before the layout is built. onCreate reads the type, shows the action bar,
 * inflates the layout and then shows only the matching input row, prefilled from the
 * application-wide user info. The save item in the options menu validates the text, checks the
 * network and sends a profile update through the shared request manager; an unchanged value just
 * closes the screen. On success the returned user replaces the stored one, a nickname change is
 * also written into the locally cached talk, comment and praise rows, and a result naming the
 * changed field goes back to the caller.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.entityno.UserInfo;
import com.fenrara.lib.UpdateUserType;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.ProfileLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 更新个人资料界面
 */
public class UpdateProfileActivity extends BaseActivity implements View.OnClickListener {
		/**
		 * Request code a caller can use when starting this screen for a result.
		 */
		public static final int UPDATE_PROFILE_REQUEST_CODE = 11000;
		/**
		 * Result code set only after a successful save, so a caller can tell a real update from a
		 * plain close.
		 */
		public static final int UPDATE_PROFILE_RESULT_CODE = 11001;
		/**
		 * Key of the int extra that selects the field; the same key carries the changed field back
		 * in the result intent.
		 */
		public static final String ITEM_TYPE = "item_type";
		public static final String ACTIONBAR_TITLE = "actionbar_title";
		// 保存个人信息
		public static final int SAVE_INFO = 0x000;
		
		private ActionBar actionBar;
		private LinearLayout ll_nickname, ll_statement;
	
		private EditText et_nickname_content, et_statement_content;
		private UserInfo userInfo;
		public static final String USERINFO = "userinfo";
		/**
		 * Which field is edited, taken from ITEM_TYPE; it is 0 when the extra is absent.
		 */
		private int itemType;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// Must run before setInitInfo, because itemType decides which row is shown.
				getIntentData();
				// The action bar is kept in a field so setInitInfo can set its title.
				actionBar = CommonMethod.getActionBar(this);
				actionBar.show();
				setContentView(R.layout.activity_update_profile);
				// Views have to be found before setInitInfo touches them.
				initView();
				setInitInfo();
		}

		
		private void initView() {
				ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
				ll_statement = (LinearLayout) findViewById(R.id.ll_statement);
				et_nickname_content = (EditText) findViewById(R.id.et_nickname_content);
				et_statement_content = (EditText) findViewById(R.id.et_statement_content);
		}

		private void getIntentData() {
				itemType = getIntent().getIntExtra(ITEM_TYPE, 0);
		}

		/**
		 * Shows the row for the chosen field, hides the other, limits its length, sets the title
		 * and puts the current value in with the cursor at the end.
		 */
		private void setInitInfo() {
				switch (itemType) {
				case UpdateUserType.ITEM_NIKENAME:
						ll_nickname.setVisibility(View.VISIBLE);
						ll_statement.setVisibility(View.GONE);
						int maxLength = 10;
						// The filter is set before setText, so a stored nickname longer than 10
						// characters is shown cut to 10.
						InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};	
						et_nickname_content.setFilters(filters); 
						actionBar.setTitle("更改昵称");
						et_nickname_content.setText(FenraRaApplication.getUserInfo().getUsername());
						et_nickname_content.setSelection(
						et_nickname_content.getText().length());
						break;
				case UpdateUserType.ITEM_STATEMENT:
						ll_nickname.setVisibility(View.GONE);
						ll_statement.setVisibility(View.VISIBLE);
						// Statements allow up to 300 characters.
						InputFilter[] lengthFilter = {new InputFilter.LengthFilter(300)};
						et_statement_content.setFilters(lengthFilter);
						actionBar.setTitle("更改征婚条件");
						et_statement_content.setText(FenraRaApplication.getUserInfo().getStatement());
						et_statement_content.setSelection(et_statement_content.getText().length());
						break;
				}
		}

		@Override
		public void onClick(View v) {
		}

		/**
		 * Validates the edited text, then either finishes at once when nothing changed or sends
		 * the update and waits for the callbacks to finish the screen.
		 */
		private void save() {
				// 获取要更新的值
				String itemValue = null; 	
				if (UpdateUserType.ITEM_NIKENAME == itemType) {
						itemValue = et_nickname_content.getText().toString();
				} else if (UpdateUserType.ITEM_STATEMENT == itemType) {
						itemValue = et_statement_content.getText().toString();
				}
					// A value of only spaces counts as empty, but the untrimmed text is what gets
					// compared and sent.
					if (itemValue.trim().length() <= 0) {
						T.s(this, "内容不能为空!");
					} else if (CommonMethod.isNet(this)) {
				try {
						showLoading("保存中");
						switch (itemType) {
						case UpdateUserType.ITEM_NIKENAME:
								// The comparison is exact, so "Bob " against a stored "Bob" still
								// sends a request.
								if (FenraRaApplication.getUserInfo().getUsername().equals(itemValue)) {
										this.finish();
								} else {
										Map<String, String> map = new HashMap<String, String>();
										// Only the changed field goes in the request map.
										map.put("username", itemValue);
										RequestManager
														.getInstance()
														.addRequest(
																		ProfileLogic.updatePfofile(this, map, null,
																						new ResponseListener() {
																							@Override
																							public void onSuccess(
																											String url,
																											String response) {
																									// The response body is parsed straight into a
																									// UserInfo; the steps below run only when that gives
																									// a user.
																									UserInfo user = new Gson()
																													.fromJson(
																																	response,
																																	UserInfo.class);
																									if(user != null) {
																										FenraRaApplication
																														.setUserInfo(user);
																										CommonMethod.loginSuccess(user);
																										// One map with the new name is reused for the three
																										// cached tables, each updated on rows whose user_id
																										// matches, so earlier talks, comments and praises
																										// show the new name.
																										Map<String, Object> map = new HashMap<String, Object>();
																										map.put("username", user.getUsername());
																										DbHelper<TalkEntity> db = 
																														new DbHelper<TalkEntity>(
																														FenraRaApplication.getBaseHelper(), TalkEntity.class);
																										db.update(map, "user_id", user.getUser_id());
																										
																										DbHelper<TalkCommnetEntity> comdb = 
																														new DbHelper<TalkCommnetEntity>(
																														FenraRaApplication.getBaseHelper(), TalkCommnetEntity.class);	
																										comdb.update(map,"user_id", user.getUser_id());
																										
																										DbHelper<TalkPraiseEntity> praisedb = 
																														new DbHelper<TalkPraiseEntity>(
																														FenraRaApplication.getBaseHelper(), TalkPraiseEntity.class);
																										praisedb.update(map, "user_id", user.getUser_id());
																										// The dialog is closed before the result is set and
																										// the screen finishes.
																										dismissLoading();
																										Intent intent = new Intent();
																										intent.putExtra(ITEM_TYPE, UpdateUserType.ITEM_NIKENAME);
																										setResult(UPDATE_PROFILE_RESULT_CODE, intent);
																										finish();
																									}
																							}

																							// A failure reported by the server and a transport
																							// error from Volley both give the same network error
																							// toast.
																							@Override
																							public void onFailure(
																											String url,
																											BaseResult errorMsg) {
																									dismissLoading();
																									T.s(
																													UpdateProfileActivity.this,
																													R.string.common_net_error);
																							}
																		}, new Response.ErrorListener() {

																				@Override
																				public void onErrorResponse(VolleyError error) {
																						dismissLoading();
																						T.s(
																										UpdateProfileActivity.this,
																										R.string.common_net_error);
																				}
																		}), this);
								}
								break;
						case UpdateUserType.ITEM_STATEMENT:
								if (FenraRaApplication.getUserInfo().getStatement().equals(itemValue)) {
										finish();
								} else {
										Map<String, String> statementMap = new HashMap<String, String>();
										statementMap.put("statement", itemValue);
										RequestManager
														.getInstance()
														.addRequest(
																		ProfileLogic.updatePfofile(this, statementMap, null,
																						new ResponseListener() {
																							@Override
																							public void onSuccess(
																											String url,
																											String response) {
																									// Unlike the nickname branch, an empty response is
																									// skipped here before parsing.
																									if (!TextUtils
																													.isEmpty(response)) {
																										UserInfo user = new Gson()
																										.fromJson(
																														response,
																														UserInfo.class);	
																										if(user != null) {
																											// A statement is not copied into any cached table,
																											// only into the stored user.
																											FenraRaApplication.setUserInfo(user);
																											CommonMethod.loginSuccess(user);
																											dismissLoading();
																											Intent intent = new Intent();
																											intent.putExtra(ITEM_TYPE, UpdateUserType.ITEM_STATEMENT);
																											setResult(UPDATE_PROFILE_RESULT_CODE, intent);
																											finish();
																										}
																									}
																							}

																							@Override
																							public void onFailure(
																											String url,
																											BaseResult errorMsg) {
																									dismissLoading();
																									T.s(
																													UpdateProfileActivity.this,
																													R.string.common_net_error);
																							}
																		}, new Response.ErrorListener() {

																				@Override
																				public void onErrorResponse(VolleyError error) {
																						dismissLoading();
																						T.s(
																										UpdateProfileActivity.this,
																										R.string.common_net_error);
																				}
																		}), this);
								}
								break;
						}
				} catch (JSONException e) {
						e.printStackTrace();
				
				}
					} else {
					T.s(this, R.string.common_net_error);
				}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				// Using SAVE_INFO as the item id is what sends this item to save().
				MenuItem saveItem = menu.add(0, SAVE_INFO, 0, null);
				saveItem.setTitle("保存");
				// setShowAsAction exists only from API 14, so older devices leave the item in the
				// overflow menu.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				// 保存
				case SAVE_INFO: {
						save();
						break;
				}
				// The action bar's home button closes without saving.
				case android.R.id.home:
						finish();
						break;
				default:
						return super.onOptionsItemSelected(item);
				}
				return true;
		}

		@Override
		public void onBackPressed() {
				// No result is set here, so the caller gets the default cancelled result and keeps
				// its old data.
				finish(); 
		}

}
