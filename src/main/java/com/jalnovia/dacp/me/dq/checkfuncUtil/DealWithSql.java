/*
 * Runs SQL against named data sources for the data-quality checks and shapes the results for
 * callers. Each helper builds its own JdbcTemplate from the database name, except the JSON
 * helpers, which use the SqlQuery bean. Most helpers first pass the text through stripSql, so a
 * statement ending in one semicolon can run or be wrapped in a subquery; execSqls sends its
 * statements unchanged. Most failures are logged as warnings and turned into a return value (-1,
 * null or an empty list); the JSON helpers and getDataSourceType do not catch.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DealWithSql {

	private static final Logger logger = LoggerFactory.getLogger(DealWithSql.class);

	/**
	 * Builds the result map with the keys result, remark and extend_info; DealWithString builds
	 * the same shape.
	 */
	public static Map<String, Object> initRsMap(String result, String remark, String extend_info) {
		Map<String, Object> rsmap = new HashMap<String, Object>();
		rsmap.put("result", result);
		rsmap.put("remark", remark);
		rsmap.put("extend_info", extend_info);
		return rsmap;
	}

	/**
	 * Runs the statements in array order and stops at the first one that throws, returning -1; the
	 * statements before it have already been sent. Returns 0 when all succeed, including for an
	 * empty array.
	 */
	public static Integer execSqls(String dbname, String[] sqls) {

		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
		Integer i = 0;
		while (i < sqls.length) {
			try {
				jdbcTemplate.update(sqls[i]);
			} catch (Exception e) {
				logger.warn("执行SQL报错,数据库:" + dbname + ",SQL:" + sqls[i]);
				return -1;
			}
			i++;
		}
		return 0;
	}

	public static Integer execSql(String dbname, String sql) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
		try {
			jdbcTemplate.update(stripSql(sql));
		} catch (Exception e) {
			logger.warn("执行SQL报错,数据库:" + dbname + ",SQL:" + sql);
			return -1;
		}
		return 0;
	}

	public static String getJsonObj(String datasource, String sql) {
		return JsonHelper.getInstance().write(getJsonArray(datasource, stripSql(sql)));
	}

	public static List getJsonArray(String dataSource, String sql) {
		SqlQuery sqlQuery = BeanFactory.getBean(SqlQuery.class);
		SqlQueryResultVo resultVo = sqlQuery.queryLimit(stripSql(sql), dataSource, "-1", "0");
		return resultVo.getRoot();
	}

	/**
	 * Removes at most one trailing semicolon: "select 1;" becomes "select 1" and "select 1;;"
	 * becomes "select 1;". Null and empty input come back unchanged, and whitespace after the
	 * semicolon keeps it from being removed.
	 */
	public static String stripSql(String sql) {
		String _sql = sql;
		if (_sql == null)
			return _sql;
		if (_sql.equals(""))
			return _sql;
		String lastChar = _sql.substring(_sql.length() - 1, _sql.length());
		if (lastChar.equals(";")) {
			_sql = _sql.substring(0, _sql.length() - 1);
		}
		return _sql;
	}

	/**
	 * 执行SQL返回List<Map<String, Object>>
	 */
	public static List<Map<String, Object>> getSqlList(String dbname, String sql) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		try {
			rsList = jdbcTemplate.queryForList(stripSql(sql));
		} catch (Exception e) {
			logger.warn("执行SQL报错,数据库:" + dbname + ",SQL:" + sql);
			return rsList;
		}
		return rsList;
	}

	public static int datastic(String dbname, String rssql) {
		// Counts the rows of any query by wrapping it as a derived table, e.g. "select * from t;"
		// becomes "select count(*) as cnt from (select * from t) a". Because getSqlList returns an
		// empty list on failure, -1 means the count query failed or returned no row.
		String stic_sql = "select count(*) as cnt from (" + stripSql(rssql) + ") a";
		List<Map<String, Object>> rsList = getSqlList(dbname, stic_sql);
		int cnt = 0;
		if (rsList.size() > 0) {
			Map<String, Object> _map = rsList.get(0);
			cnt = Integer.parseInt(_map.get("cnt").toString());
			return cnt;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the row's column names in the map's key order by joining them with commas and
	 * splitting the joined text again.
	 */
	public static String[] getFieldNames(Map<String, Object> row) {
		String fieldName = "";
		Set<String> keys = row.keySet();
		if (keys == null)
			return null;
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			if (fieldName == "")
				fieldName = (String) iterator.next();
			else
				fieldName += "," + (String) iterator.next();
		}
		return fieldName.split(",");
	}

	/**
	 * Chooses the return shape from the result size: one row and one column gives the bare value
	 * (e.g. a count), one row with several columns gives that row's map, several rows with one
	 * column gives a list of that column's values, and several rows with several columns gives the
	 * whole row list. No rows or a failed query gives null.
	 */
	public static Object getSqlRs(String dbname, String sql) {
		Object result = null;
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
		try {
			List<Map<String, Object>> data = jdbcTemplate.queryForList(stripSql(sql));
			if (data.size() == 0)
				return null;
			Map<String, Object> row = data.get(0);
			String[] fieldNams = getFieldNames(row);
			if (data.size() == 1 && fieldNams.length == 1) {
				return row.get(fieldNams[0]);
			} else if (data.size() == 1 && fieldNams.length > 1) {
				return row;
			} else if (data.size() > 1 && fieldNams.length == 1) {
				ArrayList arrayList = new ArrayList();
				for (int i = 0; i < data.size(); i++) {
					Map rowdata = data.get(i);
					arrayList.add(rowdata.get(fieldNams[0]));
				}
				return arrayList;
			} else if (data.size() > 1) {
				return data;
			}
		} catch (Exception e) {
			logger.warn("执行SQL错误,数据库:" + dbname + ",SQL:" + sql);
			return null;
		}
		return result;
	}

	/**
	 * Looks up the entry for this database name in the metadbcfg table of the metadata database
	 * and returns its alias; returns an empty string when no row matches.
	 */
	public static String getDataSourceType(String dbname) {
		String dstype = "";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(DataCheck.METADB);
		// escape single quotes so the name cannot break out of the literal
		String safeDbname = String.valueOf(dbname).replace("'", "''");
		List<Map<String, Object>> tmp = jdbcTemplate.queryForList(
				"SELECT DBNAME,ALIAS FROM metadbcfg WHERE DBNAME='" + safeDbname + "'");
		if (tmp.size() > 0) {
			Map<String, Object> row = tmp.get(0);
			dstype = String.valueOf(row.get("alias"));
		}
		return dstype;
	}

}
