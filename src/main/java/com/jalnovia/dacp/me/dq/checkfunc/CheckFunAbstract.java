/*
 * Resolves the parameter expressions of a data-quality rule into actual values, and serves as the
 * base for check functions. The constructor splits the rule definition on ';' into ruleParas,
 * derives the task ids of earlier periods, and registers CheckFunForJScript in the JavaScript
 * engine under "engine". A subclass's handle works from ruleParas and paras by calling
 * getParaValue. That method either looks up a lone $name or $name.field in paras, runs a
 * substituted SELECT on the named data source, evaluates an arithmetic expression in the engine,
 * or returns the substituted text. Configuration failures set result and remark, and makeResultMap
 * records result, remark and para in the shared checkResultMap.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.StringUtils;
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
import javax.script.ScriptException;

import jdk.dynalink.beans.StaticClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CheckFunAbstract {

    /**
     * Values that $ tokens resolve against; keys include the leading $, so "$info.status" reads
     * key "status" of the map stored under "$info".
     */
    public Map<String, Object>  paras;
    public CheckRuleDef         checkRuleDef;
    /**
     * Rule definition split on ';'; the constructor needs getRuledef to be non-null.
     */
    public String[]             ruleParas;
    /**
     * Stays "" unless a query or script fails in getParaValue, which sets "cfgerror".
     */
    public String               result = "";                                //执行结果
    public String               remark = "";
    public String               taskid = "";
    /**
     * Task id one period back: the prior month for monthly runs, the prior day for daily runs.
     */
    public String               ptaskid = "";
    public String               pmtaskid = "";                              //上月
    public String               pytaskid = "";                              //上年
    public String               cycletype = "D";
    public Map<String, Object>  checkResultMap  = new HashMap<String, Object>();

    ScriptEngineManager sem = new ScriptEngineManager();
    public ScriptEngine scriptEngine = sem.getEngineByName("JavaScript");
    public Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * A task id of exactly 6 characters is treated as monthly, and any other length as daily; in
     * both cases pytaskid comes from TaskDate.getTaskID with unit "y" and offset -1.
     */
    public CheckFunAbstract(Map<String, Object> paras, CheckRuleDef checkRuleDef, String taskid) {
        this.paras = paras;
        this.checkRuleDef = checkRuleDef;
        ruleParas = this.checkRuleDef.getRuledef().split(";");
        this.taskid = taskid;
        if(taskid.length() == 6) {
            cycletype = "M";                                                 //计算频率
            ptaskid = TaskDate.getTaskID(taskid, "m", -1);
            // For a monthly run, the previous period and the previous month are the same id.
            pmtaskid = ptaskid;
            pytaskid = TaskDate.getTaskID(taskid, "y", -1);
        }else {
            cycletype = "D";                                                 //计算频率
            ptaskid = TaskDate.getTaskID(taskid, "d", -1);
            pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
            pytaskid = TaskDate.getTaskID(taskid, "y", -1);
        }

        //向JScript执行引擎注册专用的调用对象(方法均为静态,按类注册)
        scriptEngine.put("engine",StaticClass.forClass(CheckFunForJScript.class));
    }

    //处理规则校验函数中的参数变量，替换成实际计算的值
    public abstract Map<String, Object> handle();

    /**
     * 把参数（数据库中定义的变量参数）替换成实际的值
     * @param paraStr  参数（系统参数/数据库查询的信息/脚本计算的参数）
     * @param dbname   执行查询所用的数据源
     * @return 返回实际值
     */
    public Object getParaValue(String paraStr, String dbname) {
        // Null and empty input are returned unchanged, with no lookup or query.
        if(paraStr == null || "".equals(paraStr)) return paraStr;
        Object result = null;
        // Lowercased before trimming and before substitution; the operator test further down uses
        // this copy.
        String lowParaStr = paraStr.toLowerCase();
        paraStr = paraStr.trim();                    //去除空格
        // Tokens are '$' followed by word characters, an optional dot and more word characters, so
        // at least two word characters must follow '$': "$ab" matches, "$a" does not.
        ArrayList<String> contrainParas = this.extractPara(paraStr);

        //如果paraStrtrim 是$开头同时是一个独立的变量
        if(contrainParas.size()==1 && contrainParas.get(0).equals(paraStr.trim())) {
            // A lone token such as "$info.status" splits into "$info" and "status"; any part after
            // a second dot is ignored.
            String[] paraCfgs = paraStr.split("\\.");
            Object paraObj = paras.get(paraCfgs[0]);
            if(paraObj == null) {
                logger.error("参数变量为空:"+paraStr);
                return paraObj;
            } else {
                // A map with a field gives that field's value; a bare name gives the object
                // itself; a field on a non-map leaves result null.
                if(paraObj instanceof Map && paraCfgs.length > 1) {
                    result = ((Map)paraObj).get(paraCfgs[1]);
                    if(result==null) {
                        logger.error("参数变量为空:"+paraStr);
                    }
                }else if(paraCfgs.length == 1){
                    result = paraObj;
                }
            }
            return result;
        }

        // Variables are substituted before the SQL test, so a SELECT built from parameters is
        // recognised once its values are in place.
        paraStr = this.dealSqlText(paraStr);

        //特殊处理，直接通过数据库查询获得值
        if (paraStr.toLowerCase().indexOf("select ") >= 0 && paraStr.toLowerCase().indexOf(" from ") > 0) {
            // Runs against the data source named by dbname.
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
            try{
                List data = jdbcTemplate.queryForList(paraStr);
                if(data.size()==0) {
                    return null;
                }
                // Field names are read from the first row only, and they decide the shape of the
                // return value.
                Map row = (Map)data.get(0);
                String[] fieldNams = this.getFieldNames(row);
                // One row with one column gives a scalar; one row with several columns gives the
                // row map; several rows with one column give a list of that column's values;
                // several rows with several columns give the raw row list.
                if(data.size()==1 && fieldNams.length == 1) {
                    return row.get(fieldNams[0]);
                }else if(data.size()==1 && fieldNams.length > 1) {
                    return row;
                }else if(data.size()>1 && fieldNams.length == 1) {
                    ArrayList array = new ArrayList();      		//转成数组
                    for(int i=0;i < data.size(); i++) {
                        Map rowdata = (Map)data.get(i);
                        array.add(rowdata.get(fieldNams[0]));
                    }
                    return array;
                }else if(data.size()>1) {
                    return data;
                }
            }catch(Exception e) {
                // Any query failure is recorded as a configuration error, and null is returned.
                this.result = "cfgerror";
                this.remark = "配置错误,"+e.getMessage()+";"+paraStr;
                e.printStackTrace();
                return null;
            }
        } else  if(lowParaStr.indexOf("+") >= 0 || lowParaStr.indexOf("-") >= 0 || lowParaStr.indexOf("/") >= 0 || lowParaStr.indexOf("*") >= 0) {
            //如果是脚本
            paraStr = this.dealSqlText(paraStr);
            //使用脚本引擎执行脚本
            try {
                // The operator test looks at the original text, so only operators written in the
                // expression itself send it here; for example "$a+$b" with 2 and 3 in paras
                // becomes "2+3" and evaluates to 5.
                result = scriptEngine.eval(paraStr);
            } catch (ScriptException e) {
                this.result = "cfgerror";
                this.remark = "配置错误," + e.getMessage() + ";" + paraStr;
                result = null;
                e.printStackTrace();
            }
        }else  {
            // Text with neither a query nor an operator is returned as the substituted string.
            result = paraStr;
        }

        return result;
    }

    //将文本中的变量用实际的值替换
    public String dealSqlText(String insql) {
        //将正则模式中的变量用实际的值代替
        ArrayList<String> paraArray = this.extractPara(insql+"");
        // Each token found is replaced in place, in match order.
        for(int i=0; i < paraArray.size(); i++) {
            String para = paraArray.get(i);
            String paraName = "";
            String propteryName = "";
            String paraNewVal = "";

            //如果取的是某个对象的某个字段的值$info.status
            if(para.indexOf(".") >= 0) {
                // Only the first two dot-separated parts are used, as object name and property.
                paraName = para.split("\\.")[0];
                propteryName =para.split("\\.")[1];
                Object paraObj = paras.get(paraName);
                // An unknown object leaves its token unreplaced in the text.
                if(paraObj==null)continue;
                // When the object is not a map, paraNewVal stays "" and the token is left as is.
                if(paraObj instanceof Map) {
                    Object paraObjProperty = ((Map)paraObj).get(propteryName);
                    if(paraObjProperty == null) {
                        logger.error("警告,,没有取到对象的属性:" + paraName + "." + propteryName);
                        paraNewVal = "";
                    }else if(paraObjProperty != null) {
                        paraNewVal = paraObjProperty.toString();
                    }
                }
            }else {
                paraName = para;
                Object paraObj = paras.get(paraName);
                if(paraObj==null) continue;
                paraNewVal = paraObj.toString();
            }

            // A value resolved to "" causes no replacement; quotes are doubled for SQL literals,
            // so it's becomes it''s.
            if (paraNewVal != "") {
                if(paraNewVal.indexOf("'") != -1)
                    paraNewVal = paraNewVal.replaceAll("'","''");
                //将变量包含的sql语句用正则结果替换掉
                if (propteryName != "") {
                    // String.replace substitutes every literal occurrence of the token text.
                    insql = insql.replace(paraName + "." + propteryName, paraNewVal);
                } else {
                    insql = insql.replace(paraName, paraNewVal);
                }
            }
        }

        //处理环境变量
        insql = StringUtils.variableSubstitution(insql, paras);
        // Returned after StringUtils.variableSubstitution has also been applied with paras.
        return insql;
    }

    /**
     * Collects every token match in order; duplicates are kept, and each match is printed to
     * standard output.
     */
    private ArrayList<String> extractPara(String insql) {
        ArrayList<String> paraArray = new ArrayList<String>();
        Pattern pattern = Pattern.compile("\\$\\w+\\.?\\w+");
        Matcher matcher = pattern.matcher(insql);
        while(matcher.find()) {
            paraArray.add(matcher.group());
            System.out.println(insql + " 变量:" + matcher.group());
        }
        return paraArray;
    }

    /**
     * Joins the key names with commas and splits them again, which gives the keys in the map's
     * iteration order; an empty map yields a single "" element.
     */
    public String[] getFieldNames(Map row) {
        String fieldName = "";
        Set keys = row.keySet();
        if(keys == null) return null;
        Iterator iterator = keys.iterator();
        while(iterator.hasNext()) {
            if(fieldName=="") {
                fieldName = (String)iterator.next();
            }else {
                fieldName += "," + (String)iterator.next();
            }
        }
        return fieldName.split(",");
    }

    //缩短字符串长度
    public String foramtStr(String inStr,int maxLength) {
        // Text shorter than maxLength is returned unchanged; otherwise the first maxLength
        // characters are kept and "..." is appended.
        if(inStr.length() < maxLength) return inStr;
        return inStr.substring(0,maxLength)+"...";
    }

    public void makeResultMap(String result, String remark, String para) {
        // A remark over 1000 characters is cut to its first 1000 characters plus "...".
        if(!"".equals(remark) && remark.length() > 1000) {
            remark=remark.substring(0,1000)+"...";
        }
        checkResultMap.put("result",result);
        checkResultMap.put("remark",remark);
        checkResultMap.put("para",para);
    }

    //判断是否是数字类型，BigDecimal、Integer、Float
    public boolean isNumber(Object val) {
        // Boxed numbers pass directly; any other value is cast to String and tried with
        // parseDouble, so "3.5" is true, "abc" is false, and null is false because parseDouble's
        // NullPointerException is caught.
        if(val instanceof BigDecimal
                || val instanceof Integer
                || val instanceof Float
                || val instanceof Long
                ||val instanceof Double) {
            return true;
        }else {
            String valStr = (String)val;
            try {
                Double.parseDouble(valStr);
                return true;
            }catch (Exception e) {
                return false;
            }
        }
    }

    //实体类转成数组
    public ArrayList<String> getArrayList(List dataList, String field) {
        // Reads one field from each row as a string, keeping null where the field is missing or
        // null.
        ArrayList<String> array = new ArrayList();      				//转成数组
        for(int i=0;i < dataList.size(); i++) {
            Map row = (Map)dataList.get(i);
            array.add(row.get(field) == null ? null : row.get(field).toString());
        }
        return array;
    }
}
