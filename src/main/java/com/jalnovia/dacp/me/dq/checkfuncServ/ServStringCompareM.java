/*
 * Compares two values with a configured operator through CheckFunString.StringCompare, using five
 * parameters. Each operand comes from getParaValue, with its neighbouring parameter as the second
 * argument, and the operator sits in the middle.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunString;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 字符串合规性检查(从变量或者直接值)<br>
 * 参数：比较值或变量,比较符,比较值或变量 ex:${$tab} = 'aaa' || aaaa = 'bbb'
 * 
 */

public class ServStringCompareM extends CheckFunAbstract
{

	public ServStringCompareM(Map<String, Object> paras,
			CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		//合规参数从规则定义获得
		if(ruleParas.length!=5){
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", "StringCompareM比较为5个参数");
			return checkResultMap;
		}else{
			// The layout is index 0 and 1 for the left operand, 2 for the operator, and 3 and 4
			// for the right operand.
			Object obj1 = getParaValue(ruleParas[1],ruleParas[0]);
			Object obj2 = getParaValue(ruleParas[4],ruleParas[3]);
			// The returned map replaces checkResultMap instead of being merged into it.
			checkResultMap = CheckFunString.StringCompare(obj1,ruleParas[2],obj2);
		}
		return checkResultMap;
	}

}
