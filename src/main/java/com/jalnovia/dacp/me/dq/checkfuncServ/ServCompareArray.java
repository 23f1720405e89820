/*
 * Compares two operands with the operator text in ruleParas[1], picking the
 * CheckFunArray.CompareArray overload by operand type: list with list, list with string, string
 * with list, or string with string. An operand that resolves to null can be rebuilt as a list of
 * one field taken from a list parameter named before the dot. Any other pair of types gives a
 * cfgerror result built by makeResultMap.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunArray;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Array比较函数,支持三种模式：obj1 obj2 为 String字符串 ; obj1或者obj2为String,对规则中设置的para中的一个进行处理; obj1和obj2均为objectlist对象；
 */
public class ServCompareArray extends CheckFunAbstract {

	//有多种情况,需要根据实际情况判断 ruleParas[1] "field==vlaue" ;"field1==field2"
	public ServCompareArray(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
		super(paras, checkRuleDef, taskid);
	}

	@Override
	public Map<String, Object> handle() {
		// Operands are at indexes 0 and 2, and the operator text sits between them at index 1.
		Object obj1 = getParaValue(ruleParas[0],"");
		Object obj2 = getParaValue(ruleParas[2],"");
		
		// For a reference like "$rows.amt", paras.get("$rows") must be a List; getArrayList then
		// pulls field "amt" from it.
		if(obj1==null&&ruleParas[0].contains("$")&&ruleParas[0].contains(".") ){
			String[] paraCfgs = ruleParas[0].split("\\.");
			Object paraObj=paras.get(paraCfgs[0]);
			if(paraObj instanceof List){
				obj1 = getArrayList((List)paraObj, paraCfgs[1]);
			}
		}
		
		if(obj2==null&&ruleParas[2].contains("$")&&ruleParas[2].contains(".") ){
			String[] paraCfgs = ruleParas[2].split("\\.");
			Object paraObj=paras.get(paraCfgs[0]);
			if(paraObj instanceof List){
				obj2 = getArrayList((List)paraObj, paraCfgs[1]);
			}
		}
		
		//对参数obj1 obj2 进行分析校验,根据数据类型进入不同的逻辑处理流程使用 obj1和obj2  均为List ; obj1和obj2 有一个为String;均为String
		
		if((obj1 instanceof ArrayList)&&(obj2 instanceof ArrayList)){
			checkResultMap = CheckFunArray.CompareArray( (ArrayList)obj1, ruleParas[1],(ArrayList)obj2);
		}else if((obj1 instanceof ArrayList)&&(obj2 instanceof String)){
			checkResultMap = CheckFunArray.CompareArray( (ArrayList)obj1, ruleParas[1],(String)obj2);
		}else if((obj1 instanceof String)&&(obj2 instanceof ArrayList)){
			checkResultMap = CheckFunArray.CompareArray( (String)obj1, ruleParas[1],(ArrayList)obj2);	
		}else if((obj1 instanceof String)&&(obj2 instanceof String)){
			checkResultMap = CheckFunArray.CompareArray( (String)obj1, ruleParas[1],(String)obj2);
		}else{
			// The failing operands are recorded as "obj1;obj2" so the unmatched types can be seen.
			this.makeResultMap("cfgerror", "数组比较配置错误,"+this.checkRuleDef.getRuledef(), obj1+";"+obj2);
		}
	
		return checkResultMap;
	}

}
