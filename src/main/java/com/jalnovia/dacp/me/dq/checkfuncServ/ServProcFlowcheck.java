/*
 * Runs a process flow check on two SQL queries given in ruleParas 0 and 1 through
 * CheckFunProcFlow.procFlowCheck, and uses its map as the result. Parameters that do not look like
 * queries give cfgerror.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunProcFlow;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 流程SQL检查,两个参数均需为SQL查询语句
 */
public class ServProcFlowcheck extends CheckFunAbstract {
	public ServProcFlowcheck(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		
		
		// "select" may appear anywhere, but "from" must not be the very first text; this is a
		// keyword test, not parsing.
		if(ruleParas[0].toLowerCase().indexOf("select") >= 0 &&ruleParas[0].toLowerCase().indexOf("from") > 0
				&&ruleParas[1].toLowerCase().indexOf("select") >= 0 &&ruleParas[1].toLowerCase().indexOf("from") > 0)
		{
			try {
				checkResultMap=CheckFunProcFlow.procFlowCheck(ruleParas[0], ruleParas[1]);
			} catch (Exception e) {
				// An exception sets the inherited result and remark fields, not checkResultMap,
				// and the message includes both queries.
				result="cfgerror";
				remark="配置错误,"+e.getMessage()+";"+ruleParas[0]+":"+ruleParas[1];
			}
		}else{
			//传入SQL语句不规范
			checkResultMap.put("result","cfgerror");
			checkResultMap.put("remark", "参数不为SQL语句");
		}

		return checkResultMap;
	}

}
