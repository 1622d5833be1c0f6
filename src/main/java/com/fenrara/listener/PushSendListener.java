/*
 * Send outcome callback: a uuid string on success, a message on failure.
 */
package com.fenrara.listener;

public interface PushSendListener {
	public void success(String uuid);
	public void failed(String msg);
}
