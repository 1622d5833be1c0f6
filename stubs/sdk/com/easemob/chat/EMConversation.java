/*
 * Stand-in for the Easemob chat SDK's EMConversation (the vendor SDK is not available here).
 * The in-memory messages exchanged with one user and the count of those not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	List<EMMessage> messages = new ArrayList<>();
	int unread;

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnsetMsgCount() {
		unread = 0;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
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
