package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A country (category "1"), province ("2") or city ("3") row of the prebuilt region DB.
 */
@DatabaseTable(tableName = "contryandcityentity")
public class ContryAndCityEntity {

	@DatabaseField(columnName = "code", id = true)
	private String code;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "category")
	private String category;
	/**
	 * Selection marker of the region list; not a column.
	 */
	private String extra;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
