package com.jalnovia.dacp.dpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class APIDefinitionBean implements Serializable {

	private static final long serialVersionUID = -8754291456000534247L;
	
	private String id;

	// URI路由代码。
	private String apiCode;

	// sql 模板, 可包含 <%? ... %> 片段和 ${...} 表达式。
	private String sqlTemplate;

	// 值为: user | sys。
	private String user_level;

	private String table;

	private String pks;
	
	// 数据源id。
	private String dataSource;
	
	private Integer delFlag;

	public APIDefinitionBean() {
	}

	/**
	 * Keys are column names: api_code, sql_template, tbname, datasource, del_flag, pks,
	 * user_level. Only id is required; a missing id throws NullPointerException, while other
	 * missing keys leave their fields null.
	 */
	public APIDefinitionBean(Map map) {
		this.setId(map.get("id").toString());
		this.setUser_level((String) map.get("user_level"));
		this.setApiCode((String) map.get("api_code"));
		this.setSqlTemplate((String) map.get("sql_template"));
		this.setTable((String) map.get("tbname"));
		this.setDataSource((String) map.get("datasource"));
		// del_flag may arrive as BigDecimal from numeric columns; intValue drops any fraction, so
		// 1.9 becomes 1. Otherwise it must be an Integer or null, or the cast throws
		// ClassCastException.
		if (map.get("del_flag") instanceof BigDecimal) {
			BigDecimal big = (BigDecimal) map.get("del_flag");
			this.setDelFlag(big.intValue());
		}
		else {
			this.setDelFlag((Integer) map.get("del_flag"));
		}
		this.setPks((String) map.get("pks"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPks() {
		return pks;
	}

	public void setPks(String pks) {
		this.pks = pks;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

	public String getApiCode() {
		return apiCode;
	}

	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}

	public String getSqlTemplate() {
		return sqlTemplate;
	}

	public void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}

	@Override
	public String toString() {
		return "APIDefinitionBean [id=" + id + ", apiCode=" + apiCode + ", sqlTemplate=" + sqlTemplate
				+ ", user_level=" + user_level + ", table=" + table + ", dataSource=" + dataSource + ", pks=" + pks
				+ ", delFlag=" + delFlag + "]";
	}

}
