/*
 * Click callback that receives two strings, a first and a second value.
 */
package com.fenrara.listener;

public interface OnDoubleListListener {
	public void onClick(String first,String second);
}
