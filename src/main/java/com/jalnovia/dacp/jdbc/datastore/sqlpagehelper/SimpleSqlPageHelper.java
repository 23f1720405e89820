/*
 * Builds paging SQL only by appending a limit clause, because no start row is supported; the piece
 * query reuses the same path with a start of zero.
 */
package com.jalnovia.dacp.jdbc.datastore.sqlpagehelper;

import com.jalnovia.dacp.jdbc.datastore.SqlPageHelper;

import org.springframework.stereotype.Component;

/**
 * 简单的分页处理sql生成器, 面向hive等不支持起始行数的分页
 * 
 * 
 *
 */
@Component
public class SimpleSqlPageHelper extends SqlPageHelper {

	@Override
	public String getLimitSQL(String sql, int limit, int start, String orderColumn) {
		StringBuilder limitSQL = new StringBuilder(sql.trim());
		if (sql.trim().endsWith(";")) {// 语句末尾分号问题
			// Removes the single trailing semicolon so the limit clause stays inside the
			// statement.
			limitSQL.delete(limitSQL.length() - 1, limitSQL.length());
		}
		// Only the row count is kept and the start offset is dropped, e.g. limit 30 and start 20
		// give limit 10.
		limitSQL.append(" limit ").append(limit - start);
		return limitSQL.toString();
	}

	@Override
	public String getPieceSQL(String sql, int rows) {
		return getLimitSQL(sql, rows, 0, null);
	}
}
