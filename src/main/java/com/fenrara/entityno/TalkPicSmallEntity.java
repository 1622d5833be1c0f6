package com.fenrara.entityno;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One small picture URL of a talk; the URL is the key, so saving a talk again adds no duplicates.
 */
@DatabaseTable(tableName = "TalkPicSmallEntity")
public class TalkPicSmallEntity {

	@DatabaseField(columnName = "picSmallUrl", id = true)
	public String picSmallUrl;
	@DatabaseField(columnName = "talk_id")
	public String talk_id;
}
