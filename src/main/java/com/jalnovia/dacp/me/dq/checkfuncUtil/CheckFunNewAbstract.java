/*
 * Base for check functions whose subclasses return a result map from handle(). The constructor
 * reads the task id from objinfo and derives the cycle type and the previous-period,
 * previous-month and previous-year ids through TaskDate, keeping them in public fields for
 * subclasses. The other members are helpers for row maps, string truncation, numeric tests and
 * column extraction, plus a JavaScript ScriptEngine.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import com.jalnovia.dacp.util.TaskDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CheckFunNewAbstract {
	
    public Map<String, Object> objinfo;
    public Map<String, Object> rule;
    public String[] ruleParas;   
    public String result = "";
    public String remark = "";
    public String taskid = "";
    public String ptaskid = "";
    public String pmtaskid = "";
    public String pytaskid = "";
    public String cycletype = "D";
    public Map<String, Object> rsmap = new HashMap<String, Object>();
    
	ScriptEngineManager sem = new ScriptEngineManager();
	/**
	 * getEngineByName returns null when the runtime has no engine registered under this name, so
	 * code using scriptEngine depends on one being available.
	 */
	public ScriptEngine scriptEngine = sem.getEngineByName("JavaScript");
	public Logger logger = LoggerFactory.getLogger(getClass());

	public abstract Map<String, Object> handle();
	
	public CheckFunNewAbstract(Map<String, Object> objinfo, Map<String, Object> rule,Map<String, Object> rsmap) {
        this.objinfo = objinfo;
        this.rule = rule;
        this.rsmap = rsmap;
        // objinfo must hold a non-null taskid, otherwise toString throws and construction fails.
        this.taskid = objinfo.get("taskid").toString();
        // A six-character id is treated as a monthly cycle, where the previous period is one month
        // back, so ptaskid and pmtaskid are equal. Any other length is treated as daily, with
        // ptaskid one day back and pmtaskid one month back.
        if(taskid.length() == 6){
        	this.cycletype = "M";
        	this.ptaskid = TaskDate.getTaskID(taskid,"m",-1);
    		this.pmtaskid = ptaskid;
    		this.pytaskid = TaskDate.getTaskID(taskid,"y",-1);
        }else{
        	this.cycletype = "D";
        	this.ptaskid = TaskDate.getTaskID(taskid,"d",-1);
    		this.pmtaskid = TaskDate.getTaskID(taskid,"m",-1);
    		this.pytaskid = TaskDate.getTaskID(taskid,"y",-1);
        }
	}
	
	/**
	 * 提取变量 参数格式：$para,$para.para
	 * @param insql
	 * @return
	 */
	private ArrayList<String> extractPara(String insql){
		ArrayList<String> paraArray = new ArrayList<String>();
		// Matches $ followed by at least two word characters with an optional dot between them,
		// e.g. $ab and $a.b. A lone $a does not match.
		Pattern pattern = Pattern.compile("\\$\\w+\\.?\\w+");
		Matcher matcher = pattern.matcher(insql);		
		while (matcher.find()){
			paraArray.add(matcher.group());
			System.out.println(insql + " 变量:" + matcher.group());
		}
		return paraArray;
	}


    /**
     * 获取返回数据集中的字段
     *
     * @param row
     * @return
     */
    public String[] getFieldNames(Map row) {
        String fieldName = "";
        Set keys = row.keySet();
        if (keys == null) {
            return null;
        }
        // Keys are joined with commas and then split again. An empty map therefore gives one empty
        // name, and a key containing a comma becomes several names.
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (fieldName == "") {
                fieldName = (String) iterator.next();
            } else {
                fieldName = fieldName + "," + (String) iterator.next();
            }
        }
        return fieldName.split(",");
    }

    /**
     * 格式化字符串，超长时截断
     *
     * @param inStr
     * @param maxLength
     * @return
     */
    public String foramtStr(String inStr, int maxLength) {
        // A string whose length equals maxLength is cut too, so ("abc", 3) gives "abc...".
        if (inStr.length() < maxLength) {
            return inStr;
        } else {
            return inStr.substring(0, maxLength) + "...";
        }
    }

    /**
     * 判断object是否为数值变量
     *
     * @param val
     * @return
     */
    public boolean isNumber(Object val) {
        if (val instanceof BigDecimal || val instanceof Integer || val instanceof Float || val instanceof Long || val instanceof Double) {
            return true;
        } else {
            // Types other than the five listed number classes are cast to String outside the try,
            // so a Short, for example, throws ClassCastException. Null reaches parseDouble, throws
            // there and yields false.
            String valStr = (String) val;
            try {
                Double.parseDouble(valStr);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    
    /**
     * 从列表中获取字段值
     * @param dataList
     * @param field
     * @return
     */
    public ArrayList<String> getArrayList(List dataList, String field) {
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            Map row = (Map) dataList.get(i);
            // Each row must be a Map with a non-null value for field, since toString is called on
            // it.
            array.add(row.get(field).toString());
        }
        return array;

    }    

}
