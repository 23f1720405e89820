/*
 * Holds one table's catalog details as text properties, set and read back unchanged.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

/**
 * One table read from a source catalog; every value, counts and dates included, is text.
 */
public class Table {

	private String name;
	private String schema;
	/**
	 * Both times are text as given; no format is enforced or parsed here.
	 */
	private String createTime;
	private String updateTime;
	/**
	 * rows and dataSize are text, so treating them as numbers needs parsing; as text, "9" sorts
	 * after "10".
	 */
	private String rows;
	/**
	 * Free text; no allowed values are checked here.
	 */
	private String tabletype;
	private String cnname;
	private String dataSize;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getRows() {
		return rows;
	}
	public void setRows(String rows) {
		this.rows = rows;
	}
	public String getTabletype() {
		return tabletype;
	}
	public void setTabletype(String tabletype) {
		this.tabletype = tabletype;
	}
	public String getCnname() {
		return cnname;
	}
	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
	public String getDataSize() {
		return dataSize;
	}
	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}
}
