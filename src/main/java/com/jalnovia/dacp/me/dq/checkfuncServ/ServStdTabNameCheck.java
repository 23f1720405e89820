/*
 * Checks a table's name against naming standards. Using the rule's object name as xmlid, it reads
 * dataname and LEVEL_VAL from tablefile. Both go to StandardizeService.checkDataName, whose string
 * result and detail become the check outcome.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;
import com.jalnovia.dacp.me.std.controller.StandardizeService;

import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * 表名标准化检查<br>
 * 参数：数据源名,检查对象
 * 
 */
public class ServStdTabNameCheck extends CheckFunAbstract {

	 public ServStdTabNameCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	 }

	@Override
	public Map<String, Object> handle() {
		String dbName = (String)getParaValue(ruleParas[0],"");
		String xmlid = checkRuleDef.getObject_name();
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);  
		String dataname = "";
		String layer = "";
		try {
			// A DataAccessException from either lookup is reported as error and ends the check
			// early.
			dataname = (String) jdbcTemplate.queryForMap("select dataname from tablefile where xmlid = '"+xmlid+"'").get("dataname");
			
			// The second lookup matches the dataname just found or the same xmlid, and its
			// LEVEL_VAL is passed as the layer.
			layer = (String) jdbcTemplate.queryForMap("select LEVEL_VAL from tablefile where dataname = '"+dataname+"' or xmlid = '"+xmlid+"'").get("LEVEL_VAL");
		} catch (DataAccessException e) {
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "无此表数据");
			return checkResultMap;
		}
		
		StandardizeService ss = new StandardizeService();
		Map stdMap = ss.checkDataName(dataname,layer);
		// A result of "1" maps to ok and "0" to error. Any other value leaves the result entry
		// unset by this method.
		if("1".equals((String)stdMap.get("result"))){
			checkResultMap.put("result", "ok");
		}else if("0".equals((String)stdMap.get("result"))){
			checkResultMap.put("result", "error");
		}
		// The remark is always the service's detail entry, for both passing and failing tables.
		checkResultMap.put("remark", (String)stdMap.get("detail"));
		return checkResultMap;
	}
}
