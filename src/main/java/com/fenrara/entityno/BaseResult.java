/*
 * Plain holder of the server's reply envelope; result stays raw JSON text for the caller to parse
 * into its own type, and stime can be set but has no getter.
 */
package com.fenrara.entityno;

/**
 * The server's answer envelope: code ("200" = success), stime, message and result (JSON text).
 */
public class BaseResult {
	private String code;
	private String stime;
	private String message;
	private String result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
