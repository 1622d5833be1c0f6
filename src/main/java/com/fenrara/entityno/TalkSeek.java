package com.fenrara.entityno;

import java.util.List;

/**
 * Response wrapper; the list sits under "talks".
 */
public class TalkSeek {

	private List<TalkEntity> talks;

	public List<TalkEntity> getTalks() {
		return talks;
	}
}
