/*
 * Reads an array parameter plus field names from ruleParas and hands them to
 * CheckFunArray.ArrayDimCheck, using taskid as the check date and a resolved compare time. The
 * result map it returns becomes this check's result.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunArray;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.List;
import java.util.Map;

/**
 * 对实例化结果Array对象Dimension一致性检查
 */
public class ServArrayDimCheck extends CheckFunAbstract {
	//ruleparas定义：0.arrany,1.timefield,2.dimfield,3.optype,4.optime
	public ServArrayDimCheck(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		// ruleParas 1 and 2 must have the form "x.field"; the part after the first dot is the
		// field name, and a value with no dot throws ArrayIndexOutOfBoundsException.
		List arrayList = (List) getParaValue(ruleParas[0],"");
		String timefield = ruleParas[1].split("\\.")[1];
		String property = ruleParas[2].split("\\.")[1];
		String optype = ruleParas[3];
		String optime = ruleParas[4];
		// optime becomes ptaskid when it matches the end of "上一天" and pmtaskid when it matches the
		// end of "上个月"; any other text passes through as given.
		if("上一天".endsWith(optime)){
			optime = ptaskid;
		}else if("上个月".endsWith(optime)){
			optime = pmtaskid;
		}
	
		String checkDate=taskid;
		checkResultMap = CheckFunArray.ArrayDimCheck(arrayList, timefield,checkDate,optime,property, optype);

		return checkResultMap;
	}

}
