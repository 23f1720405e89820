package com.jalnovia.dacp.me.meta.dataanalysis;

/**
 * The heat of one table: how many transformations pass through it.
 */
public class TableAnalysisResult {

	private String tableName;

	/**
	 * Stays 0 until setTimes is called.
	 */
	private int times;

	public TableAnalysisResult(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
