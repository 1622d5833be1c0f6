/*
 * Stand-in for the Easemob chat SDK's EMMessage (the vendor SDK is not available here).
 * A chat message: sender, receiver, time, text body and the attributes the server attached
 * (a JSON object); a missing attribute throws EaseMobException.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, VOICE, IMAGE, VIDEO, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	public boolean isAcked;
	String msgId, from, to;
	long msgTime;
	Type type;
	MessageBody body;
	JSONObject attributes = new JSONObject();

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.direct = Direct.SEND;
		m.msgId = UUID.randomUUID().toString();
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public int getIntAttribute(String key) throws EaseMobException {
		try {
			return attributes.getInt(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public String getStringAttribute(String key) throws EaseMobException {
		try {
			return attributes.getString(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}
}
