/*
 * Evaluates the rule definition as a script in the inherited scriptEngine, after dealSqlText
 * substitutes its variables. The script's result and remark variables are then copied into the
 * result map.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;

import javax.script.ScriptException;

public class ServScriptCheck extends CheckFunAbstract {

	public ServScriptCheck(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	}

	@Override
	public Map<String, Object> handle()  {
		//把规则定义的字符串作为脚本执行
		try{
			scriptEngine.eval(dealSqlText(checkRuleDef.getRuledef()));
			// A missing result or remark only prints a hint. The null is still stored below.
			if(scriptEngine.get("result")==null){
				System.out.println("在脚本中必须对检查结果变量result进行设置，值为ok,alarm,error");
				System.out.println("在脚本中必须对检查结果进行描述，如remark='表不存在'");
			}
			if( scriptEngine.get("remark")==null){
				System.out.println("在脚本中必须对检查结果进行描述，如remark='表不存在'");
				
			}
			// Both values are cast to String, so a non-string value set by the script throws
			// ClassCastException, which this method does not catch.
			checkResultMap.put("result",(String)scriptEngine.get("result"));
			checkResultMap.put("remark",(String)scriptEngine.get("remark"));     
		}catch(ScriptException e){
			checkResultMap.put("result","cfgerror");
			checkResultMap.put("remark","配置异常,"+foramtStr(e.getMessage(),40));
			System.out.println(e.getMessage());
			e.printStackTrace();
			checkResultMap.put("para",checkRuleDef.getRuledef());
			return checkResultMap;
		}
		return checkResultMap;
	}

}
