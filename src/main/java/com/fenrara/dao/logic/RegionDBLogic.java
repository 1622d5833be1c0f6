/*
 * Answers lookups on the country and city table, whose rows carry a category level, a code and a
 * name. Queries filter by category ("1", "2" or "3") plus an exact name or code, or a code prefix.
 * The single-value lookups return the first match or null, and the list lookups return whole
 * result lists. The DAO is fetched once in the constructor and shared by every query. copyCityDB
 * copies the contry_and_city database file in the background through FileUtils.copy2DB and then
 * saves the PREFERENCE_KEY flag.
 */
package com.fenrara.dao.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.fenrara.FenraRaApplication;
import com.fenrara.dao.ContryAndCityHelper;
import com.fenrara.entityno.ContryAndCityEntity;
import com.fenrara.utils.FileUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 列表数据业务封装
 * 
 */
public class RegionDBLogic {

    private Context mContext;

    public static final String PREFERENCE_KEY = "copied";

    private Dao<ContryAndCityEntity, String> contryAndCityDao;

    /**
     * If the DAO cannot be obtained, the SQLException is printed and contryAndCityDao stays null,
     * so every later query fails with a NullPointerException instead.
     */
    public RegionDBLogic(Context context) {
        try {
            mContext = context;
            ContryAndCityHelper contryAndCityHelper = new ContryAndCityHelper(context);
            contryAndCityDao = contryAndCityHelper.getContryAndCityDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The category comes from the code's length: a 2-character code such as "86" gives "1", four
     * characters give "2" and six give "3". Any other length throws IllegalArgumentException,
     * which is not caught here, and a null code throws NullPointerException; only a SQLException
     * is turned into a null result.
     */
    public String getNameByCode(String codeStr) {
        List<ContryAndCityEntity> codeList;
        try {
            String category;
            if (codeStr.length() == 6) {
                category = "3";
            } else if (codeStr.length() == 4) {
                category = "2";
            } else if (codeStr.length() == 2) {
                category = "1";
            } else {
                throw new IllegalArgumentException("参数code长度异常,code:" + codeStr);
            }

            codeList = contryAndCityDao.queryBuilder().where().eq("category", category).and().eq("code", codeStr)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            codeList = null;
        }

        return codeList != null && codeList.size() > 0 ? codeList.get(0).getName() : null;
    }

    /**
     * Returns the code of the first row with exactly this category and name, or null;
     * SQLExceptions reach the caller.
     */
    public String getCodeByName(String nameStr, String category) throws Exception {

        if ("3".equals(category)) {

        }
        List<ContryAndCityEntity> codeList;
        codeList = contryAndCityDao.queryBuilder().where().eq("category", category).and().eq("name", nameStr).query();

        return codeList != null && codeList.size() > 0 ? codeList.get(0).getCode() : null;
    }

    /**
     * Looks the name up at category 3 first and tries category 2 only when that gives no usable
     * code; a name found only at level 2 therefore yields its level-2 code.
     */
    public String getCityCodeByCityName(String cityStr) throws Exception {
        // 直辖市在县区为空
        List<ContryAndCityEntity> codeList;
        codeList = contryAndCityDao.queryBuilder().where().eq("category", "3").and().eq("name", cityStr).query();

        String cityCode = codeList != null && codeList.size() > 0 ? codeList.get(0).getCode() : null;

        // isEmpty treats null and "" alike, so a category 3 match whose code is empty also falls
        // back to the category 2 query, which then replaces codeList.
        if (TextUtils.isEmpty(cityCode)) {
            codeList = contryAndCityDao.queryBuilder().where().eq("category", "2").and().eq("name", cityStr).query();
        }

        // The code of whichever level matched, null when neither did.
        String code = codeList != null && codeList.size() > 0 ? codeList.get(0).getCode() : null;

        return code;
    }

    /**
     * Unlike the one-argument overload, this searches category 3 only and has no fallback to
     * category 2.
     */
    public String getCityCodeByCityName(String provinceStr, String cityStr) throws Exception {
        List<ContryAndCityEntity> codeList;
        codeList = contryAndCityDao.queryBuilder().where().eq("category", "3").and().eq("name", cityStr).query();

        String cityCode = codeList != null && codeList.size() > 0 ? codeList.get(0).getCode() : null;

        return cityCode;
    }

    /**
     * LIKE treats % and _ inside code as wildcards. With code "12" it matches "1201" and "12"
     * itself but not "0120"; a null code becomes the pattern "null%".
     */
    public List<ContryAndCityEntity> getCityListByProvincesCode(String code) throws Exception {
        List<ContryAndCityEntity> resultList;
        // Prefix match on code: the category 3 codes that start with the province's digits.
        resultList = contryAndCityDao.queryBuilder().where().eq("category", "3").and().like("code", code + "%")
                .query();

        return resultList;
    }

    /**
     * This is an exact match on code, so the list holds only category 2 rows whose code equals the
     * argument, and it is empty, not null, when nothing matches.
     */
    public List<ContryAndCityEntity> getProvincesListByContryCode(String code) throws Exception {

        List<ContryAndCityEntity> resultList;
        resultList = contryAndCityDao.queryBuilder().where().eq("category", "2").and().eq("code", code).query();

        return resultList;
    }

    /**
     * Rows come back in whatever order the database returns them; no ordering is applied.
     */
    public List<ContryAndCityEntity> getChinaProvinces() throws Exception {

        List<ContryAndCityEntity> resultList;
        // The category 2 codes that start with "86".
        resultList = contryAndCityDao.queryBuilder().where().eq("category", "2").and().like("code", "86%").query();

        return resultList;
    }

    /**
     * 查询所有地区
     */
    public List<ContryAndCityEntity> getAllContryAndCity() throws Exception {
        // Returns rows of every category, with no filter.
        return contryAndCityDao.queryForAll();
    }

    /**
     * 将assets传下来的db文件copy到data目录下
     */
    public void copyCityDB() {
        // execute returns at once, so the copy may still be running when this method returns; the
        // saved flag is the only signal here that it ran.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Target is the app's private databases directory, where ContryAndCityHelper opens it.
                FileUtils.copy2DB(mContext, mContext.getDatabasePath("contry_and_city").getParent(), "contry_and_city");
                // The flag is saved only after copy2DB returns normally; if copy2DB throws,
                // doInBackground ends before this line and the flag stays unset.
                FenraRaApplication.getPreferencesUtils().save(PREFERENCE_KEY, true);
                return null;
            }

        }.execute();
    }
}
