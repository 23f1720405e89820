/*
 * Builds and runs parameterised SQL for rows given as column-to-value maps, or runs raw
 * statements, on a data source named per call. Each method catches any exception, logs it and
 * returns the map built by result, so callers test success instead of catching. cud builds one
 * statement per record, following the map's own key order, and adds up the row counts of the
 * updates.
 */
package com.jalnovia.dacp.jdbc.datastore;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Runs statements and row inserts, updates and deletes on a named data source. Each call answers
 * {success, count} or {success:false, msg}.
 */
@Component("sqlUpdate")
public class SqlUpdate {

	private static Logger LOG = LoggerFactory.getLogger(SqlUpdate.class);

	public Object execute(String dsName, String sql) {
		try {
			return result(true, new JdbcTemplate(dsName).update(sql), null);
		} catch (Exception e) {
			LOG.error("执行SQL失败，{}", e.getMessage());
			return result(false, 0, e.getMessage());
		}
	}

	public Object batchExecute(String dsName, List<String> sqls) {
		try {
			int[] counts = new JdbcTemplate(dsName).batchUpdate(sqls.toArray(new String[sqls.size()]));
			return result(true, sum(counts), null);
		} catch (Exception e) {
			LOG.error("批量执行SQL失败，{}", e.getMessage());
			return result(false, 0, e.getMessage());
		}
	}

	/**
	 * @param cmd insert, update or delete
	 * @param primaryKey the key columns, comma separated, that update and delete match rows on
	 * @param records the rows, column to value
	 */
	public Object cud(String cmd, String dsName, String tableName, String primaryKey, List<Map<String, Object>> records) {
		// Splitting on commas with optional spaces turns "id, name" into [id, name]. A null key
		// list stays empty, so update and delete then throw in where.
		List<String> keys = primaryKey == null ? new ArrayList<String>() : Arrays.asList(primaryKey.trim().split("\\s*,\\s*"));
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dsName);
		int count = 0;
		try {
			for (Map<String, Object> record : records) {
				StringBuilder sql = new StringBuilder();
				List<Object> args = new ArrayList<Object>();
				if ("insert".equalsIgnoreCase(cmd)) {
					StringBuilder marks = new StringBuilder();
					for (Map.Entry<String, Object> e : record.entrySet()) {
						sql.append(sql.length() == 0 ? "" : ",").append(e.getKey());
						marks.append(marks.length() == 0 ? "?" : ",?");
						args.add(e.getValue());
					}
					// Columns and placeholders follow the record's iteration order: {a:1,b:2}
					// gives insert into t (a,b) values (?,?) with args [1,2].
					sql.insert(0, "insert into " + tableName + " (").append(") values (").append(marks).append(")");
				} else if ("update".equalsIgnoreCase(cmd)) {
					for (Map.Entry<String, Object> e : record.entrySet()) {
						// Key columns, matched without regard to case, are left out of the set
						// list and go into the where clause, so the set args come before the key
						// args.
						if (!containsIgnoreCase(keys, e.getKey())) {
							sql.append(sql.length() == 0 ? "" : ",").append(e.getKey()).append("=?");
							args.add(e.getValue());
						}
					}
					sql.insert(0, "update " + tableName + " set ").append(where(keys, record, args));
				} else if ("delete".equalsIgnoreCase(cmd)) {
					sql.append("delete from ").append(tableName).append(where(keys, record, args));
				} else {
					// cmd is the same for every record, so an unknown command fails on the first
					// record before any statement has run; empty records give success with count
					// 0.
					return result(false, 0, "unknown command " + cmd);
				}
				count += jdbcTemplate.update(sql.toString(), args.toArray());
			}
			return result(true, count, null);
		} catch (Exception e) {
			LOG.error("{}表[{}]失败，{}", cmd, tableName, e.getMessage());
			// count holds the rows changed by the statements that ran before the failure.
			return result(false, count, e.getMessage());
		}
	}

	/**
	 * Appends each key's value to args in key order, looked up without regard to case. A key
	 * missing from the record binds null; keys [id] and {ID:5} give " where id=?" with 5.
	 */
	private String where(List<String> keys, Map<String, Object> record, List<Object> args) {
		if (keys.isEmpty()) {
			throw new IllegalArgumentException("no key columns");
		}
		StringBuilder where = new StringBuilder(" where ");
		for (int i = 0; i < keys.size(); i++) {
			where.append(i == 0 ? "" : " and ").append(keys.get(i)).append("=?");
			args.add(valueIgnoreCase(record, keys.get(i)));
		}
		return where.toString();
	}

	private boolean containsIgnoreCase(List<String> keys, String name) {
		for (String key : keys) {
			if (key.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private Object valueIgnoreCase(Map<String, Object> record, String name) {
		for (Map.Entry<String, Object> e : record.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	private int sum(int[] counts) {
		int total = 0;
		for (int c : counts) {
			// Negative counts, such as JDBC's success-with-unknown-count code, add nothing to the
			// total.
			total += Math.max(c, 0);
		}
		return total;
	}

	private Map<String, Object> result(boolean success, int count, String msg) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", success);
		result.put("count", count);
		if (msg != null) {
			result.put("msg", msg);
		}
		return result;
	}
}
