/*
 * Serializable holder for one post's text, image list, timestamp and author fields;
 * getSerialversionuid returns the serial version constant.
 */
package com.fenrara.entityno;

import java.io.Serializable;
import java.util.List;

public class MyTalkImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ctime;
	public String text;
	public List<String> images;
	public String talk_id;
	public String user_id;
	public String avatar;
	public String username;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	
}
