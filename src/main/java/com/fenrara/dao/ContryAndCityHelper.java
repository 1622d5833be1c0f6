/*
 * Opens the SQLite database that holds the country-and-city table through OrmLite and creates that
 * one table when the database is first built. Callers get at the rows only through a DAO that is
 * created on first request and then reused. The stored version number decides when onUpgrade runs.
 */
package com.fenrara.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenrara.entityno.ContryAndCityEntity;

import java.sql.SQLException;

public class ContryAndCityHelper extends OrmLiteSqliteOpenHelper{
	
	public static final String DATABASE_NAME="contry_and_city";
	public static final String TABLE_NAME="contryandcityentity";

	/**
	 * On open, a stored version different from this one runs onUpgrade, so raising this number
	 * wipes every stored country and city row.
	 */
	private static final int DATABASE_VERSION=32;
	private Dao<ContryAndCityEntity, String> contryAndCityDao;

	public ContryAndCityHelper(Context context) {
		super(context, DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// An SQLException is only printed, so a failed create leaves no table and nothing
			// tells the caller.
			TableUtils.createTable(connectionSource, ContryAndCityEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The upgrade drops the table and builds it again, empty, with onCreate.
			TableUtils.dropTable(connectionSource, ContryAndCityEntity.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call asks OrmLite for the DAO and keeps it in the field; later calls return that
	 * same instance without a lookup.
	 */
	public Dao<ContryAndCityEntity, String> getContryAndCityDao() throws SQLException{
        if(contryAndCityDao==null){
            contryAndCityDao=getDao(ContryAndCityEntity.class);
        }
        return contryAndCityDao;
    }

}
