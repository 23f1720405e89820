package com.jalnovia.dacp.me.std.standardize;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one physical table's settings and its check state; the three maps start empty, so they are
 * not null unless a setter replaces them.
 */
public class TableConfig {
	private String XMLID;//在配置文件中物理表的id
	
	private String tableName;//物理表名
	//存储数据库名称
	private String dbName;
	//物理表的模式名称
	private String schemeName;
	//存储的层次
	private String layer;
	//物理表的主题
	private String topic;
	
	private String tableCNName;//物理表的中文名称
	
	private String tableSpace;//物理表的空间名称  字段保留
	
	private Date createTime;//物理表的创建时间  字段保留
	
	private int columnCount;//物理表中的字段数量
	
	/**
	 * The row count, the column count and the size are int, so values above Integer.MAX_VALUE
	 * cannot be held.
	 */
	private int rowNumberValue;//物理表的总数据量
	
	private int tableSize;//物理表的总数据大小
	
	private Map paramsMap = new HashMap();//需要特殊获取的物理表参数
	
	private Map resultMap = new HashMap();//校验后的物理表结果
	
	private Map checkReport = new HashMap();//保存物理表质量检查报告
	
	/**
	 * Starts true; setContinueChecking(false) is how a caller marks that further checks should
	 * stop.
	 */
	private boolean continueChecking = true;//是否继续进行检查  默认是true

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableCNName() {
		return tableCNName;
	}

	public void setTableCNName(String tableCNName) {
		this.tableCNName = tableCNName;
	}

	public String getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getRowNumberValue() {
		return rowNumberValue;
	}

	public void setRowNumberValue(int rowNumberValue) {
		this.rowNumberValue = rowNumberValue;
	}

	/**
	 * @return the dbName
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * @return the layer
	 */
	public String getLayer() {
		return layer;
	}

	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * @param dbName the dbName to set
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	
	/**
	 * @return the schemeName
	 */
	public String getSchemeName() {
		return schemeName;
	}

	/**
	 * @param schemeName the schemeName to set
	 */
	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * @param layer the layer to set
	 */
	public void setLayer(String layer) {
		this.layer = layer;
	}

	/**
	 * @param topic the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @return the xMLID
	 */
	public String getXMLID() {
		return XMLID;
	}

	/**
	 * @return the continueChecking
	 */
	public boolean isContinueChecking() {
		return continueChecking;
	}

	/**
	 * @param continueChecking the continueChecking to set
	 */
	public void setContinueChecking(boolean continueChecking) {
		this.continueChecking = continueChecking;
	}

	/**
	 * @param xMLID the xMLID to set
	 */
	public void setXMLID(String xMLID) {
		XMLID = xMLID;
	}

	/**
	 * @return the resultMap
	 */
	public Map getResultMap() {
		// The live map is returned, not a copy, so callers that change it change this config.
		return resultMap;
	}

	/**
	 * @param resultMap the resultMap to set
	 */
	public void setResultMap(Map resultMap) {
		// The given map is stored as is; passing null leaves getResultMap returning null.
		this.resultMap = resultMap;
	}

	/**
	 * @return the paramsMap
	 */
	public Map getParamsMap() {
		return paramsMap;
	}

	/**
	 * @param paramsMap the paramsMap to set
	 */
	public void setParamsMap(Map paramsMap) {
		this.paramsMap = paramsMap;
	}

	/**
	 * @return the checkReport
	 */
	public Map getCheckReport() {
		return checkReport;
	}

	/**
	 * @param checkReport the checkReport to set
	 */
	public void setCheckReport(Map checkReport) {
		this.checkReport = checkReport;
	}

	@Override
	public String toString(){
		// Only database, table, layer and topic are printed; a null field prints as "null".
		return new StringBuffer().append("数据库名称:").append(dbName).append("//表名:").append(tableName).append("//层次:").append(layer).append("//主题:").append(topic).toString();
	}
}
