/*
 * Carries one table-level metadata record: identifier, database, model table, table name and
 * display name, schema, an effective date and a row-number value, all as Strings. It has no
 * behaviour of its own; TableAllcjWrap fills one per query row.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

public class TableAllcj {

	private String xmlid;
	private String dbname;
	private String modeltab;
	private String dataname;
	private String datacnname;
	private String schema_name;
	/**
	 * The date is text, so ordering or comparing it depends on the format the query produced.
	 */
	private String eff_date;
	/**
	 * Kept as text, so numeric order needs parsing first: as strings, "10" sorts before "9".
	 */
	private String rownum_val;
	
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
	public String getModeltab() {
		return modeltab;
	}
	public void setModeltab(String modeltab) {
		this.modeltab = modeltab;
	}
	public String getDataname() {
		return dataname;
	}
	public void setDataname(String dataname) {
		this.dataname = dataname;
	}
	public String getDatacnname() {
		return datacnname;
	}
	public void setDatacnname(String datacnname) {
		this.datacnname = datacnname;
	}
	public String getSchema_name() {
		return schema_name;
	}
	public void setSchema_name(String schema_name) {
		this.schema_name = schema_name;
	}
	public String getEff_date() {
		return eff_date;
	}
	public void setEff_date(String eff_date) {
		this.eff_date = eff_date;
	}
	public String getRownum_val() {
		return rownum_val;
	}
	public void setRownum_val(String rownum_val) {
		this.rownum_val = rownum_val;
	}
	
	
	
}
