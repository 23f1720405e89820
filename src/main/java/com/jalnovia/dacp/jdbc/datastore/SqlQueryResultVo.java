package com.jalnovia.dacp.jdbc.datastore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One page of a query: its rows (root) and the number of rows of the whole query (total).
 */
public class SqlQueryResultVo implements Serializable {

	/**
	 * root holds only the rows of the page. total counts the whole query, so it can exceed root's
	 * size.
	 */
	private List<Map<String, Object>> root;

	private long total;

	public SqlQueryResultVo(List<Map<String, Object>> root, long total) {
		this.root = root;
		this.total = total;
	}

	public List<Map<String, Object>> getRoot() {
		return root;
	}

	public long getTotal() {
		return total;
	}
}
