package com.fenrara.entity;

/**
 * Type (see PushType) and sender of the latest chat notification.
 */
public class NotifMark {

	private String type;
	private String from;

	public NotifMark(String type, String from) {
		this.type = type;
		this.from = from;
	}

	public String getType() {
		return type;
	}
}
