/*
 * Reads the same seven parameters as the dimension rate check and passes them to
 * CheckFunArray.ArraySumRate, returning its map. taskid serves as the check date, and optime may
 * be turned into the previous day or previous month task id.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunArray;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.List;
import java.util.Map;

/**
 * 两数组中某字段求和 对比两个数据入库记录数的差值或差值比率
 */
public class ServArraySumRate extends CheckFunAbstract {
	//ruleparas定义：0.arrany,1.timefield,2.dimfield,3.zbfield,4.optime,5.minval,6.maxval

	public ServArraySumRate(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {

		// Field parameters are read as "x.field" and split on the first dot, so each needs a dot
		// or indexing throws.
		List arrayList = (List) getParaValue(ruleParas[0],"");
		String timefield = ruleParas[1].split("\\.")[1];
		String property = ruleParas[2].split("\\.")[1];
		String zbfield = ruleParas[3].split("\\.")[1];
		String optime = ruleParas[4];
		if("上一天".endsWith(optime)){
			optime = ptaskid;
		}else if("上个月".endsWith(optime)){
			optime = pmtaskid;
		}
		
		// Non-numeric bounds throw NumberFormatException before any comparison is made.
		double minval =  Double.parseDouble(ruleParas[5]);
		double maxval =  Double.parseDouble(ruleParas[6]);
		
		String checkDate=taskid;
		
		checkResultMap = CheckFunArray.ArraySumRate(arrayList,  timefield,checkDate,optime,property, zbfield, minval,maxval);

		return checkResultMap;
	}

}
