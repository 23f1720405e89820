/*
 * Runs SQL on a data source picked by name and returns either every row or one page with the full
 * row count. queryLimit parses the page bounds and reuses a page from the SQL-DATA cache when
 * asked. Otherwise it reads the whole result set, keeping only the rows of the page while counting
 * all of them. translate then swaps dimension codes for labels on copies of the rows, so cached
 * pages keep their raw codes.
 */
package com.jalnovia.dacp.jdbc.datastore;

import com.jalnovia.dacp.cache.CacheImpl;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

/**
 * Runs queries on a named data source, a page at a time.
 */
@Component("sqlQuery")
public class SqlQuery {

	private static final String CACHE_NAME = "SQL-DATA";

	public List<Map<String, Object>> query(String sql, String dsName) {
		return new JdbcTemplate(dsName).queryForList(sql);
	}

	public SqlQueryResultVo queryLimit(String sql, String dsName, String limit, String start) {
		return queryLimit(sql, dsName, null, null, limit, start, null, false);
	}

	public SqlQueryResultVo queryLimit(String sql, String dsName, String limit, String start, Map dimMappingKey, boolean isCache) {
		return queryLimit(sql, dsName, null, null, limit, start, dimMappingKey, isCache);
	}

	/**
	 * @param username,password when given, the query runs on the data source as that user
	 * @param limit page size; empty or negative for all rows
	 * @param start offset of the first row
	 * @param dimMappingKey column to {code to label}: the codes of those columns are translated
	 * @param isCache keep the page and reuse it for the same query
	 */
	public SqlQueryResultVo queryLimit(String sql, String dsName, String username, String password, String limit,
			String start, Map dimMappingKey, boolean isCache) {
		// A blank or non-numeric limit gives -1, which the extractor reads as "no page limit"; a
		// negative start is clamped to 0.
		final int size = toInt(limit, -1);
		final int offset = Math.max(toInt(start, 0), 0);
		// The key holds every input that shapes the page except dimMappingKey, because translation
		// runs after the cache.
		String cacheKey = dsName + "|" + username + "|" + size + "|" + offset + "|" + sql;
		CacheImpl cache = isCache ? CacheImpl.getInstance(CACHE_NAME) : null;
		if (cache != null && cache.get(cacheKey) != null) {
			return translate((SqlQueryResultVo) cache.get(cacheKey), dimMappingKey);
		}
		JdbcTemplate jdbcTemplate = username != null && username.length() > 0
				? new JdbcTemplate(DataSourceHolder.getInstance().getDataSource(dsName, username, password))
				: new JdbcTemplate(dsName);
		SqlQueryResultVo result = jdbcTemplate.query(sql, new ResultSetExtractor<SqlQueryResultVo>() {
			@Override
			public SqlQueryResultVo extractData(ResultSet rs) throws SQLException {
				ColumnMapRowMapper mapper = new ColumnMapRowMapper();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				long total = 0;
				while (rs.next()) {
					// Every row is read so that total counts the whole result; with size 10 and
					// offset 20, rows 20 to 29 are mapped and the rest are only counted.
					if (total >= offset && (size < 0 || rows.size() < size)) {
						rows.add(mapper.mapRow(rs, (int) total));
					}
					total++;
				}
				return new SqlQueryResultVo(rows, total);
			}
		});
		if (cache != null) {
			cache.put(cacheKey, result);
		}
		return translate(result, dimMappingKey);
	}

	/**
	 * Copies each row into a case-insensitive map, so a column name in any case matches. A value
	 * is replaced only when the mapping holds its string form: {status:{"1":"active"}} turns 1
	 * into active and leaves 2 as it is.
	 */
	private SqlQueryResultVo translate(SqlQueryResultVo result, Map dimMappingKey) {
		if (dimMappingKey == null) {
			return result;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : result.getRoot()) {
			Map<String, Object> copy = new org.springframework.util.LinkedCaseInsensitiveMap<Object>();
			copy.putAll(row);
			for (Object col : dimMappingKey.keySet()) {
				Object mapping = dimMappingKey.get(col);
				Object value = copy.get(String.valueOf(col));
				if (mapping instanceof Map && value != null && ((Map) mapping).containsKey(String.valueOf(value))) {
					copy.put(String.valueOf(col), ((Map) mapping).get(String.valueOf(value)));
				}
			}
			rows.add(copy);
		}
		return new SqlQueryResultVo(rows, result.getTotal());
	}

	/**
	 * Surrounding spaces are ignored; null, blank or unparsable text gives the default.
	 */
	private int toInt(String value, int defaultValue) {
		try {
			return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
