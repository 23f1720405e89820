/*
 * Resolves the two operands at ruleParas 0 and 2 and lets CheckFunNumber.NumberCompare apply the
 * operator at index 1, returning its map.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunNumber;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 数字的比较,参数为:值1,比较符,值2
 */
public class ServNumberCompare extends CheckFunAbstract {

	public ServNumberCompare(Map<String, Object> paras,CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		// Any count other than three gives a cfgerror result without resolving parameters.
		if(ruleParas.length!=3){
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", "NumberCompare比较为3个参数");
		}else{
			Object obj1 = getParaValue(ruleParas[0],"");
			Object obj2 = getParaValue(ruleParas[2],"");
			checkResultMap=CheckFunNumber.NumberCompare(obj1,this.ruleParas[1],obj2);
		}

		return checkResultMap;
	}

}
