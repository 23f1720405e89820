/*
 * Counts rows of a table whose checked field falls outside an allowed set of dimension values. The
 * set is given either as a comma list or as a subquery. The where clause depends on the database
 * type and on whether empty values are allowed. A count above zero gives error.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 大小维表记录检查<br>
 * 参数：数据源名,待检查表名,检查字段,检查字段是否允许为空,来自系统表中的最大值\固定值(全省编码,全国编码等),输出字段,告警表名
 * 
 */

public class ServTabDimCheck extends CheckFunAbstract
{

	 public ServTabDimCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	 }
	 
	@Override
	public Map<String, Object> handle() {
		String dbName = (String)getParaValue(ruleParas[0],"");
		String tableName = (String)getParaValue(ruleParas[1],"");
		String chkField = (String)getParaValue(ruleParas[2],"");
		String isNull = ruleParas[3];  
		String dimVal = ruleParas[4];
		String outputCols = ruleParas[5];  //输出字段
		String outputTab  = ruleParas[6];  //告警表名
		String dimString = dimVal;
		// Text without "select" but with a comma becomes a quoted list, so "11,12,13" becomes
		// "'11','12','13'". A single value or a subquery is used as written.
		if(dimVal.toLowerCase().indexOf("select")<0&&dimVal.toLowerCase().indexOf(",")>=0){
			dimString = dimVal.replace(",", "','");
			dimVal="'"+dimString+"'";
		}
		String whereString="";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);
		// Only the non-Oracle branch also compares the field with an empty string literal.
		if ("oracle".equalsIgnoreCase(jdbcTemplate.getDatabaseType())){
			whereString = chkField + " is null or "+chkField+" not in ("+dimVal+")" ;
			// With "Y", nulls (and, elsewhere, empties) are allowed. For field c and list
			// ('11','12'), the clause becomes "not (c in ('11','12') or c is null)" instead of "c
			// is null or c not in ('11','12')".
			if("Y".equalsIgnoreCase(isNull))
				whereString = " not ("+chkField+"  in ("+dimVal+") or "+chkField+" is null )";
		}else{
			whereString = chkField + " is null or "+chkField+" = '' or "+chkField+" not in ("+dimVal+")";
			if("Y".equalsIgnoreCase(isNull))
				whereString = " not ("+chkField+"  in ("+dimVal+") or "+chkField+" is null or "+chkField+"= '')";
		}
        
		String sqlCheck = "select count(1) errorCount from " +tableName + " where " + whereString;
		Map<String,Object> chkResult=jdbcTemplate.queryForMap(sqlCheck);
		Object errorCount = chkResult.get("errorCount");
		if(Integer.parseInt(errorCount.toString())>0){
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "正常维度范围以外的数据量："+errorCount);
			// Builds a row-level query under the same where clause. It puts the object name, rule
			// code and task id as constant columns before the output columns.
			String alarmSql ="select '"+paras.get("$objname")+"' OBJNAME,'"+checkRuleDef.getRulecode()+"' RULECODE,'"+taskid+"' OP_TIME,"+outputCols+" from " +tableName + " where " + whereString;
		}else{
			checkResultMap.put("result", "ok");
			checkResultMap.put("remark", "维度检查通过");
		}
		
		return checkResultMap;
	}
}
