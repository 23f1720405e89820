/*
 * Compares a time given in the first parameter with the current time through
 * CheckFunDateTime.compareDateTime. Parameter 1 is the comparison operator and parameter 2 is the
 * time unit.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunDateTime;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Calendar;
import java.util.Map;

/**
 * 检查时间与当前时间比较<br>
 * 参数：比较时间,比较符,时间单位（D/S）
 * 
 */
public class ServTimeCompare  extends CheckFunAbstract {

	public ServTimeCompare(Map<String, Object> paras,
			CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		Object dateObj = getParaValue(ruleParas[0],"");
		// When the time resolves to null, the current time is used, so the comparison is against
		// now itself.
		if (dateObj==null){
			java.util.Calendar  calendar = Calendar.getInstance();//获得一个日历 
			dateObj = calendar.getTime();
		}
		// Unit "D", in any case, uses the two-argument overload. Any other unit text is passed on
		// as the third argument.
		if("D".equalsIgnoreCase(ruleParas[2])){
			checkResultMap = CheckFunDateTime.compareDateTime(dateObj,ruleParas[1]);
		}else{
			checkResultMap = CheckFunDateTime.compareDateTime(dateObj,ruleParas[1],ruleParas[2]);
		}
		return checkResultMap;
	}
	
}
