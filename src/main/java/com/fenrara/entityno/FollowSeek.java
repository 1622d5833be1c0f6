package com.fenrara.entityno;

import java.util.List;

/**
 * Response wrapper; the list sits under "follows".
 */
public class FollowSeek {

	private List<FollowEntity> follows;

	public List<FollowEntity> getFollows() {
		return follows;
	}
}
