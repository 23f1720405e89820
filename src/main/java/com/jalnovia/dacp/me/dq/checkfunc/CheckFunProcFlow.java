/*
 * Checks that the input and output tables configured for a program match those configured for its
 * flow, returning a map with result ok or error and a remark. procFlowCheck runs both
 * caller-supplied SQL statements and reads SOURCE_TAB and TARGET_TAB from the JSON in the first
 * program row's EXTEND_CFG column. It joins the flow rows into comma-separated source and target
 * lists. CheckProcFlow then compares the counts and, through checkStringInArr, the names in both
 * directions; any non-empty message it returns marks the check as error.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: CheckFunProcFlow
 * @Description: 程序和流程的完全同步检查
 */
public class CheckFunProcFlow {
	
	/**
	 * Returned by both comparison helpers; callers only test whether the returned string is empty.
	 */
	private static final String errorMsg = "程序开发时配置的输入输出表与流程开发时的输入输出表不一致";

	/**
	 * @Title: procFlowCheck
	 * @Description: 根据SQL查询语句，找出两个表对应的字段值，然后进行校验.
	 */
	public static Map procFlowCheck(String procSqlScript, String flowSqlScript) throws Exception {
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		// 执行sql，获取相关字段
		String result = "ok";
		String remark = "";
		// 执行程序开发时的SQL语句
		List<Map<String, Object>> procData = jdbcTemplate.queryForList(procSqlScript);
		// 执行流程开发时的SQL语句
		List<Map<String, Object>> flowData = jdbcTemplate.queryForList(flowSqlScript);
		
		//获取程序开发时的输出输出表
		String extendCfg="";
		// Only the first program row is read; further rows are ignored.
		if(procData.size()>0){
			Map row=procData.get(0);
			extendCfg=(String)row.get("EXTEND_CFG");
		}
		String procSourceTab="";
		String ProctargetTab="";
		if(extendCfg!=null&&extendCfg!=""){
			Object extendCfgJson = JsonHelper.getInstance().read(extendCfg);
			// A JSON value that is not an object ends the check with error before the flow data is
			// examined.
			if (!(extendCfgJson instanceof Map)) {
				result = "error";
				remark = "程序中EXTEND_CFG该字段配置错误";
				return makeResultMap(result, remark);
			}
			procSourceTab=(String)(((Map)extendCfgJson).get("SOURCE_TAB"));
			ProctargetTab=(String)(((Map)extendCfgJson).get("TARGET_TAB"));
			if(procSourceTab==null){
				procSourceTab="";
			}
			if(ProctargetTab==null){
				ProctargetTab="";
			}
		}
		
		//获取流程开发时的输入输出表
		StringBuffer flowSourceTabBuffer = new StringBuffer();
		StringBuffer flowtargetTabBuffer = new StringBuffer();
		if (flowData.size() > 0) {
		    // Column order comes from the first row's keySet: the first column must hold the kind,
		    // SOURCE_TAB or TARGET_TAB, and the second the table name.
		    String[] fieldNames = getFieldNames(flowData.get(0));//获取二维表头字段名称，注：本方法仅用于两个字段。
		    if(fieldNames == null || fieldNames.length < 2){
		    	result = "error";
				remark = "流程SQL语句中有误，应为两个字段";
				return makeResultMap(result, remark);
		    }
			for (Map<String, Object> flowMap : flowData) {
				// Rows of any other kind are skipped; a null in the kind column throws
				// NullPointerException out of the method.
				if (flowMap.get(fieldNames[0]).equals("SOURCE_TAB")) {
					flowSourceTabBuffer.append(flowMap.get(fieldNames[1])).append(",");
				} else if (flowMap.get(fieldNames[0]).equals("TARGET_TAB")) {
					flowtargetTabBuffer.append(flowMap.get(fieldNames[1])).append(",");
				}
			}
		}
		// Removes the trailing comma, e.g. "A,B," becomes "A,B".
		String flowSourceTab=(flowSourceTabBuffer.length()>0)?flowSourceTabBuffer.deleteCharAt(flowSourceTabBuffer.length()-1).toString():flowSourceTabBuffer.toString();
		String flowtargetTab=(flowtargetTabBuffer.length()>0)?flowtargetTabBuffer.deleteCharAt(flowtargetTabBuffer.length()-1).toString():flowtargetTabBuffer.toString();
		String checkResult=CheckProcFlow(procSourceTab, ProctargetTab,flowSourceTab, flowtargetTab);
		if(checkResult!=null && checkResult.length()>0){
			result = "error";
			remark = "程序开发时配置的输入输出表与流程开发时的输入输出表不一致";
		}
		return makeResultMap(result, remark);
	}

   
	/**
	 * @Title: CheckProcFlow
	 * @Description:比较程序和流程中的两个配置表的值是否都在，如果有一个不在就报错。
	 */
	public static String CheckProcFlow(String procSourceTab, String ProctargetTab,
			String flowSourceTab, String flowtargetTab) {
		// An empty list splits into one empty element, so an empty program side and an empty flow
		// side both count as one table and pass.
		String[] procSourceTabArr = procSourceTab.split(",");
		String[] ProctargetTabArr = ProctargetTab.split(",");
		String[] flowSourceTabArr = flowSourceTab.split(",");
		String[] flowtargetTabArr = flowtargetTab.split(",");
		StringBuffer resultTemp=new StringBuffer();
		//如果数量上不同，直接报错。
		if(procSourceTabArr.length != flowSourceTabArr.length || ProctargetTabArr.length != flowtargetTabArr.length){
			resultTemp.append(errorMsg);
		}else {
			// All four containment checks run, so the result may hold errorMsg more than once.
			resultTemp.append(checkStringInArr(procSourceTabArr,flowSourceTab))
			.append(checkStringInArr(ProctargetTabArr,flowtargetTab))
			.append(checkStringInArr(flowSourceTabArr,procSourceTab))
			.append(checkStringInArr(flowtargetTabArr,ProctargetTab));
		}
		return resultTemp.toString();
	}
/**
 * @Title: checkStringInArr
 * @Description:判断字符串在字符串数组中是否存在，如果不存在就返回错误信息
 *
 * @param tabArr
 * @param tabStr
 * @return
 */
	public static String checkStringInArr(String [] tabArr,String tabStr){
		String result="";
		for (int i = 0; i < tabArr.length; i++) {	
			// Membership uses indexOf on the joined string, so a name also matches as a substring,
			// e.g. TAB_A inside TAB_AB, and an empty name always matches.
			if(tabStr.indexOf(tabArr[i])<0){
				result=errorMsg;
				break;
			}
		}
		return result;
	}
	
    protected static Map<String,String> makeResultMap(String result,String remark){
    	Map<String,String> resultMap = new HashMap<String,String>();
    	resultMap.put("result", result);
    	resultMap.put("remark", remark);
    	return resultMap;
    }

    
    /**
     * 获取map转field
     * @param map
     * @return
     */
    private static String [] getFieldNames(Map map)
    {
	// Joins the keys with commas and then splits them again; an empty row yields a one-element
	// array, which procFlowCheck rejects.
	String fieldName = "";
	Set keys = map.keySet();
	if (keys == null) {
	    return null;
	}
	Iterator iterator = keys.iterator();
	while (iterator.hasNext()) {
	    if(fieldName == ""){
	        fieldName = (String)iterator.next();
	    }else{
		fieldName = fieldName + "," + (String)iterator.next();
	    }
	}
	return fieldName.split(",");
    }

}
