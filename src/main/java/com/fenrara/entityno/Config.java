/*
 * Stores app-wide share and team settings as one ORMLite row in the Config table. The row is keyed
 * by an id that the caller supplies rather than one the database generates. ConfigGson wraps a
 * single Config in its config field. Because ConfigGson is a non-static inner class, each of its
 * instances belongs to an enclosing Config.
 */
package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Config")
public class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	public class ConfigGson {

		private static final long serialVersionUID = 1L;
		public Config config;
		public Config getConfig() {
			return config;
		}
		public void setConfig(Config config) {
			this.config = config;
		}
	}
	
	/**
	 * The id column is the primary key and is declared with id = true, not generatedId, so the
	 * caller must set it, and two objects with the same id refer to the same row.
	 */
	@DatabaseField(columnName="id", id = true)
	private int id;
	@DatabaseField(columnName="share_title")
	private String share_title;
	@DatabaseField(columnName="share_text")
	private String share_text;
	@DatabaseField(columnName="share_icon")
	private String share_icon;
	@DatabaseField(columnName="team_intro")
	private String team_intro;
	@DatabaseField(columnName="download_page")
	private String download_page;
	/**
	 * Stored as a long, unlike the String timestamps kept by the other entities in this package.
	 */
	@DatabaseField(columnName="utime")
	private long utime;
	
	
	public String getShare_icon() {
		return share_icon;
	}
	public void setShare_icon(String share_icon) {
		this.share_icon = share_icon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getShare_text() {
		return share_text;
	}
	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}
	public String getTeam_intro() {
		return team_intro;
	}
	public void setTeam_intro(String team_intro) {
		this.team_intro = team_intro;
	}
	public long getUtime() {
		return utime;
	}
	public void setUtime(long utime) {
		this.utime = utime;
	}
	public String getDownload_page() {
		return download_page;
	}
	public void setDownload_page(String download_page) {
		this.download_page = download_page;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	
	
}
