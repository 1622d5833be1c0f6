/*
 * Opens the SQLite database file "talk" through ORMLite and creates the talk, talk comment and
 * talk praise tables on first use. On any upgrade it drops all three tables and creates them
 * again, empty. getTalkDao hands out one lazily built DAO for TalkEntity rows.
 */
package com.fenrara.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkPraiseEntity;

import java.sql.SQLException;

public class TalkHelper extends OrmLiteSqliteOpenHelper {

    public final static String DATABASE_NAME = "talk";

    public final static String TABLE_NAME = "talk";

    /**
     * Raising this number makes onUpgrade drop all three tables, so stored talk rows are lost
     * rather than migrated.
     */
    private static final int DATABASE_VERSION = 32;


    private Dao<TalkEntity, String> talkDao;

    public TalkHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created in order; a SQLException stops at the failing table, so the later
            // tables are skipped and the error is only printed.
            TableUtils.createTable(connectionSource, TalkEntity.class);
            TableUtils.createTable(connectionSource, TalkCommnetEntity.class);
            TableUtils.createTable(connectionSource, TalkPraiseEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true makes a table that does not exist harmless, so the upgrade still
            // reaches onCreate.
            TableUtils.dropTable(connectionSource, TalkEntity.class, true);
            TableUtils.dropTable(connectionSource, TalkCommnetEntity.class, true);
            TableUtils.dropTable(connectionSource, TalkPraiseEntity.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Recreate the dropped tables with the new schema
        onCreate(db, connectionSource);
    }

    public Dao<TalkEntity, String> getTalkDao() throws SQLException {
        // The first call builds the DAO from this helper and caches it; later calls return that
        // same instance.
        if (talkDao == null) {
            talkDao = getDao(TalkEntity.class);
        }

        return talkDao;
    }

}
