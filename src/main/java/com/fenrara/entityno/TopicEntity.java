package com.fenrara.entityno;

/**
 * A topic of the topic list.
 */
public class TopicEntity {

	public String aid;
	public String name;
	public String desc;
	public String icon;
}
