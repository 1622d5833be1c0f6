/*
 * Turns a chat message carrying push attributes into a NormalPushEntity and, through
 * saveRequestEntity, merges it into the RequestEntity table once the sender's profile is known.
 * Push types map to stored types as 1 to 1, 2 to 5 and 3 to 3.
 */
package com.fenrara.utils;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.fenrara.FenraRaApplication;
import com.fenrara.dao.DbHelper;
import com.fenrara.entityno.NormalPushEntity;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.entityno.SimpleUserInfo;
import com.fenrara.listener.GetPushUserInfoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushUtils {
	/**
	 * 处理系统消息
	 * @param message
	 */
	public static NormalPushEntity handleNormalPush(EMMessage message) throws EaseMobException{
		
		// attribute_type
		String type = null;
		String nickname = null;
		try{
			// A missing or mistyped attribute throws here; the exception is printed, and the
			// still-null field makes the method return null below.
			type = message.getIntAttribute("attribute_type") + "";
			nickname = message.getStringAttribute("attribute_username");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(type)){
			// Assumes the body is text; any other body type throws ClassCastException to the
			// caller.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			String content = txtBody.getMessage();
			String from = message.getStringAttribute("attribute_from");
			if(!TextUtils.isEmpty(nickname) &&  !TextUtils.isEmpty(type)){
				NormalPushEntity entity = new NormalPushEntity();
				entity.setType(type);
				entity.setFrom(from);
				entity.setNickname(nickname);
				entity.setContent(content);
				
				saveRequestEntity(entity);
				return entity;
			}
		}
		return null;
	}
	
	public static void saveRequestEntity(final NormalPushEntity pushEntity){
		// The entity is saved only later, from onGet; this method returns before that happens.
		PushUserInfoUtils.getSimpleUserInfo(pushEntity.getFrom(), new GetPushUserInfoListener() {
			
			@Override
			public void onGet(SimpleUserInfo pushUserInfo) {
				if(pushUserInfo!=null){
					DbHelper<RequestEntity> normalDBHelper = new DbHelper<RequestEntity>(
							FenraRaApplication.getBaseHelper(), RequestEntity.class);
					Map<String, Object> eq = new HashMap<String, Object>();
					eq.put("inviter", pushEntity.getFrom());
					// Both columns are keyed to the sender id; the first returned row, if any, is
					// updated instead of a new one being created.
					eq.put("invitee", pushEntity.getFrom());
					List<RequestEntity> list = normalDBHelper.queryForOr(eq);
					// 更新对方消息(是对方)
					if(list!=null && list.size() > 0 ){
						RequestEntity dbEentity = list.get(0);
						// A type-1 push does not overwrite a row already at type 5; a type outside
						// 1 to 3 leaves the stored type as it was, but the row is still updated.
						if(!("1".equals(pushEntity.getType()) && dbEentity.getType().equals("5"))){
							if("1".equals(pushEntity.getType())){
								dbEentity.setType("1");
							}else if("2".equals(pushEntity.getType())){
								dbEentity.setType("5");
							}else if("3".equals(pushEntity.getType())){
								dbEentity.setType("3");
							}							
							
							// When the signed-in user is the stored inviter, the roles are swapped
							// so the sender becomes the inviter.
							if(FenraRaApplication.getUserInfo().getUser_id().equals(dbEentity.getInviter())){
								dbEentity.setInviter(pushEntity.getFrom());
								dbEentity.setInvitee(FenraRaApplication.getUserInfo().getUser_id());
							}
							normalDBHelper.update(dbEentity);
						}
					}else{
						RequestEntity requestEntity = new RequestEntity();
						requestEntity.setAvatar(pushUserInfo.getAvatar());
						requestEntity.setInviter(pushUserInfo.getUser_id());
						String type = pushEntity.getType();
						if("1".equals(type)){
							requestEntity.setType("1");
						}else if("2".equals(type)){
							requestEntity.setType("5");
						}else if("3".equals(type)){
							requestEntity.setType("3");
						}else{
							requestEntity.setType(null);
						}
						// Types outside 1 to 3 yield null, and then no row is created.
						if(requestEntity.getType()!=null){
							requestEntity.setInvitee(FenraRaApplication.getUserInfo().getUser_id());
							requestEntity.setUsername(pushUserInfo.getUsername());
							requestEntity.setUtime(System.currentTimeMillis()+"");
							requestEntity.setLastMessage(pushEntity.getContent());
							normalDBHelper.createIfNotExists(requestEntity);
						}
					}
				}
				
			}
		});
	}
	
}
