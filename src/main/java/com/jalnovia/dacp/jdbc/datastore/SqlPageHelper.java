package com.jalnovia.dacp.jdbc.datastore;

/**
 * Builds the SQL of one page of a query for a database dialect.
 */
public abstract class SqlPageHelper {

	/**
	 * @return sql limited to rows start .. limit
	 */
	public abstract String getLimitSQL(String sql, int limit, int start, String orderColumn);

	/**
	 * @return sql limited to its first rows
	 */
	public abstract String getPieceSQL(String sql, int rows);
}
