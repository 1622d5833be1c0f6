package com.fenrara.entityno;

import java.util.List;

/**
 * Response wrapper; the list sits under "praises".
 */
public class TalkPraiseSeek {

	private List<TalkPraiseEntity> praises;

	public List<TalkPraiseEntity> getPraises() {
		return praises;
	}
}
