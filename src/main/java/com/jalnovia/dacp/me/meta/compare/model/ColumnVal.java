/*
 * Holds one column's metadata as plain strings, for use in column comparison. ColumnValWrap fills
 * the twelve descriptive fields from a query row. colXmlid, cmpType, dacpXmlid and the five cmp
 * fields get no setter calls in these files, so they stay null until other code sets them.
 * TableAll keeps lists of these objects. Nothing is validated or converted: length, sequence and
 * nullability are kept as text, so a caller that needs numeric order must parse them.
 */
package com.jalnovia.dacp.me.meta.compare.model;

public class ColumnVal {


	/**
	 * Filled by ColumnValWrap from the XMLID column, with "" when that column is SQL NULL.
	 */
	private String xmlid;
	/**
	 * ColumnValWrap does not fill this field, so it stays null on mapped rows unless a setter is
	 * called.
	 */
	private String colXmlid;

	private String dataname;
	private String modeltab;
	private String dbname;
	private String schema_name;
	private String colname;
	private String colcnname;
	private String datatype;
	/**
	 * Kept as text, so comparing two lengths as strings gives text order: "10" sorts before "9"
	 * because '1' < '9'.
	 */
	private String col_length;
	private String isnullable;
	/**
	 * The sequence is also a string, so sorting columns by it has the same text-order effect as
	 * col_length ("12" before "3").
	 */
	private String col_seq;
	private String default_value;

	/**
	 * This field and cmpType are absent from ColumnValWrap and start as null.
	 */
	private String dacpXmlid;
	private String cmpType;

	public String getCmpType() {
		return cmpType;
	}
	public void setCmpType(String cmpType) {
		this.cmpType = cmpType;
	}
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
	public String getColXmlid() {
		return colXmlid;
	}
	public void setColXmlid(String colXmlid) {
		this.colXmlid = colXmlid;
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
	public String getCmpdatatype() {
		return cmpdatatype;
	}
	public void setCmpdatatype(String cmpdatatype) {
		this.cmpdatatype = cmpdatatype;
	}
	public String getCmpcolcnname() {
		return cmpcolcnname;
	}
	public void setCmpcolcnname(String cmpcolcnname) {
		this.cmpcolcnname = cmpcolcnname;
	}
	public String getCmplength() {
		return cmplength;
	}
	public void setCmplength(String cmplength) {
		this.cmplength = cmplength;
	}
	public String getCmpisnullable() {
		return cmpisnullable;
	}
	public void setCmpisnullable(String cmpisnullable) {
		this.cmpisnullable = cmpisnullable;
	}
	public String getCmpdefaultvalue() {
		return cmpdefaultvalue;
	}
	public void setCmpdefaultvalue(String cmpdefaultvalue) {
		this.cmpdefaultvalue = cmpdefaultvalue;
	}
	/**
	 * These five comparison fields are declared after their accessors, which Java permits. They
	 * default to null and are never set by ColumnValWrap.
	 */
	private String cmpdatatype;
	private String cmpcolcnname;
	private String cmplength;
	private String cmpisnullable ;
	private String cmpdefaultvalue;

	public String getDacpXmlid() {
		return dacpXmlid;
	}
	public void setDacpXmlid(String dacpXmlid) {
		this.dacpXmlid = dacpXmlid;
	}


}
