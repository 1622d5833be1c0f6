/*
 * Holds a list of TalkCommnetEntity items under the comments field; it stays null until
 * setComments is called.
 */
package com.fenrara.entityno;

import java.util.List;

public class TalkCommentSeek {

	private List<TalkCommnetEntity> comments;

	public List<TalkCommnetEntity> getComments() {
		return comments;
	}

	public void setComments(List<TalkCommnetEntity> comments) {
		this.comments = comments;
	}
	
	
}
