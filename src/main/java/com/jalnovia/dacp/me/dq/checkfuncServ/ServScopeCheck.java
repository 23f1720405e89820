/*
 * Checks that a value lies between a minimum and a maximum, all three read from the rule
 * parameters. The numeric comparison, together with the rule's alarm definition, is handed to
 * CheckFunNumber.ScopeCheck.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunNumber;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

public class ServScopeCheck extends CheckFunAbstract {

	public ServScopeCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	}
	
	@Override
	public Map<String, Object> handle() {
		//合规参数从规则定义获得
		Object val = getParaValue(ruleParas[0],"");
		Object valmin = getParaValue(ruleParas[1],"");
		Object valmax = getParaValue(ruleParas[2],"");
		// A null value is a data error, while any operand failing isNumber is treated as a
		// configuration error (cfgerror). In both cases the current value is recorded as the text
		// "null".
		if(val==null){
			makeResultMap("error",ruleParas[0]+",值为空 ","null");
		}else if( isNumber(val)&& isNumber(valmin)&& isNumber(valmax)){
			// The result, remark and curval that ScopeCheck returns are passed on to makeResultMap
			// unchanged.
			Map<String,String> chkResultMap =  CheckFunNumber.ScopeCheck(val, valmin, valmax, checkRuleDef.getAlarmdef());
			makeResultMap(chkResultMap.get("result"),chkResultMap.get("remark"),chkResultMap.get("curval"));
		}else{
			makeResultMap("cfgerror",ruleParas[0]+","+valmin+","+valmax+",无法转换为数值 ","null");
		}	
		return checkResultMap;
	}

}
