/*
 * Checks a rule expression by replacing each letter-and-digit token of the rule definition with
 * the value looked up for that code and the task id. It then evaluates the rewritten text through
 * the inherited getParaValue. A true result records "ok", any other result records "error" with
 * both forms of the expression, and any exception records "cfgerror".
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServZbExp extends CheckFunAbstract {

	public ServZbExp(Map<String, Object> paras, CheckRuleDef checkRuleDef,String taskid) {
		super(paras, checkRuleDef,taskid);
	}

	@Override
	public Map<String, Object> handle() {
		try{
			String result = "";
			String remark = "";
			String exp = checkRuleDef.getRuledef();
			
			// Tokens are runs of letters and digits, so "A1+B2>=100" yields A1, B2 and 100, while
			// a decimal such as 1.5 yields 1 and 5 around the untouched dot.
			Pattern pa = Pattern.compile("[0-9A-Za-z]+");
   	    	Matcher matcher = pa.matcher(exp);
   	    	StringBuffer sb = new StringBuffer();
   	    	while (matcher.find()) {
   	    		String zbcode = matcher.group(0);
   	    		String sql = "select zb_value from stat_rep_content where zb_code = '" + zbcode + "' and op_time='"+taskid+"'";
   	    		Object zbValue = getParaValue(sql,"");
   	    		// A purely numeric token with no looked-up value stays as a literal. A non-numeric
   	    		// token with no value leaves null, and toString then throws into the cfgerror
   	    		// branch.
   	    		if (zbValue == null && zbcode.matches("[0-9]+")) {
   	    			zbValue = zbcode;
   	    		}
   	    		matcher.appendReplacement(sb, Matcher.quoteReplacement(zbValue.toString()));
   	    	}
   	    	matcher.appendTail(sb);
   	    	exp = sb.toString();
   	    	if(exp.contains("=") && !exp.contains("==")){
   	    		// A single = becomes == while <=, >= and != are kept, so "5=5" becomes "5==5".
   	    		// This is skipped when the text already holds any ==.
   	    		exp = exp.replaceAll("(?<![<>!=])=(?!=)","==");
   	    	}
			Object res = getParaValue(exp,"");
			// Only a result equal to Boolean true passes. A null result throws and is reported as
			// cfgerror.
			if(res.equals(true)){
				result = "ok";				
				remark = "ok";
			}else{
				result = "error";				
                remark = "表达式"+checkRuleDef.getRuledef()+"("+ exp + ")不成立";
			}
			checkResultMap.put("result", result);
			checkResultMap.put("remark", remark);
		}catch(Exception e){
			this.result = "cfgerror";
			this.remark = "配置错误," + e.getMessage() + ";" + checkRuleDef.getRuledef();		
			
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", "配置错误," + e.getMessage() + ";" + checkRuleDef.getRuledef());
		}				
		return checkResultMap;
	}

}
