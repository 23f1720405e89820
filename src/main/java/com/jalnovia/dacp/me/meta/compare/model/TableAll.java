/*
 * Holds one table's metadata together with its comparison results. TableAllWrap fills the eight
 * descriptive strings from a query row, while other code sets the remaining fields, both column
 * lists and the three counters through setters. cols and dacpcols start as empty lists, so callers
 * can add to them without a null check, unless a setter replaces them with null. The getters
 * return the stored list itself, so changes made through them change this object.
 */
package com.jalnovia.dacp.me.meta.compare.model;

import java.util.ArrayList;
import java.util.List;

public class TableAll {

	private String xmlid;
	private String dbname;
	private String modeltab;
	private String dataname;
	private String datacnname;
	private String schema_name;
	private String eff_date;
	/**
	 * Filled from the ROWNUM_VAL column by TableAllWrap, with "" for NULL.
	 */
	private String rownum_val;
	private String compType;
	/**
	 * A count kept as a String. It is not filled by the mapper, so it is null until set.
	 */
	private String fieldNum;


	private String collectno;
	private String dacpXmlid;
	public String getDacpXmlid() {
		return dacpXmlid;
	}
	public void setDacpXmlid(String dacpXmlid) {
		this.dacpXmlid = dacpXmlid;
	}
	public String getTopicCode() {
		return topicCode;
	}

	public String getLevelValue() {
		return levelValue;
	}

	public void setTopicCode(String topicCode) {
		this.topicCode = topicCode;
	}

	public void setLevelValue(String levelValue) {
		this.levelValue = levelValue;
	}

	/**
	 * topicCode and levelValue are declared after their accessors and default to null.
	 * TableAllWrap does not fill them.
	 */
	private String topicCode;
	private String levelValue;//适用层次

	/**
	 * Starts as an empty list. getCols returns this same instance, so adding to the returned list
	 * adds to this table.
	 */
	private List<ColumnVal> cols = new ArrayList<ColumnVal>();
	/**
	 * A second ColumnVal list, separate from cols, which also starts empty and is shared the same
	 * way through its getter.
	 */
	private List<ColumnVal> dacpcols = new ArrayList<ColumnVal>();

	/**
	 * The three counters start at 0 and change only through their setters. Nothing here keeps them
	 * in step with the lists: differ_cols stays 0 even when cols holds five entries, until a
	 * caller sets it.
	 */
	private int differ_cols=0;

	private int delete_cols = 0;

	private  int add_cols = 0;

	public int getDiffer_cols() {
		return differ_cols;
	}
	public void setDiffer_cols(int differ_cols) {
		this.differ_cols = differ_cols;
	}
	public int getDelete_cols() {
		return delete_cols;
	}
	public void setDelete_cols(int delete_cols) {
		this.delete_cols = delete_cols;
	}
	public int getAdd_cols() {
		return add_cols;
	}
	public void setAdd_cols(int add_cols) {
		this.add_cols = add_cols;
	}
	public String getCompType() {
		return compType;
	}
	public void setCompType(String compType) {
		this.compType = compType;
	}
	public List<ColumnVal> getDacpcols() {
		return dacpcols;
	}
	public void setDacpcols(List<ColumnVal> dacpcols) {
		this.dacpcols = dacpcols;
	}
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
	public String getFieldNum() {
		return fieldNum;
	}
	public void setFieldNum(String fieldNum) {
		this.fieldNum = fieldNum;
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
	public List<ColumnVal> getCols() {
		return cols;
	}
	public void setCols(List<ColumnVal> cols) {
		this.cols = cols;
	}
	public String getCollectno() {
		return collectno;
	}
	public void setCollectno(String collectno) {
		this.collectno = collectno;
	}
}
