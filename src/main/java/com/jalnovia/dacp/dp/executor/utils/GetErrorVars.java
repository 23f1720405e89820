/*
 * Replaces variable references in an error text with values from a variable map and records the
 * references that had no value. replaceString handles plain names. replaceMap handles dotted names
 * such as a.b, first calling addNullVars to expand indexed names like rows[0].b into direct keys.
 * Missing values become the text NULL and are moved to the end of errorStringLs.
 */
package com.jalnovia.dacp.dp.executor.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤错误变量
 *
 */
public class GetErrorVars {
	
	/**
	 * 错误变量为String类型的处理方式
	 * @param errorVars
	 * @param eachVar
	 * @param varValue
	 * @param obj
	 * @param errorStringLs
	 * @return
	 */
	public  String replaceString(String errorVars,String eachVar,
			String varValue,Map<String,Object> obj,List errorStringLs){
		
		if(obj.get(eachVar) == null){
			// Removing and then adding keeps varValue at the end of the list; replace swaps every
			// occurrence in the text.
			errorStringLs.remove(varValue);
			errorStringLs.add(varValue);
			errorVars = errorVars.replace(varValue, "NULL");
		}else{
			errorVars = errorVars.replace(varValue, obj.get(eachVar).toString());			
		}
		return errorVars;
	}
	
	/**
	 * 错误变量为Map类型的处理方式
	 * @param errorVars
	 * @param eachVar
	 * @param varValue
	 * @param hash
	 * @param obj
	 * @param errorStringLs
	 * @return
	 */
	public String replaceMap(String errorVars,String eachVar,String varValue,
			Map<String, String> hash,Map<String, Object> obj,List errorStringLs){
		
		// eachVar must contain a dot: str[0] names the inner map and str[1] its key.
		String[] str = eachVar.split("\\.");
		if(eachVar.contains("[")){
			obj = addNullVars(eachVar, obj);
		}
		// The hash argument is overwritten here with the looked-up map.
		hash =  (Map<String, String>)obj.get(str[0]);
		
		if(null != hash && ((Map<?, ?>) hash).get(str[1])!=null){
			errorVars = errorVars.replace(varValue, ((Map<?, ?>) hash).get(str[1]).toString());	
		}else{
			errorStringLs.remove(varValue);
			errorStringLs.add(varValue);
			errorVars = errorVars.replace(varValue, "NULL");	
		}
		return errorVars;
	}
	
	/** 错误变量过滤
	 * @param name xxx[int].name
	 * @param obj
	 * @return
	 */
	public static  Map<String,Object> addNullVars(String name,Map<String,Object> obj){
		String varName = name.substring(0, name.indexOf("["));
		Map<String,Object> rtn = new HashMap<String,Object>();
		Object instance = obj.get(varName);
		// Example: for rows[1].name with rows a two-element list, the keys rows[0] and rows[1] are
		// added. Otherwise rows[1] maps to {name: "null"}, so replaceMap writes null in lower case
		// and records nothing.
		if(instance!=null && instance instanceof List){
			int i = 0;
			for(Object inner:(List<Object>)instance){
				rtn.put(varName+"["+i+"]", inner);
				i++;
			}
		}else{
			String newVarName = name.substring(0, name.indexOf("."));
			String key = name.substring(name.indexOf(".") + 1);
			Map<String,String> map = new HashMap<String,String>();
			map.put(key, "null");
			rtn.put(newVarName, map);
		}
		// Original entries are added last and win on key clashes; obj itself is left unchanged.
		rtn.putAll(obj);
		return rtn;
	}
	
}
