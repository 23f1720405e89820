/*
 * Carries one row of column metadata: an identifier, table and database names, the column name and
 * its display name, data type, length, nullability, position and default value. Every field is a
 * String, including length, position and nullability, so values arrive as the query returned them
 * and must be parsed by whoever compares or sorts them. ColumnValcjWrap fills one instance per
 * result-set row.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

public class ColumnValcj {
	
	private String xmlid;
	private String dataname;
	private String modeltab;
	private String dbname;
	private String schema_name;
	private String colname;
	private String colcnname;
	private String datatype;
	/**
	 * Length and sequence are text, so sorting them as strings puts "10" before "9"; parse them
	 * first for numeric order.
	 */
	private String col_length;
	/**
	 * Holds whatever text the source query returns for nullability; no mapping to a boolean
	 * happens here.
	 */
	private String isnullable;
	private String col_seq;
	private String default_value;
	
	public String getXmlid() {
		return xmlid;
	}
	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}
	public String getDataname() {
		return dataname;
	}
	public void setDataname(String dataname) {
		this.dataname = dataname;
	}
	public String getModeltab() {
		return modeltab;
	}
	public void setModeltab(String modeltab) {
		this.modeltab = modeltab;
	}
	public String getDbname() {
		return dbname;
	}
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
	public String getSchema_name() {
		return schema_name;
	}
	public void setSchema_name(String schema_name) {
		this.schema_name = schema_name;
	}
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public String getColcnname() {
		return colcnname;
	}
	public void setColcnname(String colcnname) {
		this.colcnname = colcnname;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getCol_length() {
		return col_length;
	}
	public void setCol_length(String col_length) {
		this.col_length = col_length;
	}
	public String getIsnullable() {
		return isnullable;
	}
	public void setIsnullable(String isnullable) {
		this.isnullable = isnullable;
	}
	public String getCol_seq() {
		return col_seq;
	}
	public void setCol_seq(String col_seq) {
		this.col_seq = col_seq;
	}
	public String getDefault_value() {
		return default_value;
	}
	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}
	
	
	
	
}
