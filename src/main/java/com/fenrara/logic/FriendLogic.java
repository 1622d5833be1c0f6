/*
 * Friend and three-person group operations for the current user, backed by a local RequestEntity
 * table and server requests. Delete, accept, reject and follow each build a JSON body and go
 * through handleFriend, which sends it only when the network is up and relays the outcome to an
 * OnListener. getThreeGroup first reports cached rows of type "5" and then syncs from the server,
 * replacing those rows. The static helpers read the same table; methods that build requests or
 * count unread messages need a logged-in user.
 */
package com.fenrara.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.OnListenerNoArg;
import com.fenrara.listener.ResponseListener;
import com.fenrara.parse.Parser;
import com.fenrara.utils.CommonMethod;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendLogic {
	
	/**
	 * Used for the network check and as the second argument when queuing requests.
	 */
	private Context mContext;
	public FriendLogic(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 获取未读消息
	 * @return
	 */
	public static int getNoreadCount()
	{
		// Sums unread chat messages over local rows of type "5" or "4". For example, rows whose
		// conversations hold 2 and 3 unread messages give 5.
		int totle = 0;
		try {
			DbHelper<RequestEntity> dao = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(),RequestEntity.class);
			List<RequestEntity> lists =dao.getQueryBuilder().where()
					.eq("type", "5").or().eq("type", "4").query();
			for (RequestEntity entity : lists) {
				// The other party is whichever side of the request is not the logged-in user.
				String inviter ="";
				if(FenraRaApplication.getUserInfo().getUser_id().equals(entity.getInviter())){
					inviter = entity.getInvitee();
				}else{
					inviter = entity.getInviter();
				}
				EMConversation conversation =  EMChatManager.getInstance().getConversation(CommonMethod.getEMChatUsername(inviter));
				totle +=conversation.getUnreadMsgCount();
			}
			return totle;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a SQLException from the query, before any count was added, so this
		// returns 0.
		return totle;
	}

	/**
	 * 获取三人域信息
	 * @param user_id
	 * @param listener
	 */
	public void getThreeGroup(final String user_id,final OnListener<List<RequestEntity>> listener){
		// Reads cached type "5" rows off the main thread, then continues in onPostExecute.
		new AsyncTask<String, Void, List<RequestEntity>>() {

			@Override
			protected List<RequestEntity> doInBackground(String... params) {
				// With no database helper the cache step is skipped and only the server sync runs.
				if(FenraRaApplication.getBaseHelper()!=null){
					DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class); 
					return dbHelper.queryForEq("type", "5");					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(List<RequestEntity> entitys) {
				super.onPostExecute(entitys);
				// The listener can succeed twice: first with the cached rows, then with the server
				// list. The sync runs even when the cache was empty.
				if(entitys!=null){
					listener.OnSuccess(entitys);
				}
				try {
					syncThreeGroupFromNet(user_id,listener);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.OnFailure(e.getMessage());
				}
			}
		}.execute();
	}
	
	/**
	 * 删除好友
	 * @param user_id
	 * @param listener
	 */
	public void deleteFriend(String user_id, OnListener<String> listener)
	{
		// The body names the logged-in user as inviter and the target as invitee; acceptFriend and
		// rejectFriend send the same body to other URLs.
		JSONObject jsonJO;
		try {
			jsonJO = new JSONObject();
			jsonJO.put("inviter", FenraRaApplication.getUserInfo().getUser_id());
			jsonJO.put("invitee", user_id);
			handleFriend(FenraRaUrl.DELETE_FRIEND, jsonJO, listener);
		} catch (JSONException e) {
			// A JSONException is only printed; the listener is not called.
			e.printStackTrace();
		}
		
	}
	/**
	 * 同意加好友
	 * @param user_id
	 * @param listener
	 */
	public void acceptFriend(String user_id, OnListener<String> listener)
	{
		JSONObject jsonJO;
		try {
			jsonJO = new JSONObject();
			jsonJO.put("inviter", FenraRaApplication.getUserInfo().getUser_id());
			jsonJO.put("invitee", user_id);
			handleFriend(FenraRaUrl.CHAT_ACCEPT, jsonJO, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 拒绝加好友
	 * @param user_id
	 * @param listener
	 */
	public void rejectFriend(String user_id, OnListener<String> listener)
	{
		JSONObject jsonJO;
		try {
			jsonJO = new JSONObject();
			jsonJO.put("inviter", FenraRaApplication.getUserInfo().getUser_id());
			jsonJO.put("invitee", user_id);
			handleFriend(FenraRaUrl.CHAT_REJECT, jsonJO, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加关注
	 * @param user_id
	 * @param listener
	 */
	public void attentionFriend(String user_id,final OnListener<String> listener)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			// Follow requests use user_id and other_id keys instead of inviter and invitee.
			jsonObject.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
			jsonObject.put("other_id", user_id);
			handleFriend(FenraRaUrl.ADD_ATTENTION, jsonObject, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理同意，加好友富足请求
	 * @param url
	 * @param jsonO
	 * @param listener
	 */
	private void handleFriend(String url, JSONObject jsonO,final OnListener<String> listener)
	{
		// When offline, nothing is sent and the listener is never called.
		if(CommonMethod.isNet(mContext)){
			MryStringRequest request = new MryStringRequest(url, jsonO, 
					new ResponseListener() {
				@Override
				public void onSuccess(String url, String data) {
					// Passes the raw response string through.
					listener.OnSuccess(data);
				}
				@Override
				public void onFailure(String url,BaseResult baseResult) {
					listener.OnFailure(baseResult==null?null:baseResult);
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Volley transport errors report a null failure object.
					listener.OnFailure(null);
				}
			});
			RequestManager.getInstance().addRequest(request, mContext);
		}
	}
	
	/**
	 * 从服务器获取三人域请求
	 * @param user_id
	 * @param listener
	 * @throws JSONException 
	 */
	private void syncThreeGroupFromNet(String user_id,final OnListener<List<RequestEntity>> listener) throws JSONException
	{
		
		// When offline, nothing is sent, so getThreeGroup callers see only the cached result.
		if(CommonMethod.isNet(mContext)){
			JSONObject jsonJO = new JSONObject();;
			jsonJO.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
			// No Volley error listener is given, so transport errors produce no callback here.
			MryStringRequest  request = new MryStringRequest(FenraRaUrl.TALK_THREE_PERSON, jsonJO, new ResponseListener() {
				@Override
				public void onSuccess(String url, String data) {
					if(!TextUtils.isEmpty(data)){
						final List<RequestEntity> fenraraEntityList = Parser.parseDoingList(data);
						if(fenraraEntityList!=null && fenraraEntityList.size()>=0){
							DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(),RequestEntity.class);
							// Server data replaces every local type "5" row before the new list is
							// saved.
							dbHelper.deleteBy("type", "5");
							// An empty server list clears the cache and reports the empty list.
							if(fenraraEntityList.size()>0){
									// The listener is told only after the save succeeds; a failed
									// save reports nothing.
									RequestLogic.saveRequestList(fenraraEntityList, new OnListenerNoArg() {
									
									@Override
									public void OnSuccess() {
										listener.OnSuccess(fenraraEntityList);
									}
									
									@Override
									public void OnFailure(String err) {
										
									}
								});
							} else listener.OnSuccess(fenraraEntityList);
							return;
						}
					}
					// Reached on an empty response or a null parse result.
					listener.OnFailure(null);
				}
				
				@Override
				public void onFailure(String url, BaseResult baseResult) {
					// Server failures report the message text, or null when there is no
					// BaseResult.
					listener.OnFailure(baseResult==null?null:baseResult.getMessage());
				}
			}, null);
			RequestManager.getInstance().addRequest(request, mContext);
		}
		
	}
	
	/**
	 * 判断是否在三人域里
	 * @param other_id
	 * @return
	 */
	public static boolean isDoing(String other_id){
		// Returns true when at least one row matches other_id as inviter or invitee together with
		// type "5". A SQLException gives false.
		try {
			DbHelper<RequestEntity> dao = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(),RequestEntity.class);
			List<RequestEntity> list =dao.getQueryBuilder().where().eq("inviter", other_id).or().eq("invitee", other_id).and().eq("type", "5")
					.query();
			if(list!=null && list.size()>0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
