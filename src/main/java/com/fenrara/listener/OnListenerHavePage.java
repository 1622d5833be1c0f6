/*
 * Result callback whose success also passes an int named isLast alongside the data.
 */
package com.fenrara.listener;

public interface OnListenerHavePage <T>{
	
	public void OnSuccess(int isLast,T data);
	
	public void OnFailure(Object data);
}
