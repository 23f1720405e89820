/*
 * Holds one column's catalog details as text properties, set and read back unchanged. Each column
 * names its schema and table, which tie it back to a table.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

/**
 * One column read from a source catalog; every value, position and length included, is text.
 */
public class Column {

	private String colcnname;
	private String colname;
	private String dataType;
	private String defaultValue;
	/**
	 * Holds whatever text the catalog gave; no flag values are checked here.
	 */
	private String isNull;
	/**
	 * length and order are strings, so sorting by order is textual unless they are parsed: "10"
	 * sorts before "2".
	 */
	private String length;
	private String order;
	/**
	 * schema and tablename together locate the owning table; nothing here checks that they are
	 * set.
	 */
	private String schema;
	private String tablename;

	public String getColcnname() {
		return colcnname;
	}
	public void setColcnname(String colcnname) {
		this.colcnname = colcnname;
	}
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getIsNull() {
		return isNull;
	}
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
}
