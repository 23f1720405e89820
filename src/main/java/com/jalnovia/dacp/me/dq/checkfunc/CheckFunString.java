/*
 * Compares two strings by an operator and returns a map with result ok, error or cfgerror, a
 * remark, and the inputs under "para" rather than "curval". StringCompare casts both operands and
 * delegates to logicOp, turning any exception into cfgerror; both paths also print their results
 * to standard output.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import java.util.HashMap;
import java.util.Map;

/** 
* @ClassName: CheckFunString 
* @Description:字符串类型规则
*/ 
public class CheckFunString {

	/** 
	* @Title: StringCompare 
	* @Description: 字符串类型比较
	* @param @param para1 源值
	* @param @param optype 比较操作符号( ="相同值",  "!=" -- 不相同/不为空/ != null ,  "==" --为空/ ==null )
	* @param @param para2 比较值
	* @return Map 格式: result=ok/error/cfgerror , remark=""
	* @throws 
	*/
	public static Map StringCompare(Object para1, String optype, Object para2){
	
    	String result="ok";
    	String remark="";
    	try {
      		// A non-String operand throws ClassCastException here; null casts through and is
      		// handled, or throws, inside logicOp.
      		String v1 = (String)para1;
    		String v2 = (String)para2;
  		    return logicOp(v1, optype, v2);
		} catch (Exception e) {
			result="cfgerror";
            remark="StringCompare,变量转换出错,"+e.getMessage();
            e.printStackTrace();
            return makeResultMap(result, remark, (para1+";"+optype+";"+para2));
		}	
	}
	
	private static Map logicOp(String calVal, String optype, String opval){
		Map resultMap = new HashMap();
        String opresult = "error";
        // The remark is the bare concatenation whatever the outcome, and an unknown operator
        // leaves error.
        String remark = calVal+optype+opval ;
	    // "=" is case-sensitive, while the first "!=" branch is case-insensitive. The "null"
	    // branches apply only when opval is "null" in any case. A null calVal with "=" or "!="
	    // throws NullPointerException, which ends as cfgerror.
	    if (optype.equalsIgnoreCase("=") && calVal.equals(opval)) {
							
			opresult = "ok";
			
		} else if (optype.equalsIgnoreCase("!=") && !calVal.equalsIgnoreCase(opval)) {   		   		
		   opresult = "ok";
		   
		 } else if (optype.equalsIgnoreCase("!=") && opval.equalsIgnoreCase("null") && (calVal!=null) && (!calVal.isEmpty()) ) {
			
		    opresult = "ok";
		    
		  } else if (optype.equalsIgnoreCase("==") && opval.equalsIgnoreCase("null") && ((calVal==null) || calVal.isEmpty())) { 
			  
		    opresult = "ok";
		    
		  }
		
		  resultMap.put("result", opresult);
	      resultMap.put("remark", remark);
	      resultMap.put("para", calVal+";"+optype+";"+opval); 
		  System.out.println("result="+opresult);
		  System.out.println("remark="+remark);
		  System.out.println("para="+calVal+";"+optype+";"+opval);
		  
		return resultMap;
	}
	
	private String remark;
	private String result;
    
    protected static Map<String,String> makeResultMap(String result,String remark,String para){
    	Map<String,String> resultMap = new HashMap<String,String>();
    	resultMap.put("result", result);
    	resultMap.put("remark", remark);
    	resultMap.put("para", para);
    	System.out.println("result="+result);
    	System.out.println("remark="+remark);
    	System.out.println("para="+para);
    	return resultMap;
    }

    
 
}
