/*
 * Builds a CREATE TABLE statement for relational sources from the column list in cfgObj and stores
 * it in ddl. buildDDl chooses the header by source type and appends each column with its length,
 * precision and not null. It also collects the primary key and distribution columns. It then adds
 * a templated distribution suffix for db2 and postgresql and, for sources other than hive,
 * tablespace clauses. Lines are joined with HTML breaks and non-breaking spaces.
 */
package com.jalnovia.dacp.dp.executor.processors.Table;

import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于建表
 *
 */
public class RationalDbProcessor extends CreateTableProcessor {

	/**
	 * DDL语句后缀，用来支持db2的distributed clause
	 */

	static Map<String, String> DDL_SUFFIX = new HashMap<String, String>();
	static {
		// The template is filled from meta by variableSubstitution and emits its clause only when
		// db2DistributionKey is set.
		DDL_SUFFIX.put("db2",
				" <#if db2DistributionKey?? > distribute by ( ${db2DistributionKey}) </#if> ");
		DDL_SUFFIX.put("postgresql",
				" <#if db2DistributionKey?? > distribute by ( ${db2DistributionKey}) </#if> ");

	}

	/**
	 * Types without a suffix entry, such as mysql, get an empty string.
	 */
	private String genSuffix(String dsType) {
		String result = "";
		if (DDL_SUFFIX.containsKey(dsType)) {
			 result = DpExecutorUtils.variableSubstitution(DDL_SUFFIX.get(dsType), meta);
		}
		return result;
	}
	
	private String replaceTableName(String tableName ,String dsType){
		String taskId = meta.getTaskid();
		tableName = meta.variableSubstitution(tableName);
		// YYYYMMDD is replaced before YYYYMM because the shorter token is a prefix of the longer
		// one; in the other order YYYYMMDD would become the task id followed by DD. Both tokens
		// take the whole task id.
		return  tableName.replaceAll("YYYYMMDD", taskId)
				.replaceAll("YYYYMM", taskId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void buildDDl() {
		StringBuilder sb = new StringBuilder();
		//增加mysql支持
		if (meta.getDsType().equalsIgnoreCase("mysql")) {
			sb.append("create table IF NOT EXISTS ").append(meta.getTableName()).append("(");
		}else if(meta.getDsType().equals("db2") && cfgObj.get("schemaName") != null && cfgObj.get("schemaName").toString().length() > 0){
			sb.append("create table ").append(cfgObj.get("schemaName") + ".").append(meta.getTableName()).append("(");	
		}else{
			sb.append("create table ").append(meta.getTableName()).append("(");
		}

		StringBuilder db2Parkey = new StringBuilder();
		StringBuilder praCols = new StringBuilder();
		// The clause starts with a separator comma and an open parenthesis; the comma after the
		// last key column is trimmed further down.
		praCols.append(",<br/>&nbsp;&nbsp;primary key(");
		boolean hasPrimaryKey = false;

		meta.setColumns((List<Map<String, Object>>)cfgObj.get("columns"));
		for (Map<String, Object> aColumn : meta.getColumns()) {
			String colName = (String) aColumn.get("colname");
			String dataType = (String) aColumn.get("datatype");
			String praKey = (String) aColumn.get("key_seq");
			// Empty or zero values are skipped. Example: datatype decimal with length 10 and
			// precision_val 2 becomes 'decimal(10,2) ', and length 20 alone gives 'varchar(20) '.
			if (aColumn.get("length") != null && !aColumn.get("length").toString().equals("") && !aColumn.get("length").toString().equals("0")) {
				dataType += ("(" + aColumn.get("length").toString());
				if (aColumn.get("precision_val") != null && !aColumn.get("precision_val").toString().equals("") && !aColumn.get("precision_val").toString().equals("0")) {
					dataType += ("," + aColumn.get("precision_val").toString());
				}
				dataType += (") ");
			}

			// key_seq comes normalized to '1' or '0' from the column query; key columns are forced
			// to not null and listed for the primary key clause.
			if (praKey.equals("1")) {
				dataType += (" not null ");
				praCols.append(colName + ",");
				hasPrimaryKey = true;
			}

			String partySeq = "";
			if (aColumn.get("party_seq") != null) {
				partySeq = aColumn.get("party_seq").toString();
			}

			// Any non-empty party_seq marks a distribution column, and the names are joined as 'a
			// ,b '.
			if (!"".equals(partySeq)) {
				db2Parkey.append(db2Parkey.length() > 0 ? "," : "").append(colName).append(" ");
			}

			sb.append("<br/>&nbsp;&nbsp;").append(colName).append(" ").append(dataType).append(",");
		}

		// These two calls drop the trailing comma from the key list and from the column list. With
		// no key column the first call cuts the '(' instead, but that clause is then never
		// appended.
		praCols.deleteCharAt(praCols.length() - 1);
		sb.deleteCharAt(sb.length() - 1);

		if (hasPrimaryKey) {
			praCols.append(")");
			sb.append(praCols);
		}

		sb.append("<br/>)");

		// The key must be set before genSuffix so that the template emits distribute by.
		if (db2Parkey.length() > 0) {
			meta.setDb2DistributionKey(db2Parkey.toString());
		}

		sb.append(genSuffix(meta.getDsType()));
		
		if(!meta.getDsType().equals("hive")){
			// Tablespace and index space may contain variables resolved by meta; null or blank
			// values add nothing.
			String tabSpace = meta.variableSubstitution(meta.getTbsSpace() == null ? "" : meta.getTbsSpace().trim());
			if (tabSpace.length() > 0) {
				sb.append(" in " + tabSpace);
			}
			
			String indexSpace = meta.variableSubstitution(meta.getIndexSpace() == null ? "" : meta.getIndexSpace().trim());
			if(indexSpace.length()>0){
				// An index space also appends NOT LOGGED INITIALLY COMPRESS YES to the statement.
				sb.append(" INDEX IN " + indexSpace + " NOT LOGGED INITIALLY COMPRESS YES");
			}
		}

		ddl = sb.toString();

	}
	


}
