/*
 * Opens the talk database through a new TalkHelper and keeps its TalkEntity DAO; if fetching the
 * DAO throws SQLException, the trace is printed and talkDao stays null.
 */
package com.fenrara.dao.logic;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenrara.dao.TalkHelper;
import com.fenrara.entityno.TalkEntity;

import java.sql.SQLException;

/**
 * 列表数据业务封装
 * 
 */
public class TalkDBLogic {

    private Context mContext;

    public static final String PREFERENCE_KEY = "copied";

    private Dao<TalkEntity, String> talkDao;

    public TalkDBLogic(Context context) {

        try {
            mContext = context;
            TalkHelper talkHelper = new TalkHelper(context);

            talkDao = talkHelper.getTalkDao();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



}
