/*
 * Stand-in for the Easemob chat SDK's ConnectionListener (the vendor SDK is not available here).
 * EMChatManager calls onDisConnected("conflict") when the server reports that the same user
 * logged in elsewhere; the other methods are never called by the stand-in.
 */
package com.easemob.chat;

public interface ConnectionListener {
	void onConnecting(String progress);

	void onConnected();

	void onDisConnected(String error);

	void onReConnected();

	void onReConnecting();
}
