/*
 * Counts the rows of one table that match a configured where condition. Any matching row gives
 * error, and none gives ok. Parameters are data source, table, condition, output columns and alarm
 * table, the last two used as configured text.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 单表SQL批量记录质量检查<br>
 * 参数：数据源名,表名,检查条件SQL where ，输出字段，告警表名
 * 记录数=0：ok<br>
 * 记录数>0：error
 */
public class ServSqlBatCheck extends CheckFunAbstract
{

	 public ServSqlBatCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	 }
	 
	@Override
	public Map<String, Object> handle() {
		String dbName = (String)getParaValue(ruleParas[0],"");
		String tableName = (String)getParaValue(ruleParas[1],"");
		String whereStr = (String)getParaValue(ruleParas[2],"");
		String outputCols = ruleParas[3];  //输出字段
		String outputTab  = ruleParas[4];  //告警表名
		// The condition is inserted verbatim, so it must be valid SQL for the data source. For
		// example, table t_user with condition "age < 0" gives "select count(1) errorCount from
		// t_user where age < 0".
		String sqlCheck = "select count(1) errorCount from " +tableName + " where " + whereStr;

		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);
		Map<String,Object> chkResult=jdbcTemplate.queryForMap(sqlCheck);
		Object errorCount = chkResult.get("errorCount");
		// The count is parsed from its string form, and only a value above zero counts as failure.
		if(Integer.parseInt(errorCount.toString())>0){
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "通过SQL条件检查出的数据量："+errorCount);
			// Builds a row-level query with the same condition. It puts the object name, rule code
			// and task id as constant columns before the output columns.
			String alarmSql ="select '"+paras.get("$objname")+"' OBJNAME,'"+checkRuleDef.getRulecode()+"' RULECODE,'"+taskid+"' OP_TIME,"+outputCols+" from " +tableName + " where " + whereStr;
		}else{
			checkResultMap.put("result", "ok");
			checkResultMap.put("remark", "质量检查通过");
		}
		
		return checkResultMap;
	}
}
