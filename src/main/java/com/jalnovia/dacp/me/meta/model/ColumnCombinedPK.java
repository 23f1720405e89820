/*
 * Composite key of an XML id and a column name. MetaColumn names it in @IdClass, so these fields
 * must match its two @Id fields in name and type.
 */
package com.jalnovia.dacp.me.meta.model;

import java.io.Serializable;

public class ColumnCombinedPK  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String xmlId ;
	private String colName ;
	
	public String getXmlId() {
		return xmlId;
	}
	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
}
