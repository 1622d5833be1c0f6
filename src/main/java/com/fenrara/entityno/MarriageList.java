/*
 * Holds a list of MarriageEntity items under the users field; it stays null until setUsers is
 * called.
 */
package com.fenrara.entityno;

import java.util.List;

/**
 * 约单列表接口返回
 */

public class MarriageList {

	private List<MarriageEntity> users;

	public List<MarriageEntity> getUsers() {
		return users;
	}

	public void setUsers(List<MarriageEntity> users) {
		this.users = users;
	}
	
}
