/*
 * Turns the step rows of a real-time process, stored in proc_step, into JSON job descriptions and
 * writes them back to the database, and serves the stored version history of those descriptions.
 * The /info endpoint first builds one job document from environment, source-table, field-rule and
 * step data (getJobAllInfo, through getEnvInfo, getStepInfo, getSourceTableInfo and getRuleInfo)
 * and saves it to proc.job_info. It then converts each step on its own (getRealStepinfo, through
 * getTransStep and the per-type builders) into proc_step.sql_text_trans. Each request creates its
 * own JdbcTemplate and passes it down, and the JSON arrays created in getJobAllInfo are filled in
 * place by the helpers. /jsonFormat and /hisversion only read proc_his and reformat the job_info
 * stored there.
 */
package com.jalnovia.dacp.dps.web;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler takes its inputs from request parameters and builds a fresh JdbcTemplate per call;
 * the only field is the static logger, so no request state is kept on the instance.
 */
@Controller
@RequestMapping("/dps/job")
public class RealStepTransController {
    private static Logger LOG = LoggerFactory.getLogger(RealStepTransController.class);
    //转换实时任务的step
    @RequestMapping("/step")
    public void transStep(HttpServletRequest request, HttpServletResponse response) {
        // Any exception, including a ClassCastException from an unexpected column type, is caught
        // below and becomes a 500 status with no body; on success nothing is written and the
        // response keeps its default status.
        try{
            String proc_name=request.getParameter("procName");
            JdbcTemplate jt=new JdbcTemplate();
            // processId and processAftId live across loop iterations: processId holds the STEP_SEQ
            // of the dps-row-process step once it has been read, and processAftId the STEP_SEQ of
            // a step whose PREID points at it.
            int processId = 0;
            String processAftId = "";
            // The query has no ORDER BY, so a successor is only detected when the row-process row
            // comes before it in the returned order.
            List<Map<String, Object>> steps = jt.queryForList("select * from proc_step where proc_name = ?",
                    new Object[] {proc_name});
            List<Object[]> updateSteps = new ArrayList<Object[]>();
            for(int i = 0; i < steps.size(); i++) {
                Map<String, Object> stepMap = steps.get(i);
                // Defaults make a null column read as an empty string or 0 instead of failing.
                String step_code = "";
                String sql_text = "";
                String processPreId = "";
                int nodeId = 0;
                if (stepMap.get("STEP_CODE") != null) {
                    step_code = (String) stepMap.get("STEP_CODE");
                }
                if (stepMap.get("SQL_TEXT") != null) {
                    sql_text = (String) stepMap.get("SQL_TEXT");
                }
                if (stepMap.get("STEP_SEQ") != null) {
                    // STEP_SEQ is cast to Integer, so the driver must return it as Integer; any
                    // other type throws ClassCastException and aborts the whole conversion.
                    nodeId = (Integer) stepMap.get("STEP_SEQ");
                }
                if (step_code.equals("dps-row-process")) {
                    processId = nodeId;
                }
                if (stepMap.get("PREID") != null) {
                    processPreId = (String) stepMap.get("PREID");
                    // PREID is text and processId an int, so the match is made on the decimal
                    // string. Example: row-process at STEP_SEQ 3 and a later step with STEP_SEQ 4
                    // and PREID "3" set processAftId to "4". If several steps match, the last one
                    // read wins; before the row-process row is seen processId is 0, so PREID "0"
                    // matches too.
                    if (processPreId.equals(processId + "")){
                        processAftId = nodeId + "";
                    }
                }
                // Codes not handled by getTransStep yield "", so their sql_text_trans is
                // overwritten with an empty string rather than left as it was.
                String sql_text_trans = getTransStep(sql_text, step_code, nodeId, jt);
                // Element order matches the placeholders of the update below: new value, then the
                // three key columns.
                updateSteps.add(new Object[] {sql_text_trans, proc_name, step_code, nodeId});
            }
            // All updates go out in one batch after the loop, so an exception while converting any
            // step leaves every row's sql_text_trans unchanged.
            jt.batchUpdate(
                    "update proc_step set sql_text_trans = ? where proc_name = ? and step_code = ? and step_seq = ? ",
                    updateSteps); 
            // The row-process step's aftid is only written when a successor was found; otherwise
            // its stored aftid stays.
            if (processAftId.length() > 0){
                jt.update(
                        "update proc_step set aftid = ? where proc_name = ? and step_code = ? and step_seq = ? ",
                        new Object[] {processAftId, proc_name, "dps-row-process", processId});   
            }
        }catch (Exception e) {
           LOG.error("", e);
           response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }  
    }
    //转换实时任务，保存到数据库
    @RequestMapping("/info")
    @ResponseBody
    public Map<String, String>  jobInfo(HttpServletRequest request, HttpServletResponse response) {
        // teamCode is only needed by getJobAllInfo, to select environment rows and field rules.
        String proc_name=request.getParameter("procName");
        String team_code=request.getParameter("teamCode");
        JdbcTemplate jt = new JdbcTemplate();
        Map<String,String> map = new HashMap<String,String>();
        // The map starts as a failure answer; on failure it carries only result=false.
        map.put("result", "false");
        // && short-circuits, so the step conversion is skipped when the job document fails. The
        // document is saved before the step conversion runs, so a later step failure still leaves
        // the new proc.job_info in place.
        if(getJobAllInfo(proc_name, team_code, jt).equals("success") &&
                getRealStepinfo(proc_name, jt).equals("success")) {
            // The sync settings come from DpsConfig and are only returned with a successful
            // result.
            String sync_url=DpsConfig.getInstance().getProperty("sync_url");
            String is_valid=DpsConfig.getInstance().getProperty("is_valid");
            map.put("result", "success");
            map.put("sync_url", sync_url);
            map.put("is_valid", is_valid);
            return map;
        }else {
            return map;
        }
     }
    //单独转换任务step表
    public String getRealStepinfo(String proc_name, JdbcTemplate jt) {
        // Same conversion as transStep, but a failure is logged and reported as the string "false"
        // so /info can combine it with getJobAllInfo.
        try{
            int processId = 0;
            String processAftId = "";
            List<Map<String, Object>> steps = jt.queryForList("select * from proc_step where proc_name = ?",
                    new Object[] {proc_name});
            List<Object[]> updateSteps = new ArrayList<Object[]>();
            // processId and processAftId carry over between rows exactly as in transStep, so the
            // row-process row has to be read before its successor.
            for(int i = 0; i < steps.size(); i++) {
                Map<String, Object> stepMap = steps.get(i);
                String step_code = "";
                String sql_text = "";
                String processPreId = "";
                int nodeId = 0;
                if (stepMap.get("STEP_CODE") != null) {
                    step_code = (String) stepMap.get("STEP_CODE");
                }
                if (stepMap.get("SQL_TEXT") != null) {
                    sql_text = (String) stepMap.get("SQL_TEXT");
                }
                if (stepMap.get("STEP_SEQ") != null) {
                    // Requires an Integer STEP_SEQ; another type throws and the method returns
                    // "false" with no update made.
                    nodeId = (Integer) stepMap.get("STEP_SEQ");
                }
                if (step_code.equals("dps-row-process")) {
                    processId = nodeId;
                }
                if (stepMap.get("PREID") != null) {
                    processPreId = (String) stepMap.get("PREID");
                    // Example: row-process at STEP_SEQ 3 and a step with PREID "3" at STEP_SEQ 5
                    // give processAftId "5".
                    if (processPreId.equals(processId + "")){
                        processAftId = nodeId + "";
                    }
                }
                String sql_text_trans = getTransStep(sql_text, step_code, nodeId, jt);
                updateSteps.add(new Object[] {sql_text_trans, proc_name, step_code, nodeId});
            }
            // Nothing is written until every step has converted, so a failure leaves all
            // sql_text_trans values as they were.
            jt.batchUpdate(
                    "update proc_step set sql_text_trans = ? where proc_name = ? and step_code = ? and step_seq = ? ",
                    updateSteps); 
            if (processAftId.length() > 0){
                jt.update(
                        "update proc_step set aftid = ? where proc_name = ? and step_code = ? and step_seq = ? ",
                        new Object[] {processAftId, proc_name, "dps-row-process", processId});   
            }
            // "success" is only reached after both updates ran without an exception.
            return "success";
        }catch (Exception e) {
            LOG.error("----real----", e);
            return "false";
        }
    }
    //单独转换任务job表
    public String getJobAllInfo(String proc_name, String team_code, JdbcTemplate jt) {
        // An exception from any helper, such as malformed JSON in a step's SQL_TEXT or a rule
        // config, is logged and reported as "false", and proc.job_info is then not written;
        // step_type updates already made by getStepInfo stay.
        try{
            List<Map<String, Object>> stepInfo = jt.queryForList("select * from proc_step where proc_name = ?",
                    new Object[] {proc_name});
            // jobInfo is the document stored in proc.job_info; jobinfo is the single job entry
            // that getStepInfo fills with an id and steps and that becomes the only element of
            // jobs.
            JSONObject jobInfo = new JSONObject();
            JSONArray envinfo = new JSONArray();
            JSONArray dataset = new JSONArray();
            JSONArray rules = new JSONArray();
            JSONArray steps = new JSONArray();
            JSONArray jobs = new JSONArray();
            JSONObject jobinfo = new JSONObject();
            // Environment entries come first, from the team's database definitions, independent of
            // the steps.
            getEnvInfo(envinfo,team_code, proc_name, jt);
            for (int i = 0; i < stepInfo.size(); i++) {
                Map<String, Object> stepMap = stepInfo.get(i);
                // Each row appends to dataset, rules, steps and jobinfo in place; nothing is
                // returned.
                getStepInfo(stepMap, proc_name, dataset,rules,jobs,jobinfo,steps,team_code, jt);
            }
            jobInfo.put("envInfos", envinfo);
            jobInfo.put("dataset", dataset);
            jobInfo.put("rules", rules);
            // jobinfo is added only after all steps are processed, giving
            // {"envInfos":[...],"dataset":[...],"rules":[...],"jobs":[{"id":...,"steps":[...]}]}.
            jobs.add(jobinfo);
            jobInfo.put("jobs", jobs);          
            jt.update(
                    "update proc set job_info = ? where proc_name = ?  ",
                    new Object[] {jobInfo.toString(),proc_name});
        return "success";
        }catch (Exception e) {
            LOG.error("----allinfo----", e);
            return "false";
        }  
    }
    //转换历史数据格式
    @RequestMapping("/jsonFormat")
    @ResponseBody
    public HashMap<String, String> jsonFormat(HttpServletRequest request,HttpServletResponse response) {
        // xmlid selects the process whose stored versions are compared.
        String xmlid = request.getParameter("xmlid");
        JdbcTemplate jt = new JdbcTemplate();
        // Sorted by verseq descending and limited to two rows, so row 0 is the newest version and
        // row 1 the one before it; LIMIT needs a database that accepts it, such as MySQL.
        List<Map<String, Object>> procHisStore = jt.queryForList("select * from proc_his  where xmlid= ? order by verseq desc limit 2", new Object[] {xmlid});
        String newVerStr = "";String newVer = "";String oldVerStr = "";String oldVer = "";String procName = "";
        HashMap<String,String> map = new HashMap<String,String>();
        // With fewer than two versions the map comes back empty, so callers must handle absent
        // keys.
        if(procHisStore.size() > 1) {
            // JOB_INFO is cast to String, so it must be stored as character data.
            newVerStr = (String) procHisStore.get(0).get("JOB_INFO");
            newVer = procHisStore.get(0).get("VERSEQ") + "";
            oldVerStr = (String) procHisStore.get(1).get("JOB_INFO");
            oldVer = procHisStore.get(1).get("VERSEQ") + "";
            procName = procHisStore.get(0).get("PROC_NAME") + "";
            // Both stored documents are passed through JSONFormat.jsonFormatter before being
            // returned side by side.
            String newVerJson = JSONFormat.jsonFormatter(newVerStr);
            String oldVerJson = JSONFormat.jsonFormatter(oldVerStr);
            map.put("newVerJson", newVerJson);
            map.put("oldVerJson", oldVerJson);
            map.put("newVer", "job: " + procName + "  (version): " + newVer);
            map.put("oldVer", "job: " + procName + "  (version):" + oldVer);
            // Example: process p1 with versions 5 and 4 gives the title "job: p1  (v5~v4)".
            map.put("title", "job: " + procName + "  (v" + newVer + "~v" + oldVer + ")");
        } 
        return map;
    }
    //获取历史版本描述
    @RequestMapping("/hisversion")
    @ResponseBody
    public List<HashMap<String, String>> hisVersion(HttpServletRequest request, HttpServletResponse response) {
        String xmlid = request.getParameter("xmlid");
        JdbcTemplate jt = new JdbcTemplate();
        // Every stored version is read, newest first, and the output list keeps that order.
        List<Map<String, Object>> procHisStore = jt.queryForList("select * from proc_his  where xmlid= ? order by verseq desc", new Object[] {xmlid});
        String procName = "";
        List<HashMap<String, String>> renturnList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < procHisStore.size();i++) {
            HashMap<String, String> curMap = new HashMap<String, String>();
            // String concatenation turns a null JOB_INFO into the text "null" before formatting.
            String verStr = procHisStore.get(i).get("JOB_INFO") + "";
            String ver = procHisStore.get(i).get("VERSEQ") + "";
            procName = procHisStore.get(i).get("PROC_NAME") + "";
            String verJson = JSONFormat.jsonFormatter(verStr);
            curMap.put("verJson", verJson);
            // ver is a display label, while version holds the bare number for callers that need
            // it.
            curMap.put("ver", "job: " + procName + "  (version): " + ver);
            curMap.put("version", ver);
            curMap.put("procName", procHisStore.get(i).get("PROC_NAME") + "");
            renturnList.add(curMap);
        }
        return renturnList;
    }
    //环境信息
    public void getEnvInfo(JSONArray envinfo, String team_code, String proc_name, JdbcTemplate jt) {            
        // Each database row of the team yields at most one environment entry.
        List<Map<String, Object>> envInfos = jt.queryForList(
                "select * from data_trans_database where team_code  = ?", new Object[] {team_code});
        for (int i = 0; i < envInfos.size(); i++) {
            Map<String, Object> envInfo = envInfos.get(i);
            // DBTYPE is compared without a null check; a null value throws NullPointerException,
            // which reaches getJobAllInfo and makes it return "false".
            String dbtype = (String) envInfo.get("DBTYPE");
            String dbname = (String) envInfo.get("DBNAME");
            // Only mysql, kafka and hbase rows add an entry; other types are skipped.
            if (dbtype.equals("mysql")) {
                JSONObject obj = new JSONObject();
                String platid = dbname;
                String username = (String) envInfo.get("USERNAME");
                String password = (String) envInfo.get("PASSWORD");
                // The stored password is decrypted with DesCipher and the decrypted value is what
                // goes into the entry.
                password = DesCipher.decrypt(password);
                String url = (String) envInfo.get("URL");
                String driverclassname = (String) envInfo.get("DRIVERCLASSNAME");
                obj.put("platid", platid);
                obj.put("username", username);
                obj.put("password", password);
                obj.put("url", url);
                obj.put("driverclassname", driverclassname);
                envinfo.add(obj);
            } else if (dbtype.equals("kafka")) {
                JSONObject obj = new JSONObject();
                List<Map<String, Object>> kafkaInfos = getKafkaInfo(dbname,jt);
                // When no DB_KAFKA_INFO row exists, an empty object is still appended for this
                // database.
                if (kafkaInfos.size() > 0){
                    Map<String, Object> kafkaInfo = kafkaInfos.get(0);
                    String brokerList = "";
                    if (kafkaInfo.get("META_BROKER_LIST") != null){
                        brokerList = kafkaInfo.get("META_BROKER_LIST").toString();
                    }
                    obj.put("platid", dbname);
                    obj.put("bootstrap.servers", brokerList);
                    // Defaults of text with comma delimiter apply unless the process's OGG parser
                    // step says otherwise.
                    obj.put("file_type", "text");
                    obj.put("delimiter", ",");
                    // The override is read from the dps-ogg-parser step of the same process; only
                    // its first row is used.
                    List<Map<String, Object>> parser = jt.queryForList(
                            "select * from proc_step where proc_name  = ? and step_code = 'dps-ogg-parser'", new Object[] {proc_name});
                    if (parser.size() > 0){
                        Map<String, Object> stepMap = parser.get(0);
                        String sql_text = (String) stepMap.get("SQL_TEXT");
                        if (sql_text.length() > 0) {
                            try{
                                // Both keys must be present: getString throws for a missing key,
                                // and since both puts follow both reads, a config without
                                // secondDelimiter keeps both defaults.
                                JSONObject excutepara = JSONObject.fromObject(sql_text);
                                String file_type = excutepara.getString("datatype");
                                String delimiter = excutepara.getString("secondDelimiter");
                                obj.put("file_type", file_type);
                                obj.put("delimiter", delimiter);    
                            }catch (Exception e) {
                                // A parse failure is only logged at info level and the entry is
                                // added with the defaults.
                                LOG.info("ogg属性未配置");
                            }
                        } 
                    }
                }
                envinfo.add(obj);
            } else if (dbtype.equals("hbase")){
                JSONObject obj = new JSONObject();
                List<Map<String, Object>> hbaseInfos = getHbaseInfo(dbname,jt);
                // As with kafka, an hbase database with no DB_HBASE_INFO row still adds an empty
                // object.
                if (hbaseInfos.size() > 0){
                    Map<String, Object> hbaseInfo = hbaseInfos.get(0);
                    String zkQuorum = "";
                    String clientPort = "";
                    if(hbaseInfo.get("ZK_IPS") != null) {
                        zkQuorum = hbaseInfo.get("ZK_IPS").toString();
                    }
                    if(hbaseInfo.get("ZK_PORT") != null) {
                        clientPort = hbaseInfo.get("ZK_PORT").toString();
                    }
                    obj.put("platid", dbname);
                    obj.put("hbase.zookeeper.quorum", zkQuorum);
                    obj.put("hbase.zookeeper.property.clientPort", clientPort);
                }
                envinfo.add(obj);
            }
        }
    }
    //获取kafka集群信息
    public List<Map<String, Object>> getKafkaInfo(String dbname, JdbcTemplate jt) {
        // Returns every row for the name; callers only use the first.
        return jt.queryForList("select * from DB_KAFKA_INFO where dbname = ?",new Object[] {dbname});
    }
    //获取hbase集群信息
    public List<Map<String, Object>> getHbaseInfo(String dbname, JdbcTemplate jt) {
        // Returns every row for the name; callers take ZK_IPS and ZK_PORT from the first.
        return jt.queryForList("select * from DB_HBASE_INFO where dbname = ?",new Object[] {dbname});
    }
    //源表信息及字段
    public void getSourceTableInfo(String dbname,String dataname,String topic,JdbcTemplate jt,JSONArray dataset){
        JSONObject table_json = new JSONObject();
        // Only the first tablefile row is used; its XMLID links the table to its columns in
        // column_val.
        List<Map<String, Object>> tableInfo = jt.queryForList("select * from tablefile where dbname = ? and dataname = ?", new Object[] {dbname,dataname});
        String xmlid = "";
        String extend_cfg = "";
        String file_type = "";
        String delimiter = "";
        if(tableInfo.size() > 0) {
            xmlid = tableInfo.get(0).get("XMLID").toString();
            Map<String, Object> tableMap = tableInfo.get(0);
            if(tableMap.get("EXTEND_CFG") != null) {
                extend_cfg = tableMap.get("EXTEND_CFG").toString();   
                if(extend_cfg.length()>0) {
                    try{
                        JSONObject extend = JSONObject.fromObject(extend_cfg);
                        // getString throws instead of returning null for an absent key, so a
                        // missing FILETYPE skips both values, while a missing DELIMITER keeps the
                        // FILETYPE read before it.
                        if(extend.getString("FILETYPE") != null) {
                            file_type = extend.getString("FILETYPE").toString();
                        }
                        if(extend.getString("DELIMITER") != null) {
                            delimiter = extend.getString("DELIMITER").toString();
                        }
                        }catch (Exception e) {
                            // The exception is logged at info level and the table entry is built
                            // with empty file settings.
                            LOG.info("表属性未配置");
                        }
                    }
                }
            }
        // The entry is appended even when no tablefile row matched, with empty dataid, file_type
        // and delimiter.
        table_json.put("file_type", file_type);
        table_json.put("delimiter", delimiter);
        table_json.put("dataid", xmlid);
        table_json.put("tableName", dataname);
        table_json.put("dbplat", dbname);
        table_json.put("topic", topic);
        JSONArray columnArr = new JSONArray();
        // Columns come in COL_SEQ order; with no table row the query runs with an empty xmlid.
        List<Map<String, Object>> columnInfo = jt.queryForList("select * from column_val where xmlid = ?  ORDER BY COL_SEQ ASC ", new Object[] {xmlid});
        if (columnInfo.size() > 0) {
            for (int i = 0; i < columnInfo.size(); i++) {
                JSONObject column = new JSONObject();
                // COL_SEQ may be any Number type from the driver; it is converted to double.
                double id = ((Number) columnInfo.get(i).get("COL_SEQ")).doubleValue();
                String fieldName = (String) columnInfo.get(i).get("COLNAME");
                String fieldDataType = (String) columnInfo.get(i).get("DATATYPE");
                // KEY_SEQ is cast to String and passed through as stored, null included.
                String isprimarykey = (String) columnInfo.get(i).get("KEY_SEQ");
                String length = "";
                if (columnInfo.get(i).get("LENGTH") != null ) {
                    length =(String) columnInfo.get(i).get("LENGTH");
                }
                column.put("id", id);
                column.put("name", fieldName);
                column.put("datatype", fieldDataType);
                column.put("length", length);
                column.put("isprimarykey", isprimarykey);
                columnArr.add(column);
            }
        }
        table_json.put("fields", columnArr);
        // Appends to the dataset array shared with getJobAllInfo.
        dataset.add(table_json);
    }
    //获取该表下所有字段规则信息
    public void getRuleInfo(String source_tabname,String team_code,JSONArray rules,JdbcTemplate jt) {
        // Rules are the field mappings of this source table within the team; one rule object per
        // row.
        List<Map<String,Object>> columnRuleInfo = jt.queryForList("select * from dps_proc_field_map where source_tabname = ? and team_code = ? ",new Object[] {source_tabname,team_code});
        if(columnRuleInfo.size() > 0) {
            for(int i = 0; i < columnRuleInfo.size(); i++) {
                // Concatenation turns a null XMLID into the ruleid "null".
                String xmlid = columnRuleInfo.get(i).get("XMLID") + "";
                String target_tabname = (String) columnRuleInfo.get(i).get("TARGET_TABNAME");
                String target_colname = (String) columnRuleInfo.get(i).get("TARGET_COLNAME");
                String source_colname = (String) columnRuleInfo.get(i).get("SOURCE_COLNAME");
                JSONObject rule = new JSONObject();
                rule.put("ruleid", xmlid);
                rule.put("targetTab", target_tabname);
                rule.put("targetCol", target_colname);
                rule.put("sourceTab", source_tabname);
                rule.put("sourceCol", source_colname);
                // Each optional function key is added only when its column is not null.
                if(columnRuleInfo.get(i).get("CLEAN_FUN") != null) {
                    String transfun = (String) columnRuleInfo.get(i).get("CLEAN_FUN");
                    rule.put("transfun", transfun);
                }
                if(columnRuleInfo.get(i).get("CLEAN_JSONCFG") != null) {
                    String clean_jsoncfg = (String) columnRuleInfo.get(i).get("CLEAN_JSONCFG"); 
                    // Empty config strings are skipped; non-empty ones must parse as a JSON array,
                    // otherwise JSONArray.fromObject throws and the whole job build in
                    // getJobAllInfo fails.
                    if(clean_jsoncfg.length() > 0) {
                        JSONArray json = JSONArray.fromObject(clean_jsoncfg);
                        rule.put("transpara", json);    
                    }
                }
                if (columnRuleInfo.get(i).get("CHECK_FUN") != null){
                    String chkfun = (String) columnRuleInfo.get(i).get("CHECK_FUN");
                    rule.put("chkfun", chkfun);
                }
                if(columnRuleInfo.get(i).get("CHECK_JSONCFG") != null) {
                    String check_jsoncfg = (String) columnRuleInfo.get(i).get("CHECK_JSONCFG");
                    if(check_jsoncfg.length() > 0) {
                        JSONArray json = JSONArray.fromObject(check_jsoncfg);
                        rule.put("chkfunpara", json);    
                    }
                }
                if (columnRuleInfo.get(i).get("MERGE_FUN") != null){
                    String merge_fun = (String) columnRuleInfo.get(i).get("MERGE_FUN");
                    rule.put("merge_fun", merge_fun);
                }
                if(columnRuleInfo.get(i).get("MERGE_JSONCFG") != null) {
                    String merge_jsoncfg = (String) columnRuleInfo.get(i).get("MERGE_JSONCFG");
                    if(merge_jsoncfg.length() > 0) {
                        JSONArray json = JSONArray.fromObject(merge_jsoncfg);
                        rule.put("mergepara", json);    
                    }
                }
                rules.add(rule);
            }
        }
    }
    //转换获取转换参数
    public void getRulePara(String jsoncfg, JSONArray rules,String xmlid, String target_tabname,String target_colname,String source_tabname,String source_colname, String map_type) {
        // An empty jsoncfg adds no rules; a non-empty one must be a JSON array.
        if (jsoncfg.length() > 0) {
            JSONArray json = JSONArray.fromObject(jsoncfg);
            if(json.size() > 0) {
                // Each array element becomes its own rule object appended to rules.
                for(int j = 0; j < json.size(); j++) {
                    JSONObject rule = new JSONObject();
                    JSONObject check_json = json.getJSONObject(j);
                    // Each element needs funCode and param; param is itself JSON object text and
                    // is parsed back below.
                    String func_code = check_json.getString("funCode").toString();
                    String param = check_json.getString("param").toString();
                    // Example: xmlid "12" with funCode "trim" gives ruleid "12-trim", so several
                    // functions on one mapping get distinct ids.
                    String ruleid = xmlid + "-" + func_code;
                    rule.put("ruleid", ruleid);
                    rule.put("targetTab", target_tabname);
                    rule.put("targetCol", target_colname);
                    rule.put("sourceTab", source_tabname);
                    rule.put("sourceCol", source_colname);
                    rule.put("changeCode", func_code);
                    // map_type is copied unchanged as transtype on every rule built from this
                    // config.
                    rule.put("transtype", map_type);
                    rule.put("param", JSONObject.fromObject(param));
                    rules.add(rule);
                }
            }
        }
    }
    //步骤信息
    public void getStepInfo(Map<String, Object> stepMap, String proc_name,JSONArray dataset,JSONArray rules,JSONArray jobs,JSONObject jobinfo,JSONArray steps,String team_code,JdbcTemplate jt) {
        // Defaults make absent columns read as empty strings or 0.
        String step_code = "";
        String sql_text = "";
        String pre_id = "";
        String aft_id = "";
        String step_name = "";
        int nodeId = 0;
        if (stepMap.get("STEP_CODE") != null) {
            step_code = (String) stepMap.get("STEP_CODE");
        }
        if (stepMap.get("SQL_TEXT") != null) {
            sql_text = (String) stepMap.get("SQL_TEXT");
        }
        if (stepMap.get("STEP_SEQ") != null) {
            // STEP_SEQ must come back as Integer, as in the other step loops.
            nodeId = (Integer) stepMap.get("STEP_SEQ");
        }
        if (stepMap.get("PREID") != null) {
            pre_id = (String) stepMap.get("PREID");
        }
        if (stepMap.get("AFTID") != null) {
            aft_id = (String) stepMap.get("AFTID");    
        }
        if (stepMap.get("STEP_NAME") != null) {
            step_name = (String) stepMap.get("STEP_NAME");
        }
        // The step's function definition supplies the class name from DLL_DEF and, through
        // FUNC_TYPE, whether the step enters the job document.
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        String func_type = "";
        if (stepCode.size() > 0) {
            if (stepCode.get(0).get("DLL_DEF") != null) {
                step_class = stepCode.get(0).get("DLL_DEF").toString();
            }
            if (stepCode.get(0).get("FUNC_TYPE") != null ) {
                func_type = stepCode.get(0).get("FUNC_TYPE").toString();
            }
        }
        // Each step node carries id, name, preid, aftid and className, with the step settings
        // added as param below.
        JSONObject json = new JSONObject();
        json.put("id", nodeId);
        json.put("name", step_name);
        json.put("preid", pre_id);
        json.put("aftid", aft_id);
        json.put("className", step_class);
        // Without SQL_TEXT the step's param is an empty object.
        JSONObject excutepara = JSONObject.fromObject("{}");
        if (sql_text.length() > 0) {
            // Non-empty SQL_TEXT must be a JSON object; other text makes fromObject throw and
            // fails the whole job build.
            excutepara = JSONObject.fromObject(sql_text);
            // A kafka source step names the job after its table and pulls that table's fields into
            // dataset and its mappings into rules; with several such steps each appends, and the
            // last one read sets the id.
            if (step_code.equals("dps-source-kafka")) {
                String dbname = excutepara.getString("platid").toString();
                String tablename = excutepara.getString("table").toString();
                String topic = excutepara.getString("topic").toString();
                jobinfo.put("id", tablename);
                getSourceTableInfo(dbname, tablename, topic, jt, dataset);
                getRuleInfo(tablename, team_code, rules, jt);
            } else if (step_code.equals("dps-variable-define")) {
                // If platid names an hbase database of the team, the step's class is replaced;
                // otherwise the DLL_DEF class stays.
                String platid = excutepara.getString("platid");
                List<Map<String, Object>> dbInfo = jt.queryForList("select * from data_trans_database where dbname = ? and team_code = ?", new Object[] {platid, team_code});
                if (dbInfo.size() > 0) {
                    String dbtype = (String) dbInfo.get(0).get("DBTYPE");
                    if (dbtype.equals("hbase")) {
                        json.put("className", "com.jalnovia.dacp.dps.steps.AssignHbaseStep");
                    }
                }
            } else if (step_code.equals("dps-clean-trans") || step_code.equals("dps-conflict-merge") || step_code.equals("dps-data-chk")) {
                // These three step types keep only the rule id, plus dataSetName for conflict
                // merge, as their param; other keys in SQL_TEXT are dropped.
                String ruleid = excutepara.getString("rule").toString();
                String dataSetName = "";
                if (step_code.equals("dps-conflict-merge")) {
                    dataSetName = excutepara.getString("dataSetName").toString();
                }              
                excutepara = new JSONObject();
                excutepara.put("ruleid", ruleid);
                if (step_code.equals("dps-conflict-merge")) {
                    excutepara.put("dataSetName", dataSetName);
                }
            }        
        }
        // A step whose function type is REAL is left out of the job document and not marked; all
        // others, including steps with no function definition, are appended and get step_type 1.
        if (!func_type.equals("REAL")) {
            json.put("param", excutepara);
            steps.add(json);
            // steps is put again after each addition, so the last put holds every step added so
            // far.
            jobinfo.put("steps", steps);
            // The update matches on proc_name and step_code only, so every step with this code in
            // the process gets step_type 1.
            jt.update(
                    "update proc_step set step_type = ? where proc_name = ? and step_code = ? ",
                    new Object[] {1, proc_name, step_code});
        }
    }
    //按步骤类型生成转换后的步骤配置
    public String getTransStep(String sql_text, String step_code, int nodeId, JdbcTemplate jt) {
        String sql_text_trans = "";
        // Callers pass "" rather than null for a missing code, which the String switch requires;
        // unmatched codes return "".
        switch (step_code) {
        case "dps-source-kafka":
            sql_text_trans = getKafkaInput(sql_text, step_code, nodeId, jt);
            break;
        case "dps-target-kafka":
            sql_text_trans = getKafkaOut(sql_text, step_code, nodeId, jt);
            break;
        case "dps-row-process":
            sql_text_trans = getProcessInfo(sql_text, step_code, nodeId, jt);
            break;
        } 
        return sql_text_trans;
    }
    //kafka数据接入
    public String getKafkaInput(String sql_text, String step_code,int nodeId,JdbcTemplate jt) {
        // Builds a reader node of the form {type, id, code, class, name, param}, where param holds
        // the ZooKeeper connection, topic and partition.
        JSONObject json = new JSONObject();
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        // With no function definition or a null DLL_DEF, class is left empty.
        if (stepCode.size() > 0 && stepCode.get(0).get("DLL_DEF") != null) {
            step_class = stepCode.get(0).get("DLL_DEF").toString();
        }
        json.put("type", "reader");
        json.put("id", nodeId);
        json.put("code", step_code);
        json.put("class", step_class);
        // Empty sql_text gives a node without name or param.
        if(sql_text.length() > 0) {
            // platid, partition, topic and name must all be present; getString throws for a
            // missing key and the step conversion fails.
            JSONObject json_object = JSONObject.fromObject(sql_text);
            String dbname = json_object.getString("platid").toString();
            json_object.getString("table").toString();
            String partition = json_object.getString("partition").toString();
            String topic = json_object.getString("topic").toString();
            String name = json_object.getString("name").toString();
            json.put("name", name);
            JSONObject kafka_json = new JSONObject();
            List<Map<String, Object>> kafkaInfo = getKafkaInfo(dbname, jt);
            String zkQurom = "";
            // ZK_CONNECT comes from the first cluster row and stays empty when there is none.
            if(kafkaInfo.size() > 0) {
                if(kafkaInfo.get(0).get("ZK_CONNECT") != null) {
                    zkQurom = kafkaInfo.get(0).get("ZK_CONNECT").toString();
                }
            }
            kafka_json.put("zkQurom", zkQurom);
            kafka_json.put("topic", topic);
            kafka_json.put("partition", partition);
            json.put("param", kafka_json);
        }
        return json.toString();
    }
   //OGGparser给目标输出格式
    public String getOggParser(String sql_text, String step_code,int nodeId,JdbcTemplate jt) {
        // Builds a writer node whose param is the whole parsed config, plus a tableDef describing
        // the target table's columns.
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        if (stepCode.size() > 0 && stepCode.get(0).get("DLL_DEF") != null) {
            step_class = stepCode.get(0).get("DLL_DEF").toString();
        }
        JSONObject json = new JSONObject();
        json.put("type", "writer");
        json.put("id", nodeId);
        json.put("code", step_code);
        json.put("class", step_class);

        if (sql_text.length() > 0) {
            JSONObject json_object = JSONObject.fromObject(sql_text);
            // tablename both names the table in tableDef and selects its columns from column_val
            // by dataname.
            String tablename = json_object.getString("tablename").toString();
            String name = json_object.getString("name").toString();
            json.put("name", name);
            json.put("param", json_object);
            JSONArray tableDefArr = new JSONArray();
            JSONObject columnObject = new JSONObject();
            JSONArray columnArr = new JSONArray();
            List<Map<String, Object>> columnInfo = jt.queryForList(
                    "select * from column_val where dataname = ? ORDER BY COL_SEQ ASC", new Object[] {tablename});
            String primaryKey = "";
            if (columnInfo.size() > 0) {
                for (int i = 0; i < columnInfo.size(); i++) {
                    JSONObject column = new JSONObject();
                    // COL_SEQ is turned into a double and then text, so COL_SEQ 3 becomes index
                    // "3.0".
                    double id = ((Number) columnInfo.get(i).get("COL_SEQ")).doubleValue();
                    String fieldName = (String) columnInfo.get(i).get("COLNAME");
                    String fieldDataType = (String) columnInfo.get(i).get("DATATYPE");
                    // KEY_SEQ must equal the String "1"; when several columns match, the last one
                    // in COL_SEQ order becomes primaryKey, and with none it stays empty.
                    if (columnInfo.get(i).get("KEY_SEQ") != null && columnInfo.get(i).get("KEY_SEQ").equals("1")) {
                        primaryKey = fieldName;
                    } 
                    column.put("index", id+"");
                    column.put("columnName", fieldName);
                    column.put("dataType", fieldDataType);
                    columnArr.add(column);
                } 
            } 
            columnObject.put("schemaName", "bigdata");
            columnObject.put("tableName", tablename);
            // columnNum is the column count as text, for example "4" for four rows.
            columnObject.put("columnNum", columnInfo.size()+"");
            columnObject.put("primaryKey", primaryKey);
            columnObject.put("columns", columnArr);
            tableDefArr.add(columnObject);
            json.put("tableDef", tableDefArr);
        } 
        return json.toString();
    }
    //kafka数据输出
    public String getKafkaOut(String sql_text, String step_code,int nodeId,JdbcTemplate jt) {
        // Builds a kafka writer node whose param holds the broker list, topic and serializer
        // settings.
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        if (stepCode.size() > 0 && stepCode.get(0).get("DLL_DEF") != null) {
            step_class = stepCode.get(0).get("DLL_DEF").toString();
        }
        JSONObject json = new JSONObject();
        json.put("type", "writer");
        json.put("id", nodeId);
        json.put("code", step_code);
        json.put("class", step_class);
        
        // Empty sql_text gives a node without name or param.
        if(sql_text.length() > 0) {
            // platid, topic and name must all be present, since getString throws for a missing
            // key.
            JSONObject json_object = JSONObject.fromObject(sql_text);
            String dbname = json_object.getString("platid").toString();    
            String topic = json_object.getString("topic").toString();
            String name = json_object.getString("name").toString();
            json.put("name", name);
            JSONObject kafka_json = new JSONObject();
            List<Map<String, Object>> kafkaInfo = getKafkaInfo(dbname, jt);
            String brokerList = "";
            // META_BROKER_LIST comes from the first cluster row and stays empty when there is
            // none.
            if(kafkaInfo.size() > 0) {
                if(kafkaInfo.get(0).get("META_BROKER_LIST") != null) {
                    brokerList = kafkaInfo.get(0).get("META_BROKER_LIST").toString();
                }
            }
            kafka_json.put("metadata.broker.list", brokerList);
            kafka_json.put("topic", topic);
            // Both message and key serializers are fixed to Kafka's StringEncoder.
            kafka_json.put("serializer.class", "kafka.serializer.StringEncoder");
            kafka_json.put("key.serializer.class", "kafka.serializer.StringEncoder");
            json.put("param", kafka_json);
        }
        return json.toString();
    }
    //hbase数据输出
    public String getHbaseOut(String sql_text, String step_code,int nodeId,JdbcTemplate jt) {
        // sql_text is parsed with no length check, so it must be a JSON object holding platid and
        // name.
        JSONObject json_object = JSONObject.fromObject(sql_text);
        String dbname = json_object.getString("platid").toString();
        String name = json_object.getString("name").toString();
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        if (stepCode.size() > 0 && stepCode.get(0).get("DLL_DEF") != null) {
            step_class = stepCode.get(0).get("DLL_DEF").toString();
        }
        JSONObject json = new JSONObject();
        json.put("type", "writer");
        json.put("id", nodeId);
        json.put("name", name);
        json.put("code", step_code);
        json.put("class", step_class);
        JSONObject hbase_json =new JSONObject();
        // The first DB_HBASE_INFO row supplies quorum and port; both stay empty strings when the
        // name has no row.
        List<Map<String, Object>> hbaseInfo = getHbaseInfo(dbname, jt);
        String zkQuorum = "";
        String clientPort = "";
        if(hbaseInfo.size() > 0) {
            if(hbaseInfo.get(0).get("ZK_IPS") != null) {
                zkQuorum = hbaseInfo.get(0).get("ZK_IPS").toString();
            }
            if(hbaseInfo.get(0).get("ZK_PORT") != null) {
                clientPort = hbaseInfo.get(0).get("ZK_PORT").toString();
            }
        }
        hbase_json.put("hbase.zookeeper.quorum", zkQuorum);
        hbase_json.put("hbase.zookeeper.property.clientPort", clientPort);
        json.put("param", hbase_json);
        
        return json.toString();
    }
    //流程转换
    public String getProcessInfo(String sql_text, String step_code,int nodeId,JdbcTemplate jt) {
        // Builds a process node; only its name is taken from the step's SQL_TEXT.
        List<Map<String, Object>> stepCode = jt.queryForList(
                "select * from proc_func_def_java where func_code = ?", new Object[] {step_code});
        String step_class = "";
        if (stepCode.size() > 0 && stepCode.get(0).get("DLL_DEF") != null) {
            step_class = stepCode.get(0).get("DLL_DEF").toString();
        }
        JSONObject json = new JSONObject();
        json.put("type", "process");
        json.put("id", nodeId);
        json.put("code", step_code);
        json.put("class", step_class);
        // The name is added only when SQL_TEXT is non-empty, and it must then contain a name key.
        if(sql_text.length() > 0) {
            JSONObject json_object = JSONObject.fromObject(sql_text);
            String name = json_object.getString("name").toString();
            json.put("name", name);
        }
        JSONObject param_obj = new JSONObject();
        param_obj.put("xxx", "xxx");
        json.put("param", param_obj);
        
        return json.toString();
    }
    
    
}
