/*
 * Validates numeric values for data-quality checks and reports each outcome as a map whose
 * "result" is ok, error or cfgerror, with a remark and the compared values under "curval".
 * NumberCompare and the Object and String forms of ScopeCheck first turn their inputs into
 * doubles, and a conversion failure becomes a cfgerror map instead of an exception. The double
 * form of ScopeCheck runs the inclusive range test. For an out-of-range value with a well-formed
 * threshold spec, it asks alarmDefCheck for an alarm level, which maps built by makeResultMap
 * carry under "alarmLevel".
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** 
* @ClassName: CheckFunNumber 
* @Description: 数字类型的逻辑校验规则定义
*/ 
public class CheckFunNumber {

	public static void main(String[] args) {

	}
	
	/** 
	* @Title: NumberCompare 
	* @Description: 数字类型比较
	* @param @param para1 源值
	* @param @param optype 比较操作符号( ">", ">=","=", "!=","<=","<" )
	* @param @param para2 比较值
	* @return Map 格式: result=ok/error/cfgerror , remark=""
	* @throws 
	*/
	public static Map NumberCompare(Object para1, String optype, Object para2){
		Map resultMap = new HashMap();
		try {
			// getDouble maps null to 0, so a missing operand is compared as zero rather than
			// reported.
			double v1 = getDouble(para1);
			double v2 = getDouble(para2);
  		    return logicOp(v1, optype, v2);
		} catch (Exception e) {
			String result = "cfgerror";
	        String remark = "NumberCompare,变量转换出错," + e.getMessage();
	        e.printStackTrace();
	        return makeResultMap(result, remark,para1+";"+optype+";"+para2,"");
		}
	}

	/** 
	* @Title: logicOp 
	* @Description: 比较逻辑
	*/ 
	 private static Map logicOp(double calVal, String optype, double opval){
		  Map resultMap = new HashMap();	
	      String opresult = "ok";
	      String remark = "ok";

	      // The {compare} placeholder is replaced by the relation that failed; e.g. calVal 3 with
	      // ">" and opval 5 fails because 3 <= 5.
	      String remarkTemplate = "校验不通过,变量值:"+calVal+"{compare}变量值:"+opval ;
	      
         // Each branch tests the negation of its operator and only then sets error; an operator
         // matching none of the six branches leaves result and remark as ok.
         if (optype.equals("=")) {
        	 if(calVal!=opval){
        		 opresult = "error";
        		 remark = remarkTemplate.replace("{compare}", "不等于");
        	 }             
         } else if (optype.equals("!=")) {
            if (calVal == opval) {         	
              opresult = "error";          
              remark = remarkTemplate.replace("{compare}","等于");
            }
         } else if (optype.equals(">")){
            if (calVal <= opval) { 
              opresult = "error";
              remark = remarkTemplate.replace("{compare}","不大于");
            }
         } else if (optype.equals(">=")){
             if (calVal < opval) {
               opresult = "error";
               remark = remarkTemplate.replace("{compare}", "不大于等于");
              }
         } else if (optype.equals("<")){
            if (calVal >= opval) { 
              opresult = "error";
              remark = remarkTemplate.replace("{compare}", "不小于");
            }  
         } else if (optype.equals("<=")){
             if (calVal > opval) {
               opresult = "error"; 
               remark = remarkTemplate.replace("{compare}", "不小于等于");
             } 
           } 
         // This map has no alarmLevel key, unlike maps from makeResultMap.
         resultMap.put("result", opresult);
         resultMap.put("remark", remark); 
	    resultMap.put("curval", calVal+";"+optype+";"+opval); 
		return resultMap;
	}
	 
	 
	    /**
	     * 数字类型范围检查(被调函数)
	     *
	     * @param value
	     * @param minVal
	     * @param maxVal
	     * @return
	     */
	    public Map ScopeCheck(String value, String minVal, String maxVal) {
	    	Map resultMap = new HashMap();	

			String opresult = "error";
			String opremark = "";
			
			try {
			    // If any argument is null, the method falls through and returns result error with
			    // an empty remark, not cfgerror.
			    if (null != value && null != minVal && null != maxVal) {
			        double _value = Double.valueOf(value).doubleValue();
			        double _minVal = Double.valueOf(minVal).doubleValue();
			        double _maxVal = Double.valueOf(maxVal).doubleValue();
			        // Primitive double arguments select the double overload; the empty alarmDef
			        // means no alarm level is computed.
			        return ScopeCheck(_value, _minVal, _maxVal,"");
			    }
			} catch (NumberFormatException e) {
			    opresult = "cfgerror";
				opremark = "类型转换出错:" + e.getMessage();
			}
			 return makeResultMap(opresult, opremark, (value+";"+minVal+";"+maxVal),"");
	    }
	    
	    /**
	     * 数字类型范围检查
	     *
	     * @param value
	     * @param minVal
	     * @param maxVal
	     * @return
	     */
	    public static Map ScopeCheck(Object value,Object minVal, Object maxVal,String alarmDef) {
	    	Map resultMap = new HashMap();	
	        String opresult = "";
	    	String opremark = "";
	        try {
	            // getDouble turns null into 0, so a null bound yields a range such as [0, max]
	            // rather than a conversion error.
	            return ScopeCheck(getDouble(value), getDouble(minVal), getDouble(maxVal),alarmDef);
	        } catch (Exception e) {
	            opresult = "cfgerror";
	            opremark = "类型转换错误:" + e.getMessage();
	            e.printStackTrace();
	            return makeResultMap(opresult, opremark, (value+";"+minVal+";"+maxVal),"");
	        }  
	    }

	    /**
	     * 数字类型范围检查
	     *
	     * @param value
	     * @param minVal
	     * @param maxVal
	     * @return
	     */
	    public static Map ScopeCheck(double value, double minVal, double maxVal,String alarmDef) {	    
	    	Map resultMap = new HashMap();	
			String opresult = "error";
			String remark ="";
			String alarmLevel="";
			// Both bounds are inclusive; the negated form also sends NaN down the failing branch,
			// since every comparison with NaN is false.
			if(!(value>=minVal && value<=maxVal)){
				remark = "检查不通过!值:"+value+"*******不在在区间["+minVal+","+maxVal+"]内";
				if(null != alarmDef && !"".equals(alarmDef)){
					// matches needs the whole trimmed spec to be two integer percentages joined by
					// a comma, such as "10%,20%"; decimals or inner spaces are reported as a
					// malformed spec.
					if(alarmDef.trim().matches("^\\d+%,\\d+%")){
						alarmLevel = alarmDefCheck(value,minVal,maxVal,alarmDef);
					}else{
						remark +=";告警阀值格式不正确";
					}
				}
			}else{
				opresult = "ok";
				remark = "检查通过!值:"+value+"******在区间["+minVal+","+maxVal+"]内";
			}		
			return makeResultMap(opresult, remark, (value+";"+minVal+";"+maxVal),alarmLevel);   
	    }
	    
	    /**
	     * Classifies an out-of-range value into three bands around [minVal, maxVal], each bound
	     * offset by a percentage of itself through the Arith helpers. With minVal 100, maxVal 200
	     * and "10%,20%", the first band is [90,100) or (200,220] and the second [80,90) or
	     * (220,240]. Anything below 80 or above 240 gets the third label. The checks run in order,
	     * so a later match overwrites an earlier one.
	     */
	    public static String alarmDefCheck(double value, double minVal, double maxVal,String alarmDef){	    	
	    	String[] alarmDefArr = alarmDef.trim().split(",");
	    	// Strips the trailing % before parsing; the format must already have been checked,
	    	// since a spec without a comma throws ArrayIndexOutOfBoundsException here.
	    	double firstRate = Double.valueOf(alarmDefArr[0].substring(0, alarmDefArr[0].length()-1));
	    	double secondRate = Double.valueOf(alarmDefArr[1].substring(0, alarmDefArr[1].length()-1));  
	    	String alarmLevel="";
	    	double firstMinVal = Arith.sub(minVal,Arith.mul(minVal,Arith.div(firstRate,100)));
	    	double firstMaxVal = Arith.add(maxVal,Arith.mul(maxVal,Arith.div(firstRate,100)));
	    	
	    	double secondMinVal = Arith.sub(minVal,Arith.mul(minVal,Arith.div(secondRate,100)));
	    	double secondMaxVal = Arith.add(maxVal,Arith.mul(maxVal,Arith.div(secondRate,100)));
	    	
	    	if((value>=firstMinVal && value<minVal) || (value>maxVal && value<=firstMaxVal)){
				alarmLevel="一般告警";			
			}
	    	if((value>=secondMinVal && value<firstMinVal) || (value>firstMaxVal && value<=secondMaxVal)){
				alarmLevel="重要告警";							
			}
	    	if(value<secondMinVal || value>secondMaxVal){
	    		alarmLevel="严重告警";							
	    	}
	    	
			return alarmLevel;	    	
	    }
	    
	    

	    /**
	     * Handles null, BigDecimal, Integer, Float, String, Long and Double. Any other type, such
	     * as Short, fails the final cast with ClassCastException, which the callers turn into
	     * cfgerror.
	     */
	    protected static double getDouble(Object val) throws Exception {
	        if (val == null) return 0;
	        if (val instanceof BigDecimal)
	            return ((BigDecimal) val).doubleValue();

	        if (val instanceof Integer)
	            return ((Integer) val).doubleValue();

	        if (val instanceof Float)
	            return ((Float) val).doubleValue();

	        if (val instanceof String) {
	        	   String valStr = (String) val;
			        // A string without a dot goes through Long.parseLong, so "1e3" or " 5" throws
			        // NumberFormatException while "1.5" parses as a double.
			        if (valStr.indexOf(".") < 0) {
			            return Long.parseLong(valStr);
			        } else {
			            return Double.parseDouble(valStr);
			        }
	        }
	        if (val instanceof Long) {
	            return Double.valueOf(val.toString());
	        }
	           
	        return ((Double) val).doubleValue();
	    }
	    
	    
	    protected static Map<String,String> makeResultMap(String result,String remark,String curval,String alarmLevel){
	    	Map<String,String> resultMap = new HashMap<String,String>();
	    	resultMap.put("result", result);
	    	resultMap.put("remark", remark);
	    	resultMap.put("curval", curval);
	    	resultMap.put("alarmLevel", alarmLevel);
	    	return resultMap;
	    }

}
