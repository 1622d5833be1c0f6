/*
 * Holds a single TalkEntity under the detail field; it stays null until setDetail is called.
 */
package com.fenrara.entityno;

public class TalkDetailEntity {

	private TalkEntity detail;

	public TalkEntity getDetail() {
		return detail;
	}

	public void setDetail(TalkEntity detail) {
		this.detail = detail;
	}
	
}
