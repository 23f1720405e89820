/*
 * Keeps a map of global variables, keyed with a leading "$", and mirrors them into a JavaScript
 * engine so that check scripts and later definitions can use them. A definition goes through
 * addPara, which first substitutes existing variables through dealSqlText. getParaValue then
 * treats it as a direct variable reference, a SQL query run through JdbcTemplate, an arithmetic
 * expression evaluated by the engine, or a constant. ScriptCheck runs a rule script and reads back
 * its result and remark globals, while StartCheck builds a handler class by reflection from a
 * function id and passes it paras, the rule and taskid. paras, the engine and the result/remark
 * fields are shared by all of these, so variables must be added before the checks that refer to
 * them.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.DataMigration;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.TaskDate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * The Class CheckFun.
 */
public class CheckFun {

    private Logger logger = LoggerFactory.getLogger(CheckFun.class);
    ScriptEngineManager sem = new ScriptEngineManager();
    /**
     * One engine per instance, and its global scope persists between eval calls: variables defined
     * by addPara stay visible to every later ScriptCheck script on this object.
     */
    ScriptEngine scriptEngine = null;

    /**
     * Empty until set by the constructor or initTaskInfo; StartCheck substitutes today's date as
     * yyyyMMdd when it is still empty.
     */
    private String taskid = "";

    /**
     * Keys must begin with "$" to be found by extractPara, because its pattern starts with a
     * literal dollar sign.
     */
    public Map<String, Object> paras = new HashMap<String, Object>();
    /**
     * getParaValue sets result to "cfgerror" and fills remark when a query or expression fails;
     * addPara resets both before each definition and reads result afterwards.
     */
    public String result = "";
    public String remark = "";

    /**
     * Used only by transErrorDataToMeta to copy rows into the error table.
     */
    DataMigration dataMigration = new DataMigration();

    public CheckFun() {
        // The engine global "engine" is bound to the class itself, so scripts call its static
        // methods as engine.method(...).
        this.scriptEngine = sem.getEngineByName("JavaScript");
        // the methods are static: scripts reach them through the class, not an instance
        scriptEngine.put("engine", StaticClass.forClass(CheckFunForJScript.class));
    }

    public CheckFun(String taskid) {
        this.scriptEngine = sem.getEngineByName("JavaScript");
        scriptEngine.put("engine", StaticClass.forClass(CheckFunForJScript.class));
        this.taskid = taskid;
    }

    /**
     * Copies the entries as given, overwriting keys that already exist; nothing is evaluated into
     * the script engine, so only dealSqlText and getParaValue see these values, not the scripts.
     */
    public void initParas(Map<String, Object> globalParas) {
        this.paras.putAll(globalParas);
    }

    /**
     * @param taskid
     *            任务id
     */
    public void initTaskInfo(String taskid) {
        this.taskid = taskid;
        // A six-character task id is stepped by month and year only; ids of any other length are
        // also stepped by day.
        if (taskid.length() == 6) {
            TaskDate.getTaskID(taskid, "m", -1);
            TaskDate.getTaskID(taskid, "y", -1);
        } else {
            TaskDate.getTaskID(taskid, "d", -1);
            TaskDate.getTaskID(taskid, "m", -1);
            TaskDate.getTaskID(taskid, "y", -1);

        }

    }

    /**
     * 增加对象型全局变量，并同步到脚本引擎
     *
     * @param paraName
     * @param obj
     */
    public void addPara(String paraName, Map obj) {
        // Stored under "$" plus the name, then defined in the engine as JSON, e.g. name "cfg" with
        // {a=1} evaluates "$cfg={"a":1};". A script error is only printed, and the Java map stays
        // registered.
        this.paras.put("$" + paraName, obj);
        String jsonStr = "$" + paraName + "=" + JsonHelper.getInstance().write(obj) + ";";
        try {
            System.out.println("\u589e\u52a0\u5168\u5c40\u53d8\u91cf,\u7f16\u7a0b\u5f15\u7528" + jsonStr);
            this.scriptEngine.eval(jsonStr);
        }
        catch (ScriptException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 按定义计算变量值，并按类型（simple/object/array）登记为全局变量
     *
     * @return
     */
    public Map addPara(String paraName, String paraDef, String dbname, String paraType) {
        String opremark = "";
        String opresult = "ok";
        this.result = "ok";
        this.remark = "";
        try {
            String oldparaDef = paraDef;
            // References are substituted first, so a definition such as "select ... where
            // obj='$objname'" uses current values.
            paraDef = dealSqlText(paraDef);
            logger.debug("add para,\u539f\u59cb\u53c2\u6570:" + oldparaDef + ";\u8f6c\u6362\u540e\u53c2\u6570:" + paraDef);
            Object obj = getParaValue(paraDef, dbname);
            // A null value together with "cfgerror" means getParaValue failed; a null value
            // without it (no rows, missing variable) continues and is handled by type below.
            if (obj == null) {
                if ("cfgerror".equals(this.result)) {
                    return makeResultMap(this.result, this.remark, "");
                }
            }
            // "simple" accepts scalars only; a map or list is reported as a configuration error
            // and not stored.
            if (!"".equals(paraType) && paraType.equals("simple")) {
                if (obj instanceof List || obj instanceof Map) {
                    opresult = "cfgerror";
                    opremark = paraDef + "\u8fd4\u56de\u4e0d\u662f\u5bf9\u8c61";
                }
                else {
                    this.paras.put("$" + paraName, obj);
                }
            }
            else if (!"".equals(paraType) && paraType.equals("object")) {
                // A query with no rows still yields an empty object, so scripts can read
                // properties without failing.
                if (obj == null){
                    obj = new HashMap();
                }
                if (obj instanceof Map) {
                    this.paras.put("$" + paraName, (Map) obj);
                }
                else {
                    opresult = "cfgerror";
                    opremark = paraDef + "\u8fd4\u56de\u4e0d\u662f\u5bf9\u8c61\u53d8\u91cf";
                }
            }
            else if (!"".equals(paraType) && paraType.equals("array")) {
                // A scalar is wrapped as a one-element list of its text, e.g. 5 becomes ["5"].
                if (obj == null){
                    obj = new ArrayList();
                }

                if (obj instanceof Map) {
                    opresult = "cfgerror";
                    opremark = paraDef + "\u8fd4\u56de\u4e0d\u662f\u6570\u7ec4";
                }
                else if (!(obj instanceof List)){
                    ArrayList arrStr = new ArrayList();
                    arrStr.add(obj.toString());
                    obj = arrStr;
                }
                this.paras.put("$" + paraName, (ArrayList) obj);
            }
            // A paraType other than the three handled above stores nothing in paras, but the value
            // is still defined in the engine here. On success the JSON text also becomes the
            // remark, so the caller sees the computed value.
            if (opresult.equals("ok")) {
                opremark = JsonHelper.getInstance().write(obj);
                String jsonStr = "$" + paraName + "=" + opremark + ";";
                try {
                    System.out.println("\u589e\u52a0\u5168\u5c40\u53d8\u91cf,\u7f16\u7a0b\u5f15\u7528" + jsonStr);
                    this.scriptEngine.eval(jsonStr);
                }
                catch (ScriptException e1) {
                    opresult = "cfgerror";
                    opremark = e1.getMessage();
                    e1.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            opresult = "cfgerror";
            opremark = e.getMessage();
            e.printStackTrace();
        }

        // The para field records "name;definition" for the caller's log.
        return makeResultMap(opresult, opremark, paraName + ";" + paraDef);
    }

    /**
     * 通过反射实例化 checkfuncServ.Serv{Funcid} 并调用其 handle 方法
     *
     * @param rule
     * @return
     */
    public Map StartCheck(String funcid, String ruleDef, String alarmDef, CheckRuleDef rule) {
        Map<String, Object> checkResultMap = null;
        ruleDef.split(";");
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        if (null == this.taskid || "" == this.taskid) {
            this.taskid = df.format(new Date());
        }

        // funcid must be non-empty, and only its first letter is uppercased, e.g. "nullCheck"
        // loads ...checkfuncServ.ServNullCheck.
        String clazzName = "com.jalnovia.dacp.me.dq.checkfuncServ.Serv"
                + funcid.substring(0, 1).toUpperCase() + funcid.substring(1);
        try {
            Constructor<?> constructor;
            // The handler needs a public constructor taking (Map, CheckRuleDef, String) and a
            // public no-argument handle method returning a Map.
            constructor = Class.forName(clazzName).getConstructor(Map.class, CheckRuleDef.class, String.class);

            // The handler receives this.paras itself, together with the rule and the task id
            // resolved above.
            Object newInstance = constructor.newInstance(this.paras, rule, this.taskid);

            Method method = newInstance.getClass().getMethod("handle");

            checkResultMap = (Map) method.invoke(newInstance);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }

        return checkResultMap;

    }

    /**
     * @param transql
     * @param sourceDb
     * @param errorTab
     * @param rulecode
     */
    private void transErrorDataToMeta(String transql, String sourceDb, String errorTab,
            String rulecode) {
        // 先删除已存在数据
        String deleSql = "delete from " + errorTab + " where objname = '" + quoteLiteral(paras.get("$objname"))
                + "' and op_time = '" + quoteLiteral(taskid) + "' and rulecode = '" + quoteLiteral(rulecode) + "'";

        // Rows for the same object, task and rule are deleted first, so running the rule again
        // replaces its error rows instead of adding to them.
        new JdbcTemplate().execute(deleSql);
        // Runs transql against sourceDb and writes its rows into errorTab.
        dataMigration.migrateUseSql(transql, errorTab, sourceDb, "", false, "");

    }

    /**
     * 字符串常量中的单引号转义
     *
     * @param value
     * @return
     */
    private String quoteLiteral(Object value) {
        // Doubles single quotes so the text can sit inside a SQL string literal, e.g. O'Brien
        // becomes O''Brien; null turns into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据map获取字段名
     *
     * @param row
     * @return
     */
    private String[] getFieldNames(Map row) {
        // Joins the keys with commas and then splits them, so the order follows the map's
        // iteration order, and an empty map yields a one-element array holding "".
        String fieldName = "";
        Set keys = row.keySet();
        if (keys == null)
            return null;
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            if (fieldName == "") {
                fieldName = (String) iterator.next();
            }
            else {
                fieldName = fieldName + "," + (String) iterator.next();
            }
        }

        return fieldName.split(",");
    }

    /**
     * @param para
     * @return
     */
    public Map checkNull(Object para) {
        String opremark = "";
        String opresult = "ok";
        // Fails on null, "", or the text "null" in any case; other types, including empty
        // collections, pass.
        if (para == null) {
            opresult = "error";
            opremark = "\u6821\u9a8c\u4e0d\u901a\u8fc7,\u8be5\u53d8\u91cf\u503c\u4e3a\u7a7a";
        }
        else if (para instanceof String) {
            String strtmp = (String) para;
            if ("".equals(strtmp) || "null".equalsIgnoreCase(strtmp)) {
                opresult = "error";
                opremark = "\u6821\u9a8c\u4e0d\u901a\u8fc7,\u8be5\u53d8\u91cf\u503c\u4e3a\u7a7a";
            }
        }
        Map resultMap = new HashMap();
        resultMap.put("result", opresult);
        resultMap.put("remark", opremark);
        resultMap.put("para", para);
        return resultMap;
    }

    /**
     * @param rule
     * @return
     */
    public Map ScriptCheck(String rule) {
        // The script is expected to assign string globals result and remark. Because engine
        // globals persist, a script that skips them returns the values left by an earlier script.
        Map resultMap = new HashMap();
        try {
            System.out.println(rule);
            this.scriptEngine.eval(rule);
            if (this.scriptEngine.get("result") == null) {
                System.out.println("\u5728\u811a\u672c\u4e2d\u5fc5\u987b\u5bf9\u68c0\u67e5\u7ed3\u679c\u53d8\u91cfresult\u8fdb\u884c\u8bbe\u7f6e\uff0c\u503c\u4e3aok,alarm,error");
                System.out.println("\u5728\u811a\u672c\u4e2d\u5fc5\u987b\u5bf9\u68c0\u67e5\u7ed3\u679c\u8fdb\u884c\u63cf\u8ff0\uff0c\u5982remark='\u8868\u4e0d\u5b58\u5728'");
            }
            if (this.scriptEngine.get("remark") == null) {
                System.out.println("\u5728\u811a\u672c\u4e2d\u5fc5\u987b\u5bf9\u68c0\u67e5\u7ed3\u679c\u8fdb\u884c\u63cf\u8ff0\uff0c\u5982remark='\u8868\u4e0d\u5b58\u5728'");
            }
            // Missing values are only printed, so the map may hold null for either key.
            resultMap.put("result", (String) this.scriptEngine.get("result"));
            resultMap.put("remark", (String) this.scriptEngine.get("remark"));
        }
        catch (ScriptException e) {
            resultMap.put("result", "cfgerror");
            // Only the first 40 characters of the engine message are kept, followed by "...".
            resultMap.put("remark", "\u914d\u7f6e\u5f02\u5e38," + foramtStr(e.getMessage(), 40));
            System.out.println(e.getMessage());
            e.printStackTrace();
            resultMap.put("para", rule);
        }
        return resultMap;
    }

    /**
     * Collects one field from every row as text, in list order.
     */
    private ArrayList<String> getArrayList(List dataList, String field) {
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            Map row = (Map) dataList.get(i);

            array.add(row.get(field).toString());
        }
        return array;
    }

    public Object getParaValue(String paraStr, String dbname) {
        // null or empty definitions are returned unchanged.
        if (paraStr == null || "".equals(paraStr))
            return paraStr;
        Object result = null;
        // Lowercased before trimming and substitution, so the operator test below looks at the
        // definition as written, not at substituted values.
        String lowParaStr = paraStr.toLowerCase();
        paraStr = paraStr.trim();
        ArrayList<String> contrainParas = extractPara(paraStr);
        // The whole definition is exactly one reference, such as "$cfg" or "$cfg.name", so the
        // stored object is returned with its type (map, list) instead of being turned into text.
        if (contrainParas.size() == 1 && contrainParas.get(0).equals(paraStr.trim())) {
            String[] paraCfgs = paraStr.split("\\.");
            Object paraObj = this.paras.get(paraCfgs[0]);
            if (paraObj == null) {
                logger.error("\u53c2\u6570\u53d8\u91cf\u4e3a\u7a7a:" + paraStr);
                return paraObj;
            }
            else if (paraObj instanceof Map && paraCfgs.length > 1) {
                result = ((Map) paraObj).get(paraCfgs[1]);
                if (result == null) {
                    logger.error("\u53c2\u6570\u53d8\u91cf\u4e3a\u7a7a:" + paraStr);
                }
            }
            else if (paraCfgs.length == 1) {
                return paraObj;
            }

            return result;
        }
        paraStr = dealSqlText(paraStr);
        // Treated as SQL when the text contains "select " and, after its first character, " from
        // ", in any case.
        if (paraStr.toLowerCase().indexOf("select ") >= 0
                && paraStr.toLowerCase().indexOf(" from ") > 0) {// select sql
                                                                 // 的动态参数

            JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
            try {
                List data = jdbcTemplate.queryForList(paraStr);
                // No rows gives null, which addPara turns into {} or [] for object and array
                // types.
                if (data.size() == 0)
                    return null;
                Map row = (Map) data.get(0);

                String[] fieldNams = getFieldNames(row);
                // Result shape follows the data: one row and one column gives a scalar, one row
                // and several columns the row map, several rows and one column a list of values,
                // e.g. three names give ["a","b","c"], and several rows and columns the list of
                // row maps.
                if (data.size() == 1 && fieldNams.length == 1) { // 单个对象
                    result = row.get(fieldNams[0]);
                }
                else if (data.size() == 1 && fieldNams.length > 1) { // 单行记录
                    result = row;
                }
                else if (data.size() > 1 && fieldNams.length == 1) { // 表变量
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < data.size(); i++) {
                        Map rowdata = (Map) data.get(i);

                        arrayList.add(rowdata.get(fieldNams[0]));
                    }
                    result = arrayList;
                }
                else if (data.size() > 1) { // 对象列表
                    result = data;
                }
            }
            catch (Exception e) {
                // Setting this.result lets addPara tell a failed query from an empty one.
                this.result = "cfgerror";
                remark = "\u914d\u7f6e\u9519\u8bef," + e.getMessage() + ";" + paraStr;
                result = null;
                e.printStackTrace();
            }
        }
        else if (lowParaStr.indexOf("+") >= 0 || lowParaStr.indexOf("-") >= 0
                || lowParaStr.indexOf("/") >= 0 || lowParaStr.indexOf("*") >= 0) { // 全局动态参数
            paraStr = dealSqlText(paraStr);
            try {
                result = this.scriptEngine.eval(paraStr);
            }
            catch (ScriptException e) {
                this.result = "cfgerror";
                remark = "\u914d\u7f6e\u9519\u8bef," + e.getMessage() + ";" + paraStr;
                result = null;
                e.printStackTrace();
            }
        }
        else { // 常量赋值
            // Any other text is returned as a constant string after substitution.
            result = paraStr;
        }

        return result;

    }

    private String foramtStr(String inStr, int maxLength) {
        // Text shorter than maxLength is returned as is; longer or equal text is cut to maxLength
        // characters plus "...".
        if (inStr.length() < maxLength)
            return inStr;
        return inStr.substring(0, maxLength) + "...";

    }

    /**
     * Replaces each $reference with the text of its value; references whose variable is not in
     * paras stay unchanged in the text.
     */
    public String dealSqlText(String insql) {

        ArrayList<String> paraArray = extractPara(insql + "");
        for (int i = 0; i < paraArray.size(); i++) {
            String para = paraArray.get(i);
            String paraName = "";
            String propteryName = "";
            String paraNewVal = "";
            if (para.indexOf(".") >= 0) {
                // Only the part after the first dot is used as a property of a map variable.
                paraName = para.split("\\.")[0];
                propteryName = para.split("\\.")[1];
                Object paraObj = this.paras.get(paraName);
                if(paraObj==null)continue;
                if (paraObj instanceof Map) {
                    Object paraObjProperty = ((Map<?, ?>) paraObj).get(propteryName);
                    if (paraObjProperty == null) {
                        logger.error("\u8b66\u544a,,\u6ca1\u6709\u53d6\u5230\u5bf9\u8c61\u7684\u5c5e\u6027:" + paraName +  "." + propteryName);
                        paraNewVal = "";
                    }
                    else if (paraObjProperty != null) {
                        paraNewVal = paraObjProperty.toString();
                    }

                }
            }
            else {
                paraName = para;
                Object paraObj = this.paras.get(paraName);
                if(paraObj==null)continue;
                paraNewVal = paraObj.toString();

            }
            if(paraNewVal!=""){
                //单引号处理
                if(paraNewVal.indexOf("'")!=-1)
                {
                    // Quotes are doubled so the value can sit inside a SQL string literal, e.g.
                    // it's becomes it''s.
                    paraNewVal = paraNewVal.replaceAll("'", "''");
                }
                if(propteryName!=""){
                    // String.replace rewrites every occurrence of the reference text, not just the
                    // matched one.
                    insql = insql.replace(paraName +  "." + propteryName, paraNewVal);
                } else {
                    insql = insql.replace(paraName, paraNewVal);

                }

            }
        }
        return insql;
    }

    private ArrayList<String> extractPara(String insql) {
        ArrayList<String> paraArray = new ArrayList<String>();
        // A name needs at least two word characters after "$", and only one dot level is captured,
        // e.g. "$a" is not found and "$obj.a.b" yields "$obj.a".
        Pattern pattern = Pattern.compile("\\$\\w+\\.?\\w+");
        Matcher matcher = pattern.matcher(insql);
        while (matcher.find()) {
            paraArray.add(matcher.group());
            System.out.println(insql + " \u53d8\u91cf:" + matcher.group());
        }
        return paraArray;
    }

    /**
     * @param result
     * @param remark
     * @param para
     * @return
     */
    protected Map<String, String> makeResultMap(String result, String remark, String para) {
        Map<String, String> resultMap = new HashMap<String, String>();
        // Remarks longer than 1000 characters are cut to 1000 and followed by "...".
        if (!"".equals(remark) && remark.length() > 1000) {
            remark = remark.substring(0, 1000) + "...";
        }
        resultMap.put("result", result);
        resultMap.put("remark", remark);
        resultMap.put("para", para);
        return resultMap;
    }

}
