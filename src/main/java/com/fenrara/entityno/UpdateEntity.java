package com.fenrara.entityno;

/**
 * Reply of the update check; update is set when status is true.
 */
public class UpdateEntity {

	public boolean status;
	public Update update;

	public static class Update {
		public String url;
		public String text;
	}
}
