/*
 * Holds one table-level lineage row as read from the first import sheet, one field per cell. The
 * import service joins each db field with its name field as db.name when it queries or writes.
 */
package com.jalnovia.dacp.me.meta.excel;

public class TransDataMap {

	private String sourceDb;
	
	private String source;
	
	private String targetDb;
	
	private String target;
	
	private String transName;
	
	private String state;
	
	/**
	 * Filled from the target type cell and written to the taggettype column.
	 */
	private String taggettype;
	
	private String sourcetype;
	
	/**
	 * Not set by the table-sheet import; addTransdatamap writes a fixed remark instead.
	 */
	private String remark;

	public String getTaggettype() {
		return taggettype;
	}

	public void setTaggettype(String taggettype) {
		this.taggettype = taggettype;
	}

	public String getSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(String sourcetype) {
		this.sourcetype = sourcetype;
	}

	public String getSourceDb() {
		return sourceDb;
	}

	public void setSourceDb(String sourceDb) {
		this.sourceDb = sourceDb;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTargetDb() {
		return targetDb;
	}

	public void setTargetDb(String targetDb) {
		this.targetDb = targetDb;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
