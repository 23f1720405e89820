/*
 * Checks a table's Chinese name against naming standards. It uses the rule's object name as xmlid
 * to look up dataname in tablefile, then looks up DATACNNAME. Both go to
 * StandardizeService.checkDataCNName, whose Boolean result decides ok or error.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;
import com.jalnovia.dacp.me.std.controller.StandardizeService;

import java.util.Map;

import org.springframework.dao.DataAccessException;

public class ServStdTabCNNameCheck extends CheckFunAbstract {

	public ServStdTabCNNameCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	}

	@Override
	public Map<String, Object> handle() {
		String dbName = (String)getParaValue(ruleParas[0],"");
		String xmlid = checkRuleDef.getObject_name();
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);  
		String dataname = "";
		String datacnname = "";
		try {
			// A DataAccessException from either lookup is reported as error ("no data for this
			// table") and ends the check early.
			dataname = (String) jdbcTemplate.queryForMap("select dataname from tablefile where xmlid = '"+xmlid+"'").get("dataname");
			
			// The second lookup matches the dataname just found or the same xmlid.
			datacnname = (String) jdbcTemplate.queryForMap("select DATACNNAME from tablefile where dataname = '"+dataname+"' or xmlid = '"+xmlid+"'").get("DATACNNAME");
		} catch (DataAccessException e) {
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "无此表数据");
			return checkResultMap;
		}
		
		StandardizeService ss = new StandardizeService();
		Map stdMap = ss.checkDataCNName(dataname, datacnname);
		System.out.println("======================"+stdMap);
		// The result entry is unboxed as a Boolean, so a missing key throws NullPointerException.
		// On failure the whole stdMap is appended to the remark.
		if((Boolean)stdMap.get("result")){
			checkResultMap.put("result", "ok");
			checkResultMap.put("remark", "表中文名标准化检查通过");
		}else{
			checkResultMap.put("result", "error");
			checkResultMap.put("remark", "表中文名标准化检查不通过:" + stdMap);
		}
		
		return checkResultMap;
	}
}
