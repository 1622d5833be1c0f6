/*
 * Request callback that receives the URL plus either a raw string result or a BaseResult failure.
 */
package com.fenrara.listener;

import com.fenrara.entityno.BaseResult;

public interface ResponseListener {
	public void onSuccess(String url, String result) ;
	public void onFailure(String url, BaseResult baseResult);
}
