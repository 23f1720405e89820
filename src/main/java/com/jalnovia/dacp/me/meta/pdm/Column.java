/*
 * A plain bean whose accessors store and return values unchanged; pkFlag is the only non-String
 * field and is false until set.
 */
package com.jalnovia.dacp.me.meta.pdm;

/**
 * A column of a PowerDesigner model table (row of pdm_columns); pkFlag marks the primary key.
 */
public class Column {

	private String id;

	private String tablId;

	private String code;

	private String name;

	private String type;

	/**
	 * Kept as a String, so it is neither parsed nor checked as a number here.
	 */
	private String length;

	private String defaultValue;

	private boolean pkFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTablId() {
		return tablId;
	}

	public void setTablId(String tablId) {
		this.tablId = tablId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Named get rather than is; JavaBeans introspection accepts both for a boolean, so the
	 * property is still pkFlag.
	 */
	public boolean getPkFlag() {
		return pkFlag;
	}

	public void setPkFlag(boolean pkFlag) {
		this.pkFlag = pkFlag;
	}
}
