package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One big picture URL of a talk; the URL is the key, so saving a talk again adds no duplicates.
 */
@DatabaseTable(tableName = "TalkPicBigEntity")
public class TalkPicBigEntity {

	@DatabaseField(columnName = "picBigUrl", id = true)
	public String picBigUrl;
	@DatabaseField(columnName = "talk_id")
	public String talk_id;
}
