/*
 * Generic result callback: typed data on success, an untyped object on failure.
 */
package com.fenrara.listener;

public interface OnListener <T>{
	
	public void OnSuccess(T data);
	
	public void OnFailure(Object o);
	
}
