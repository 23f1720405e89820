/*
 * Fails the check when the single resolved parameter is null, an empty string, or the text "null"
 * in any case; any other value passes. The value is stored as para next to result and remark.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

/**
 * 单变量非空检查
 */
public class ServCheckNull extends CheckFunAbstract {
	public ServCheckNull(Map<String, Object> paras,	CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}
	
	@Override
	public Map<String, Object> handle() {
		Object obj1 = getParaValue(ruleParas[0],"");
		String opremark = "";
		String opresult = "ok";
		
		if(obj1 == null){
			opresult = "error";
			opremark = "校验不通过,该变量值为空";
		}else if(obj1 instanceof String){
			String strtmp = (String) obj1;
			// Non-string objects pass without further checks, and only strings are tested for
			// empty or "null".
			if("".equals(strtmp) || "null".equalsIgnoreCase(strtmp)){
				opresult = "error";
				opremark = "校验不通过,该变量值为空";
			}
		}
		
		checkResultMap.put("result", opresult);
		checkResultMap.put("remark", opremark);
		checkResultMap.put("para", obj1);
		
		return checkResultMap;
	}

}
