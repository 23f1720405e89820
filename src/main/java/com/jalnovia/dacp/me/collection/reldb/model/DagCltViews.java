/*
 * Holds one collected view as text properties, set and read back unchanged.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

/**
 * One collected view row of dag_clt_views, merged into tableview.
 */
public class DagCltViews {

	private String xmlid;
	/**
	 * dbname, tableSchema and tableName together name the view; nothing here checks that any of
	 * them is set.
	 */
	private String dbname;
	private String tableName;
	private String tableSchema;
	/**
	 * The whole definition text, kept as given whatever its length.
	 */
	private String viewDefinition;

	public String getXmlid() {
		return xmlid;
	}
	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}
	public String getDbname() {
		return dbname;
	}
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableSchema() {
		return tableSchema;
	}
	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}
	public String getViewDefinition() {
		return viewDefinition;
	}
	public void setViewDefinition(String viewDefinition) {
		this.viewDefinition = viewDefinition;
	}
}
