/*
 * Holds the type, sender nickname, sender id and content of one system push as plain mutable
 * strings; it has no ORMLite annotations and so maps to no table.
 */
package com.fenrara.entityno;

/**
 * A system push read from the chat message attributes.
 */
public class NormalPushEntity {

	private String type;
	private String nickname;
	private String from;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
