/*
 * Supplies a user's short profile from a local ORMLite table, going to the PROFILE endpoint when
 * the day of month stored for that user differs from today's. A successful fetch writes the row
 * with createOrUpdate and records the day with saveStatu, so needGetFromNet answers false for the
 * rest of that day. The listener overload runs on a new thread and reports through the listener;
 * the other overload returns only what is cached and leaves any fetch to refresh the table for
 * later calls.
 */
package com.fenrara.utils;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.SimpleUserInfo;
import com.fenrara.listener.GetPushUserInfoListener;
import com.fenrara.listener.ResponseListener;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PushUserInfoUtils {

	static void saveStatu(String user_id) {
		// Only the day of month (1 to 31) is kept, under the key getpushuserinfo- plus the user
		// id.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		int today = Integer.parseInt(formatter.format(new Date()));
		PreferencesUtils preferencesUtils = new PreferencesUtils(FenraRaApplication.getApplication());
		preferencesUtils.save("getpushuserinfo-" + user_id, today);
	}
	
	static boolean needGetFromNet(String user_id) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		int today = Integer.parseInt(formatter.format(new Date()));
		PreferencesUtils preferencesUtils = new PreferencesUtils(FenraRaApplication.getApplication());
		int lastday = preferencesUtils.getInt("getpushuserinfo-" + user_id);
		
		// For example, a value of 12 saved today and read today gives false, so the cached row is
		// used.
		return (lastday != today);
	}
	
	public static void getSimpleUserInfo(final String user_id,final GetPushUserInfoListener listener) {
		// 回调不能空
		if (listener == null) {
			// Thrown on the caller's thread before any work starts, since every result path ends
			// in the listener.
			throw new NullPointerException("GetPushUserInfoListener是必须参数");
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Dao<SimpleUserInfo, ?> dao = FenraRaApplication.getBaseHelper().getDao(
							SimpleUserInfo.class);
					// 本地查找
					if (!needGetFromNet(user_id)) {
						// If the day matches but no row exists, control falls through to the
						// network request.
						List<SimpleUserInfo> pushUserInfos = dao.queryForEq("user_id", user_id);
						// 本地有指定用户信息
						if (pushUserInfos != null && pushUserInfos.size() > 0) {
							listener.onGet(pushUserInfos.get(0));
							return;
						}
					}

					JSONObject jsonObject = new JSONObject();
					// The body carries the signed-in user as user_id and the looked-up user as
					// other_id; the request is queued tagged with the looked-up id.
					jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
					jsonObject.put("other_id", user_id);
					MryStringRequest request = new MryStringRequest(FenraRaUrl.PROFILE, jsonObject,
							new ResponseListener() {

								@Override
								public void onSuccess(String url, String result) {
									try {
										// An empty body calls neither onGet nor onErr, so the
										// listener then hears nothing.
										if (!TextUtils.isEmpty(result)) {

											SimpleUserInfo pushUserInfo = new SimpleUserInfo();

											JSONObject jo = new JSONObject(result);
											if (jo.has("avatar")) {
												pushUserInfo.setAvatar(jo.getString("avatar"));
											}
											if (jo.has("user_id")) {
												pushUserInfo.setUser_id(jo.getString("user_id"));
											}
											if (jo.has("username")) {
												pushUserInfo.setUsername(jo.getString("username"));
											}
											if (jo.has("status")) {
												pushUserInfo.setStatus(jo.getInt("status"));
											}
											// The listener gets the result before it is saved;
											// createOrUpdate overwrites the cached row.
											listener.onGet(pushUserInfo);
											// 保存到数据库
											if (pushUserInfo != null) {
												dao.createOrUpdate(pushUserInfo);
											}
											saveStatu(user_id);
										}
									} catch (Exception e) {
										e.printStackTrace();
										listener.onErr(e.getMessage());
									}
								}

								@Override
								public void onFailure(String url, BaseResult response) {
									listener.onErr(response == null ? null : response.getMessage());
								}
							}, null);

					RequestManager.getInstance().addRequest(request, user_id);
				} catch (Exception e) {
					e.printStackTrace();
					// Failures before the request is queued, such as a database or JSON error,
					// also reach onErr.
					listener.onErr(e.getMessage());
				}
			}
		}).start();
	}

	public static SimpleUserInfo getSimpleUserInfo(final String user_id) {
		try {
			final Dao<SimpleUserInfo, ?> dao = FenraRaApplication.getBaseHelper().getDao(
					SimpleUserInfo.class);

			// 本地查找
			if (!needGetFromNet(user_id)) {
				List<SimpleUserInfo> pushUserInfos = dao.queryForEq("user_id", user_id);

				// 本地有指定用户信息
				if (pushUserInfos != null && pushUserInfos.size() > 0) {
					// Returns the cached row only; when a fetch is needed this method returns null
					// and the response just updates the table.
					return pushUserInfos.get(0);
				}
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
			jsonObject.put("other_id", user_id);
			MryStringRequest request = new MryStringRequest(FenraRaUrl.PROFILE, jsonObject,
					new ResponseListener() {

						@Override
						public void onSuccess(String url, String result) {
							try {
								if (!TextUtils.isEmpty(result)) {

									SimpleUserInfo pushUserInfo = new SimpleUserInfo();

									JSONObject jo = new JSONObject(result);
									// Unlike the listener overload, status is not read from the
									// response here.
									if (jo.has("avatar")) {
										pushUserInfo.setAvatar(jo.getString("avatar"));
									}
									if (jo.has("user_id")) {
										pushUserInfo.setUser_id(jo.getString("user_id"));
									}
									if (jo.has("username")) {
										pushUserInfo.setUsername(jo.getString("username"));
									}
									// 保存到数据库
									if (pushUserInfo != null) {
										dao.createOrUpdate(pushUserInfo);
									}
									saveStatu(user_id);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String url, BaseResult response) {
						}
					}, null);

			RequestManager.getInstance().addRequest(request, user_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
