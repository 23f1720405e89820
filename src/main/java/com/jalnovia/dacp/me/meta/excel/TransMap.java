/*
 * Column-level lineage row: every table-level field plus the source and target column names,
 * filled from the second import sheet.
 */
package com.jalnovia.dacp.me.meta.excel;

public class TransMap extends TransDataMap{
	
	private String sourceColName;
	
	private String targetColName;

	public String getSourceColName() {
		return sourceColName;
	}

	public void setSourceColName(String sourceColName) {
		this.sourceColName = sourceColName;
	}

	public String getTargetColName() {
		return targetColName;
	}

	public void setTargetColName(String targetColName) {
		this.targetColName = targetColName;
	}
}
