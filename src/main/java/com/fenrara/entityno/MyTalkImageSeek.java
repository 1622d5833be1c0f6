/*
 * Holds a list of TalkEntity items under the talk_images field; it stays null until setTalk_images
 * is called.
 */
package com.fenrara.entityno;

import java.util.List;

public class MyTalkImageSeek {

	private List<TalkEntity> talk_images;

	public List<TalkEntity> getTalk_images() {
		return talk_images;
	}

	public void setTalk_images(List<TalkEntity> talk_images) {
		this.talk_images = talk_images;
	}
}
