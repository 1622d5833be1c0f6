/*
 * Result callback with no success payload and a string failure message.
 */
package com.fenrara.listener;

public interface OnListenerNoArg {
	
	public void OnSuccess();
	
	public void OnFailure(String err);
}
