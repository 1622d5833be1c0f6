/*
 * Stores talk notices as ORMLite rows keyed by the chat message id, so the same push received
 * twice maps to one row. The status column is a string; DiscoveryFragment counts the rows whose
 * status is "0" as unread talk messages.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A talk notice (comment, praise, reply) taken from a chat push, keyed by the chat message id.
 * Two notices are equal when their msgid is.
 */
@DatabaseTable(tableName = "TalkMessage")
public class TalkMessage {

	/**
	 * The chat message id is the primary key.
	 */
	@DatabaseField(columnName = "msgid", id = true)
	private String msgid;
	@DatabaseField(columnName = "talk_id")
	private String talk_id;
	@DatabaseField(columnName = "user_id")
	private String user_id;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "type")
	private String type;
	@DatabaseField(columnName = "time")
	private String time;
	@DatabaseField(columnName = "status")
	private String status;

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(String talk_id) {
		this.talk_id = talk_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Compares only msgid, using instanceof so subclasses may match; when this notice's msgid is
	 * null, equals returns false for every argument.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TalkMessage && msgid != null && msgid.equals(((TalkMessage) o).msgid);
	}

	/**
	 * Matches equals: equal msgids give equal hashes, and a null msgid hashes to 0.
	 */
	@Override
	public int hashCode() {
		return msgid == null ? 0 : msgid.hashCode();
	}
}
