/*
 * Generic data access for one entity class through OrmLite. Each call gets the dao from the
 * helper, runs one query, insert, update or delete, and turns a SQLException into a log line and a
 * fallback value. List queries fall back to an empty list, counts to -1, and object results to
 * null. The map-based queries and queryDesc share the private where builder, which adds one eq
 * clause per map entry and then joins them all with a single and or or.
 */
package com.fenrara.dao;

import com.fenrara.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps the OrmLite dao of one entity class. SQL errors are logged; the methods then return an
 * empty list or -1.
 */
public class DbHelper<T> {
	private OrmLiteSqliteOpenHelper db;
	private Class<T> clazz;

	/**
	 * db may still be null here (before login); it is first used by the query methods.
	 */
	public DbHelper(OrmLiteSqliteOpenHelper db, Class<T> clazz) {
		this.db = db;
		this.clazz = clazz;
	}

	/**
	 * The dao is asked of the helper on each call, so the current helper in db is used every time.
	 */
	private Dao<T, Object> dao() throws SQLException {
		return db.getDao(clazz);
	}

	public List<T> queryForEq(String column, Object value) {
		try {
			return dao().queryForEq(column, value);
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}

	/**
	 * Rows matching every (or, with or, any) column/value pair; an empty map gives no rows.
	 */
	private Where<T, Object> where(QueryBuilder<T, Object> qb, Map<String, Object> maps, boolean or) throws SQLException {
		Where<T, Object> where = qb.where();
		// One equality clause per entry, in the map's iteration order.
		for (Map.Entry<String, Object> entry : maps.entrySet()) {
			where.eq(entry.getKey(), entry.getValue());
		}
		// A single pair stands alone; and(n) and or(n) join the last n clauses. Example: {sex=1,
		// city=x} with or false gives sex = 1 AND city = x.
		if (maps.size() > 1) {
			if (or) {
				where.or(maps.size());
			} else {
				where.and(maps.size());
			}
		}
		return where;
	}

	private List<T> query(Map<String, Object> maps, boolean or) {
		try {
			// A null or empty map returns an empty list without touching the database, so it never
			// means all rows.
			if (maps != null && !maps.isEmpty()) {
				return where(dao().queryBuilder(), maps, or).query();
			}
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}

	public List<T> queryForEq(Map<String, Object> maps) {
		return query(maps, false);
	}

	public List<T> queryForOr(Map<String, Object> maps) {
		return query(maps, true);
	}

	public List<T> queryForAll() {
		try {
			return dao().queryForAll();
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}

	/**
	 * @param page starts at 1
	 */
	public List<T> query(long pageSize, long page) {
		try {
			// Offset example: pageSize 20 and page 3 skip (3 - 1) * 20 = 40 rows and return rows
			// 41 to 60.
			return dao().queryBuilder().limit(pageSize).offset((page - 1) * pageSize).query();
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}

	/**
	 * One page (from 1) of the rows matching every pair, newest orderColumn first.
	 */
	public List<T> queryDesc(Map<String, Object> maps, long pageSize, long page, String orderColumn) {
		try {
			QueryBuilder<T, Object> qb = dao().queryBuilder();
			where(qb, maps, false);
			// Passing false to orderBy sorts descending; paging then works as in query(pageSize,
			// page).
			return qb.orderBy(orderColumn, false).limit(pageSize).offset((page - 1) * pageSize).query();
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}

	public QueryBuilder<T, Object> getQueryBuilder() {
		try {
			return dao().queryBuilder();
		} catch (SQLException e) {
			L.e(e);
		}
		// Null when the dao cannot be obtained, so callers have to check before building.
		return null;
	}

	public T createIfNotExists(T t) {
		try {
			return dao().createIfNotExists(t);
		} catch (SQLException e) {
			L.e(e);
		}
		// Null on a SQL failure, otherwise the stored or already existing row as the dao returns
		// it.
		return null;
	}

	public T createNotExists(T t) {
		return createIfNotExists(t);
	}

	public int create(T t) {
		try {
			return dao().create(t);
		} catch (SQLException e) {
			L.e(e);
		}
		// -1 on a SQL failure, otherwise the dao's count of changed rows.
		return -1;
	}

	public int update(T t) {
		try {
			return dao().update(t);
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}

	/**
	 * Sets the columns in values on the rows where column equals value.
	 */
	public int update(Map<String, Object> values, String column, Object value) {
		try {
			UpdateBuilder<T, Object> ub = dao().updateBuilder();
			// Each entry sets one column, and every row where column equals value receives the
			// same values.
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				ub.updateColumnValue(entry.getKey(), entry.getValue());
			}
			ub.where().eq(column, value);
			return ub.update();
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}

	public int remove(T t) {
		return delete(t);
	}

	public int delete(T t) {
		try {
			return dao().delete(t);
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}

	public int delete(String id) {
		try {
			return dao().deleteById(id);
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}

	public int deleteBy(String column, Object value) {
		try {
			DeleteBuilder<T, Object> deleteBuilder = dao().deleteBuilder();
			deleteBuilder.where().eq(column, value);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}

	public int clear() {
		try {
			// No where clause is added, so every row of the table is deleted.
			return dao().deleteBuilder().delete();
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}
}
