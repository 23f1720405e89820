/*
 * Counts rows where the checked column is null in a table on the named database and marks the
 * check as error when the count is above zero. The table, column and output columns come from
 * ruleParas and are joined into the SQL as text.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 单个字段非空检验类
 */
public class ServColNullCheck extends CheckFunAbstract {
	//ruleparas定义：0.db_name,1.table_name,2.chk_field,3.output_cols,4.output_tab
	public ServColNullCheck(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object>  handle() {
		String dbName = (String) getParaValue(ruleParas[0],"");
		String tableName = (String) getParaValue(ruleParas[1],"");
		String chkField = (String) getParaValue(ruleParas[2],"");
		String outputCols = ruleParas[3];
		String outputTab = ruleParas[4];
		String sqlCheck = "";
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName); 
		// On Oracle the count tests only "is null"; other databases also count empty strings.
		if("oracle".equalsIgnoreCase(jdbcTemplate.getDatabaseType())){
			sqlCheck = "select count(1) errorCount from "+tableName
		    +" where "+chkField+" is null";
		}else{
			sqlCheck = "select count(1) errorCount from "+tableName
		    +" where "+chkField+" is null or "+chkField+"= ''";
		}
		Map<String, Object> chkResult = jdbcTemplate.queryForMap(sqlCheck);
		// 判断是否有异常数据
		Object errorCount = chkResult.get("errorCount");
		// errorCount must be present in the row map, or toString throws NullPointerException; its
		// text must parse as an int.
		if(Integer.parseInt(errorCount.toString()) > 0){
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", chkField+"字段为空的数据量：" + errorCount);
			//异常数据查询语句:要素,规则,时间及输出字段
			String s = "select '"+ paras.get("$objname") +"' OBJNAME,'" + checkRuleDef.getRulecode() + "' RULECODE,'" 
		    + taskid + "' OP_TIME," + outputCols + " from " 
		    + tableName+" where "+chkField+" is null or "+chkField+"= ''";
			
		}else{
			checkResultMap.put("result", "ok");
			checkResultMap.put("remark", "空值检查通过");
		}
		
		return checkResultMap;
	}

}
