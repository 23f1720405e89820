/*
 * Compares two values with a configured operator through CheckFunString.StringCompare. It needs
 * exactly three parameters: left value, operator and right value.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunString;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 字符串合规性检查<br>
 * 参数：比较值,比较运算符,比较内容值
 * 
 */

public class ServStringCompare extends CheckFunAbstract 
{

	public ServStringCompare(Map<String, Object> paras,
			CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		//合规参数从规则定义获得
		if(ruleParas.length!=3){
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", "StringCompare比较为3个参数");
			return checkResultMap;
		}else{
			// Both operands are resolved through getParaValue with an empty default, while the
			// operator at index 1 is passed as written.
			Object obj1 = getParaValue(ruleParas[0],"");
			Object obj2 = getParaValue(ruleParas[2],"");
			// checkResultMap is replaced by the map StringCompare returns rather than filled in.
			checkResultMap = CheckFunString.StringCompare(obj1,ruleParas[1],obj2);
		}
		return checkResultMap;
	}

}
