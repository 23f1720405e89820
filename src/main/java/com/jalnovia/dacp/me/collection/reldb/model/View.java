/*
 * Holds one view's details as text properties, each set and read back with no conversion or
 * checks.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

/**
 * One view read from a source catalog, with the fields of information_schema.VIEWS.
 */
public class View {

	/**
	 * tableCatalog, tableSchema and tableName together name the view.
	 */
	private String tableCatalog;
	private String tableSchema;
	private String tableName;
	private String viewDefinition;
	/**
	 * checkOption and isUpdatable stay as the text the catalog returned, such as NONE or YES, not
	 * as enums or booleans.
	 */
	private String checkOption;
	private String isUpdatable;
	/**
	 * definer and securityType tell whose rights the view runs with, either the definer's or the
	 * invoker's; both are kept as text.
	 */
	private String definer;
	private String securityType;
	/**
	 * characterSetClient and collationConnection record the session character settings in force
	 * when the view was created; both are plain text.
	 */
	private String characterSetClient;
	private String collationConnection;

	public String getTableCatalog() {
		return tableCatalog;
	}
	public void setTableCatalog(String tableCatalog) {
		this.tableCatalog = tableCatalog;
	}
	public String getTableSchema() {
		return tableSchema;
	}
	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getViewDefinition() {
		return viewDefinition;
	}
	public void setViewDefinition(String viewDefinition) {
		this.viewDefinition = viewDefinition;
	}
	public String getCheckOption() {
		return checkOption;
	}
	public void setCheckOption(String checkOption) {
		this.checkOption = checkOption;
	}
	public String getIsUpdatable() {
		return isUpdatable;
	}
	public void setIsUpdatable(String isUpdatable) {
		this.isUpdatable = isUpdatable;
	}
	public String getDefiner() {
		return definer;
	}
	public void setDefiner(String definer) {
		this.definer = definer;
	}
	public String getSecurityType() {
		return securityType;
	}
	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}
	public String getCharacterSetClient() {
		return characterSetClient;
	}
	public void setCharacterSetClient(String characterSetClient) {
		this.characterSetClient = characterSetClient;
	}
	public String getCollationConnection() {
		return collationConnection;
	}
	public void setCollationConnection(String collationConnection) {
		this.collationConnection = collationConnection;
	}
}
