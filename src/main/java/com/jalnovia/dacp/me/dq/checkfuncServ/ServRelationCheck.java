/*
 * Checks that rows of a table agree with a dimension table. It joins the checked table (t1) to a
 * dimension table (t2) named in a comma-separated relation parameter, and counts joined rows whose
 * compared field does not contain the dimension value. A count above zero gives error. handle
 * reads its inputs from the inherited ruleParas array and writes into the inherited
 * checkResultMap, which it returns.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 维表记录关联合规性检查<br>
 * 参数：数据源名,表名,检查字段名,比较字段名,比较sql(关联字段名,比较表字段,关联表名,检查类型),输出字段,告警表名
 * 
 */

public class ServRelationCheck extends CheckFunAbstract
{

	 public ServRelationCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	 }
	 
	@Override
	public Map<String, Object> handle() {
		// Parameters 0 to 3 are resolved through getParaValue with an empty default. Parameters 4
		// to 6 are used as configured text.
		String dbName = (String)getParaValue(ruleParas[0],"");
		String tableName = (String)getParaValue(ruleParas[1],"");
		String chkField = (String)getParaValue(ruleParas[2],"");
		String bechkfield = (String)getParaValue(ruleParas[3],"");
		String relationsql = ruleParas[4];
		String outputCols = ruleParas[5];  //输出字段
		String outputTab  = ruleParas[6];  //告警表名
		// The relation parameter needs at least four comma-separated parts, or indexing throws
		// ArrayIndexOutOfBoundsException. For "code,name,dim_t,area" the join is t1.chkField =
		// t2.code, the filter is t1.bechkfield not like '%' + t2.name + '%', and it adds
		// t2.dim_type = 'area'.
		String[] dimArr = relationsql.split(",");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);
		JdbcTemplate jdbcTemplate2 = new JdbcTemplate();
		String chksql = "select count(1) errorCount from " +tableName +" t1, "+ dimArr[2]
				+" t2 where t1."+chkField+" = t2."+dimArr[0]+
				" and t1."+bechkfield+" not like concat(concat('%', "
				+ "t2."+dimArr[1]+"), '%')"
				+ " and t2.dim_type = '"+dimArr[3]+"'";
		Map<String,Object> chkResult=jdbcTemplate.queryForMap(chksql);
		Object errorCount = chkResult.get("errorCount");
		// The count is read through toString, so any numeric type the driver returns works if it
		// prints as an integer.
		if(Integer.parseInt(errorCount.toString())>0){
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "存在不符合关联规则的记录数据量："+errorCount);
			// Builds a row-level query under the same join and filter. It puts the object name,
			// rule code and task id as constant columns ahead of the configured output columns.
			String alarmSql ="select '"+paras.get("$objname")+"' OBJNAME,'"+checkRuleDef.getRulecode()+"' RULECODE,'"+taskid+"' OP_TIME ,"
					+outputCols+" from " +tableName +" t1, "+ dimArr[2]
					+" t2 where t1."+chkField+" = t2."+dimArr[0]+
					" and t1."+bechkfield+" not like concat(concat('%', "
					+ "t2."+dimArr[1]+"), '%')"
					+ " and t2.dim_type = '"+dimArr[3]+"'";
		}else{
			checkResultMap.put("result", "ok");
			checkResultMap.put("remark", "字段关联检查通过");
		}
		
		return checkResultMap;
	}
}
