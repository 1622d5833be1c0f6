package com.fenrara.entityno;

/**
 * The result of an action request, read with Gson.
 */
public class ResultStatus {
	private int status;
	private int data;
	private String comment_id;
	private String praise_id;

	public int getStatus() {
		return status;
	}

	public int getData() {
		return data;
	}

	public String getComment_id() {
		return comment_id;
	}

	public String getPraise_id() {
		return praise_id;
	}
}
