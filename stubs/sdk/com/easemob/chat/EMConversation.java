/*
 * Stand-in for the Easemob chat SDK's EMConversation (the vendor SDK is not available here).
 * The messages exchanged with one user and the count of those not yet read (stored by EMChatManager).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	final String name;
	List<EMMessage> messages = new ArrayList<>();
	int unread;

	EMConversation(String name) {
		this.name = name;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnsetMsgCount() {
		unread = 0;
		EMChatManager.getInstance().save(this);
	}

	public void markAllMessagesAsRead() {
		resetUnsetMsgCount();
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
