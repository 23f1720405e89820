/*
 * Holds the parameters for one table creation: target and model identifiers, datasource name and
 * type, credentials, Hive storage options and a variables map. The constructor sets the caller's
 * identifiers. CreateTableProcessor later fills in creator, effective date, datasource name,
 * credentials and variables as it runs. getMetaTableName and getDsName resolve placeholders
 * against variables each time they are read. getExtraParam turns a semicolon-separated string into
 * numbered template entries.
 */
package com.jalnovia.dacp.dp.executor.processors.Table;

import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTableMeta {
	private String xmlId;// 表模型id
	private String tableName;// 建表表名称
	private String metaTableName;// 模型表名称
	private String dsName;// 数据源名称
	private String override;// 建表是否需要覆盖
	private String db2DistributionKey;
	private String extractParam;
	private String teamCode;
	private String dsType;
	private String taskid;

	/**
	 * Processors in this package add caller variables to this map directly. It resolves getDsName
	 * and getMetaTableName and is merged last into the DDL template values.
	 */
	protected Map<String, Object> variables = new HashMap<String, Object>();
	protected String tbsSpace;// tablespace名称
	protected String indexSpace;// 索引表空间

	// hive
	protected String hiveDelimited      = "\\t";
	protected String hivePartitionKey;
	protected String hiveStoreType      = "textfile";
	protected String hiveLocation;

    protected List<Map<String,Object>> columns;
    protected String schemaName;
    protected String userName;
    protected String password;

	private String creater;
	private String eff_date;
	
	/**
	 * Sets only the identifiers, type and override flag. metaTableName, dsName, the credentials
	 * and extractParam stay null until set, and userName must be set before CreateTableProcessor
	 * reads its length.
	 */
	public CreateTableMeta(String tableName, String xmlId, String dsType, String taskid, String teamCode, String override) {
		this.tableName = tableName;
		this.xmlId = xmlId;
		this.taskid = taskid;
		this.teamCode = teamCode;
		this.dsType = dsType;
		this.override = override;
	}

	public String getXmlId() {
		return xmlId;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getMetaTableName() {
		// Resolved on every read, so the result reflects variables added after setMetaTableName.
		return variableSubstitution(metaTableName);
	}

	public String getDsName() {
		return variableSubstitution(this.dsName);
	}

	/**
	 * CreateTableProcessor compares this exactly with "true"; any other value, null included,
	 * makes it skip a table that already exists.
	 */
	public String getOverride() {
		return override;
	}

	public String getDb2DistributionKey() {
		return db2DistributionKey;
	}

	public void setDb2DistributionKey(String db2DistributionKey) {
		this.db2DistributionKey = db2DistributionKey;
	}

	public String getTbsSpace() {
		return tbsSpace;
	}

	public String getHiveDelimited() {
		return hiveDelimited;
	}

	public String getHivePartitionKey() {
		return hivePartitionKey;
	}

	void setHivePartitionKey(String hivePartitionKey) {
		this.hivePartitionKey = hivePartitionKey;
	}

	public String getHiveStoreType() {
		return hiveStoreType;
	}

	public String getHiveLocation() {
		return hiveLocation;
	}

	public List<Map<String,Object>> getColumns() {
		return this.columns;
	}
	public void setColumns(List<Map<String,Object>> columns) {
		this.columns=columns;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public void setOverride(String override) {
		this.override = override;
	}

	public void setTbsSpace(String tbsSpace) {
		this.tbsSpace = tbsSpace;
	}

	public void setHiveDelimited(String hiveDelimited) {
		this.hiveDelimited = hiveDelimited;
	}

	public void setHiveStoreType(String hiveStoreType) {
		this.hiveStoreType = hiveStoreType;
	}

	public void setHiveLocation(String hiveLocation) {
		this.hiveLocation = hiveLocation;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIndexSpace() {
		return indexSpace;
	}

	public void setIndexSpace(String indexSpace) {
		this.indexSpace = indexSpace;
	}

	/**
	 * Returns "" instead of null, so the creation log row gets a non-null creator.
	 */
	public String getCreater() {
		if(creater != null){
			return this.creater;
		}else{
			return "";
		}
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getEff_date() {
		if(eff_date != null){
			return this.eff_date;
		}else{
			return "";
		}
	}

	/**
	 * Builds extra0, extra1, ... from extractParam split on ';'. "a;b" gives {extra0=a, extra1=b},
	 * "a;;b" keeps an empty extra1, and trailing separators add no entries. Returns null, not an
	 * empty map, when extractParam is null or empty, so callers check for null.
	 */
	public Map<String, String> getExtraParam() {
		if (extractParam != null && extractParam.length() > 0) {
			String[] extras = extractParam.split(";");
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < extras.length; i++) {
				map.put("extra" + i, extras[i]);
			}
			return map;
		}
		return null;
	}

	public void setEff_date(String eff_date) {
		this.eff_date = eff_date;
	}

	public String getExtractParam() {
		return extractParam;
	}

	public void setExtractParam(String extractParam) {
		this.extractParam = extractParam;
	}

	/**
	 * 变量替换
	 */
	public String variableSubstitution(String text) {
		return variableSubstitution(text, variables);
	}

	/**
	 * With a null or empty map the text comes back untouched and its placeholders stay literal;
	 * otherwise DpExecutorUtils fills them from appendData.
	 */
	public String variableSubstitution(String text,
			Map<String, Object> appendData) {
		if (appendData != null && appendData.size() > 0) {
			return DpExecutorUtils.variableSubstitution(text, appendData);
		}else{
			return text;
		}
	}

	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsType) {
		this.dsType = dsType;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	
}
