/*
 * Compares two numbers like the three-parameter version, but each operand is resolved with a
 * second argument: value 1 from ruleParas 1 and 0, the operator at 2, value 2 from ruleParas 4 and
 * 3.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunNumber;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

public class ServNumberCompareM extends CheckFunAbstract {

	public ServNumberCompareM(Map<String, Object> paras,CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {

		if(ruleParas.length!=5){
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", "NumberCompare比较为5个参数");
		}else{
			// The earlier index of each pair is passed as getParaValue's second argument.
			Object obj1 = getParaValue(ruleParas[1],ruleParas[0]);
			Object obj2 = getParaValue(ruleParas[4],ruleParas[3]);
			checkResultMap=CheckFunNumber.NumberCompare(obj1,this.ruleParas[2],obj2);

		}

		return checkResultMap;
	}

}
