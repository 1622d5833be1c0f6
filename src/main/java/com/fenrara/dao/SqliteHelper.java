/*
 * Opens a per-user SQLite database whose file name is given by the caller, with the schema version
 * taken from the app's version code, so each new build can raise it. On first creation onCreate
 * builds tables for thirteen entity classes. On upgrade, only a database older than version 3 is
 * rebuilt: dropTableAndReCreate drops all thirteen tables and calls onCreate again, so stored rows
 * are lost. A database at version 3 or later keeps its tables as they are.
 */
package com.fenrara.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenrara.FenraRaApplication;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.Config;
import com.fenrara.entityno.FollowEntity;
import com.fenrara.entityno.MarriageEntity;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.entityno.SimpleUserInfo;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.TalkPicBigEntity;
import com.fenrara.entityno.TalkPicSmallEntity;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.entityno.UserInfo;
import com.fenrara.image.ImageItem;

import java.sql.SQLException;

public class SqliteHelper extends OrmLiteSqliteOpenHelper{

	//每次升级版本号都要增加
	private final static int DATABASE_VERSION=AppInfo.getInstace().getVersionCode();
	
	/**
	 * The uidDB argument is the database file name, so each distinct value opens its own separate
	 * database file under the application context.
	 */
	public SqliteHelper(String uidDB) {
		super(FenraRaApplication.getContext(), uidDB,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// SQLException aborts the whole list, so any table after the failing call is not created;
		// the error is logged and not rethrown.
		try {
			//这里将需要创建,更新表的实体类添加
			TableUtils.createTableIfNotExists(connectionSource,UserInfo.class);
			// Only the first two calls tolerate a table that already exists; each createTable
			// after them throws if its table is present, which skips every later table.
			TableUtils.createTableIfNotExists(connectionSource,RequestEntity.class);
			TableUtils.createTable(connectionSource, MarriageEntity.class);
			TableUtils.createTable(connectionSource, TalkEntity.class);
			TableUtils.createTable(connectionSource, TalkCommnetEntity.class);
			TableUtils.createTable(connectionSource, TalkPraiseEntity.class);
			TableUtils.createTable(connectionSource, TalkPicBigEntity.class);
			TableUtils.createTable(connectionSource, TalkPicSmallEntity.class);
			TableUtils.createTable(connectionSource, FollowEntity.class);
			TableUtils.createTable(connectionSource, Config.class);
			TableUtils.createTable(connectionSource, SimpleUserInfo.class);
			TableUtils.createTable(connectionSource, ImageItem.class);
			TableUtils.createTable(connectionSource, TalkMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(SqliteHelper.class.getName(), "Unable to onCreate datbases", e);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Upgrades from version 3 or above do nothing, so a schema change for those databases
		// needs a new branch here. For example, oldVersion 2 rebuilds every table empty, while
		// oldVersion 3 keeps all data and columns unchanged.
		if(oldVersion<3){
			try {
				dropTableAndReCreate(db, connectionSource);
			}catch(Exception e){
				dropTableAndReCreate(db, connectionSource);
				e.printStackTrace();
				Log.e(SqliteHelper.class.getName(), "Unable to onUpgrade datbases", e);
			}
		}
	}

	
	/**
	 * Each dropTable is called with ignoreErrors set to true, so a table that is already missing
	 * does not stop the later drops. The list mirrors onCreate, and a class added to one list must
	 * be added to the other.
	 */
	private final void dropTableAndReCreate(SQLiteDatabase db,
			ConnectionSource connectionSource) {
		try {
			//这里将需要创建,更新表的实体类添加
			TableUtils.dropTable(connectionSource, UserInfo.class, true);
			TableUtils.dropTable(connectionSource, RequestEntity.class, true);
			TableUtils.dropTable(connectionSource, MarriageEntity.class, true);
			TableUtils.dropTable(connectionSource, TalkEntity.class, true);
			TableUtils.dropTable(connectionSource, TalkCommnetEntity.class, true);
			TableUtils.dropTable(connectionSource, TalkPraiseEntity.class, true);
			TableUtils.dropTable(connectionSource, TalkPicBigEntity.class, true);
			TableUtils.dropTable(connectionSource, TalkPicSmallEntity.class, true);
			TableUtils.dropTable(connectionSource, FollowEntity.class, true);
			TableUtils.dropTable(connectionSource, Config.class, true);
			TableUtils.dropTable(connectionSource, SimpleUserInfo.class, true);
			TableUtils.dropTable(connectionSource, ImageItem.class, true);
			TableUtils.dropTable(connectionSource, TalkMessage.class, true);
			// Every table has just been dropped, so the plain createTable calls in onCreate find
			// no existing table to clash with.
			onCreate(db, connectionSource);
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

}
