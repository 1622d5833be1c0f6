/*
 * Fetches invitation lists of four kinds, caches them in the local database and reports them to
 * listeners; it also sends chat invitations. The four public getters each map to a type code.
 * syncRequestFromNet turns that code into type and status fields and posts to RELATION_LIST. A
 * successful reply is parsed, saved on a background thread and delivered on the UI thread.
 * saveRequest stores each entry keyed by the other party's id.
 */
package com.fenrara.logic;

import android.app.Activity;

import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.listener.OnListenerNoArg;
import com.fenrara.listener.ResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrara.parse.Parser;
import com.fenrara.utils.CommonMethod;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogic {

	private Activity mActivity;
	/**
	 * Sent as pagesize in every list request.
	 */
	public static final long PAGE_SIZE = 10L;

	public RequestLogic(Activity context) {
		this.mActivity = context;
	}

	public void getNewRequest(int page, OnListenerHavePage<List<RequestEntity>> listener) {
		getRequest("1", page, listener);
	}

	public void getMyRequest(int page, OnListenerHavePage<List<RequestEntity>> listener) {
		getRequest("2", page, listener);
	}

	public void getAbandoned(int page, OnListenerHavePage<List<RequestEntity>> listener) {
		getRequest("4", page, listener);
	}

	public void getBeAbandoned(int page, OnListenerHavePage<List<RequestEntity>> listener) {
		getRequest("3", page, listener);
	}

	private void getRequest(String type, int page, OnListenerHavePage<List<RequestEntity>> listener) {
		// Goes straight to the network; no cached list is read first.
		syncRequestFromNet(type, page, listener);
	}

	/**
	 * @param type
	 *            1-新的请求、2-我的请求、3-被放弃的请求、4-放弃的请求
	 * @param page
	 *            页码
	 * @param listener
	 */
	private void syncRequestFromNet(final String type, final int page, final OnListenerHavePage<List<RequestEntity>> listener) {
		try {
			JSONObject jsonJO = new JSONObject();
			jsonJO.put("page", page);
			jsonJO.put("pagesize", PAGE_SIZE);
			jsonJO.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
			String url = FenraRaUrl.RELATION_LIST;
			// Codes map to body fields as follows: 1 gives type 1 status 0, 2 gives type 0 status
			// 0, 4 gives type 0 status 2, and 3 gives type 1 status 2. Any other code sends
			// neither field.
			if ("1".equals(type)) {
				jsonJO.put("type", 1);
				jsonJO.put("status", 0);
			} else if ("2".equals(type)) {
				jsonJO.put("type", 0);
				jsonJO.put("status", 0);
			} else if ("4".equals(type)) {
				jsonJO.put("type", 0);
				jsonJO.put("status", 2);
			} else if ("3".equals(type)) {
				jsonJO.put("type", 1);
				jsonJO.put("status", 2);
			}
			// A Volley-level error reaches OnFailure with null.
			MryStringRequest request = new MryStringRequest(url, jsonJO,
					new ResponseListener() {

						@Override
						public void onSuccess(String url, String result) {
							final List<RequestEntity> requestList = Parser
									.parseRequestList(result, type);
							// Saving and delivery run side by side, so the listener does not wait
							// for the database writes to finish.
							saveRequestList(requestList);
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.OnSuccess(page, requestList);
								}
							});
						}

						@Override
						public void onFailure(String url, BaseResult response) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The server's BaseResult is dropped, so list failures always
									// report null.
									listener.OnFailure(null);
								}
							});
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.OnFailure(null);
						}
					});
			RequestManager.getInstance().addRequest(request, mActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * request invite a friend
	 */
	public void inviteFriend(String user_id,
			final OnListener<String> listener) {
		try {
			// When offline, nothing is sent and the listener gets no callback.
			if (CommonMethod.isNet(mActivity)) {
				JSONObject jsonJO = new JSONObject();
				jsonJO.put("inviter", FenraRaApplication.getUserInfo()
						.getUser_id());
				jsonJO.put("invitee", user_id);
				MryStringRequest request = new MryStringRequest(
						FenraRaUrl.CHAT_INVITE, jsonJO, new ResponseListener() {

							@Override
							public void onSuccess(String url, final String result) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.OnSuccess(result);
									}
								});
							}

							@Override
							public void onFailure(String url, final BaseResult response) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Passes the server's message, or null when no result came
										// back.
										listener.OnFailure(response == null ? null : response.getMessage());
									}
								});
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								listener.OnFailure(null);
							}
						});

				RequestManager.getInstance().addRequest(request, mActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存一个请求
	 * 
	 * @param requestEntity
	 */
	public static void saveRequest(RequestEntity requestEntity) {
		DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(
				FenraRaApplication.getBaseHelper(), RequestEntity.class);
		String user_id = FenraRaApplication.getUserInfo().getUser_id();
		Map<String, Object> eq = new HashMap<>();
		// The lookup key is the other party: if the current user is the inviter, both fields are
		// set to the invitee, otherwise both are set to the inviter. For user 7 and an entity with
		// inviter 7 and invitee 9, both keys get 9. The user id must not be null.
		if (user_id.equals(requestEntity.getInviter())) {
			eq.put("inviter", requestEntity.getInvitee());
			eq.put("invitee", requestEntity.getInvitee());
		} else {
			eq.put("inviter", requestEntity.getInviter());
			eq.put("invitee", requestEntity.getInviter());
		}
		List<RequestEntity> list = dbHelper.queryForOr(eq);
		// When a stored row matches, only its type is copied from the new entity and its other
		// fields keep their stored values. When nothing matches, the new entity is inserted.
		if (list != null && list.size() > 0) {
			RequestEntity entity = list.get(0);
			entity.setType(requestEntity.getType());
			dbHelper.update(entity);
		} else {
			dbHelper.createIfNotExists(requestEntity);
		}
	}

	/**
	 * 在后台线程批量保存请求到数据库
	 * 
	 * @param fenraraEntityList
	 */
	public static void saveRequestList(List<RequestEntity> fenraraEntityList) {
		saveRequestList(fenraraEntityList, null);
	}

	public static void saveRequestList(final List<RequestEntity> fenraraEntityList, final OnListenerNoArg listener) {
		// Each call starts its own thread and saves entries one by one. The optional listener runs
		// on that thread, not the UI thread, after the last save, and a null list fails inside the
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (RequestEntity entity : fenraraEntityList) {
					saveRequest(entity);
				}
				if (listener != null) {
					listener.OnSuccess();
				}
			}
		}).start();
	}
}
