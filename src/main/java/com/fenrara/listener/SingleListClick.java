/*
 * List click callback that passes a code string and a resource id.
 */
package com.fenrara.listener;

public interface SingleListClick {
	public void onClick(String codeStr,int resID);
}
