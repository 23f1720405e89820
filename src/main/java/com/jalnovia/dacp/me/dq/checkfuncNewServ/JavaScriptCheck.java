/*
 * Runs the JavaScript text in rulecfg.jsbat and copies the variables the script leaves in engine
 * scope into the result map. result and remark are required; err, total, rssql and info are
 * optional. The static helpers of DealWithJScript are made available to the script as the variable
 * "engine".
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithJScript;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jdk.dynalink.beans.StaticClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行规则配置中的JavaScript脚本进行检查
 */
public class JavaScriptCheck extends CheckFunNewAbstract {
    private static final Logger logger = LoggerFactory.getLogger(JavaScriptCheck.class);

    // 初始化参数说明: 检查对象信息, 检验规则信息,检验结果Map
    public JavaScriptCheck(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
        super(objinfo, rule, rsmap);

    }

    /*
     * 规则配置中的jsbat为具体的JS脚本,脚本必须设置变量result和remark,
     * 可选设置err,total,rssql,info
     */
    @Override
    public Map<String, Object> handle() {

        Map<String, Object> cfgobj = new HashMap<String, Object>();

        // A rule without rulecfg returns EXCEP before any engine is created.
        if (rule.isEmpty() || rule.get("rulecfg") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "配置异常");
            return rsmap;
        }
        cfgobj = (Map) JsonHelper.getInstance().read((String) rule.get("rulecfg"));

        // JavaScript 脚本
        String jsbat = "";
        // Without jsbat the script is empty; it runs, sets no result, and so ends as EXCEP below.
        if (cfgobj.get("jsbat") != null) {
            jsbat = String.valueOf(cfgobj.get("jsbat"));
        }
        try {
            // 脚本执行引擎
            ScriptEngineManager sem = new ScriptEngineManager();
            // 获得脚本执行器 JavaScript
            ScriptEngine scriptEngine = sem.getEngineByName("JavaScript");

            // 获得jdk版本,若是1.8版本,采用nashorn并在脚本中引入DealWithJScript
            String javaVersion = System.getProperty("java.version");
            logger.info("JDK版本:" + javaVersion);
            // When the version text contains "1.8.", the nashorn engine is used and "engine" is
            // defined by a Java.type line placed before the script; any other version binds a
            // dynalink StaticClass of DealWithJScript under that name.
            if (javaVersion.contains("1.8.")) {
                scriptEngine = sem.getEngineByName("nashorn");
                jsbat = "var engine= Java.type('com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithJScript');" + jsbat;
            }
            else {
                // DealWithJScript的方法均为静态,按类注册
                scriptEngine.put("engine", StaticClass.forClass(DealWithJScript.class));
            }

            // 执行脚本
            scriptEngine.eval(jsbat);
            // result is checked before remark, so a script that sets neither is reported only as
            // missing result.
            if (scriptEngine.get("result") == null) {
                rsmap.put("result", "EXCEP");
                rsmap.put("extend_info", "必须设置变量[result,remark]");
                rsmap.put("remark", "没有设置result变量");
                logger.info("必须对变量result进行设置,值域[OK,ERROR,EXCEP]");
            }
            else
                if (scriptEngine.get("remark") == null) {
                rsmap.put("result", "EXCEP");
                rsmap.put("extend_info", "必须设置变量[result,remark]");
                rsmap.put("remark", "没有设置remark变量");
                logger.info("必须对变量remark进行设置");
            }
            else {
                // Optional variables are copied only on success, so a script missing result or
                // remark contributes no statistics.
                if (scriptEngine.get("err") != null)
                    rsmap.put("errstic", scriptEngine.get("err"));

                if (scriptEngine.get("total") != null)
                    rsmap.put("totalstic", scriptEngine.get("total"));

                if (scriptEngine.get("rssql") != null)
                    rsmap.put("result_sql", scriptEngine.get("rssql"));

                if (scriptEngine.get("info") != null)
                    rsmap.put("extend_info", scriptEngine.get("info"));

                // result is upper-cased, e.g. "ok" becomes "OK"; remark is stored as the script
                // left it.
                rsmap.put("result", scriptEngine.get("result").toString().toUpperCase());
                rsmap.put("remark", scriptEngine.get("remark"));
            }

        }
        catch (ScriptException e) {
            rsmap.put("result", "EXCEP");
            // Only the first 40 characters of the script error go into the remark.
            rsmap.put("remark", "配置异常," + foramtStr(e.getMessage(), 40));
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return rsmap;
    }

    // 格式化字符串,超过最大长度时截断
    @Override
    public String foramtStr(String inStr, int maxLength) {
        // Strings shorter than maxLength come back unchanged; a string of exactly maxLength, e.g.
        // 40 characters, still gets "..." appended.
        if (inStr.length() < maxLength)
            return inStr;
        else
            return inStr.substring(0, maxLength) + "...";
    }

}
