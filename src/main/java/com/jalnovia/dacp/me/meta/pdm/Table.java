/*
 * A plain bean whose accessors store and return their fields unchanged; all five fields are
 * Strings and stay null until set.
 */
package com.jalnovia.dacp.me.meta.pdm;

/**
 * A table of a PowerDesigner model (row of pdm_tables).
 */
public class Table {

	private String id;

	private String tableName;

	private String tableCode;

	private String comment;

	/**
	 * One String with no link in this class to Column's pkFlag.
	 */
	private String pkField;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPkField() {
		return pkField;
	}

	public void setPkField(String pkField) {
		this.pkField = pkField;
	}
}
