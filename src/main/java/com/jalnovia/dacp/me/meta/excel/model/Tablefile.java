/*
 * Holds one table's metadata plus its list of columns. TablefileWrap fills every field except
 * creater and columns.
 */
package com.jalnovia.dacp.me.meta.excel.model;

import java.util.ArrayList;
import java.util.List;

import com.jalnovia.dacp.me.meta.compare.model.ColumnVal;

public class Tablefile {
	private String xmlid;// 表唯一编码
	private String dataName;// 表名
	private String dataCnName;// 中文表名
	private String topicCode;// 主题编码
	/**
	 * TablefileWrap fills this from the LEVEL_VAL column.
	 */
	private String level;// 级别
	private String schemaName;// 表所属用户
	private String dbName;// 库名
	private String cycleType;// 周期类型
	private String creater;// 创建者
	private String teamCode;// 部门
	/**
	 * Starts as an empty list, so getColumns returns a list rather than null unless setColumns is
	 * given null.
	 */
	private List<ColumnVal> columns =new ArrayList<ColumnVal>();// 表字段
	
	public String getXmlid() {
		return xmlid;
	}
	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}
	public String getDataName() {
		return dataName;
	}
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	public String getDataCnName() {
		return dataCnName;
	}
	public void setDataCnName(String dataCnName) {
		this.dataCnName = dataCnName;
	}
	public String getTopicCode() {
		return topicCode;
	}
	public void setTopicCode(String topicCode) {
		this.topicCode = topicCode;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getCycleType() {
		return cycleType;
	}
	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	public String getTeamCode() {
		return teamCode;
	}
	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}
	public List<ColumnVal> getColumns() {
		return columns;
	}
	/**
	 * Stores the given list itself, so later changes to that list show through getColumns.
	 */
	public void setColumns(List<ColumnVal> columns) {
		this.columns = columns;
	}
	
	
}
