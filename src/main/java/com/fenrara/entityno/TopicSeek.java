package com.fenrara.entityno;

import java.util.List;

/**
 * Response wrapper; the list sits under "topics".
 */
public class TopicSeek {

	private List<TopicEntity> topics;

	public List<TopicEntity> getTopics() {
		return topics;
	}
}
