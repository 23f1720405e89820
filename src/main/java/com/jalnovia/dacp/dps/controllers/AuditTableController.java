/*
 * Grants or revokes table privileges for a target team's database user, driven by an xmlId that
 * maps to a set of tables. The HTTP handler normalizes the request parameters and hands off to
 * grantTableByJDBC. That method reads the table list and connection settings from a metadata
 * database, then takes one of three routes: a Ranger policy call through auditByRanger for hive
 * when enabled, an early success for configured pass users, or one dialect-specific GRANT/REVOKE
 * per table run over JDBC or posted to a configured HTTP endpoint. Processed tables get AUDIT_LOG
 * rows from logINFO, which assigns row IDs itself. A map with success and msg keys goes back to
 * the caller as the response body.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.controllers.ocdp4.Ocdp4ResAllocationController;
import com.jalnovia.dacp.dps.pojo.LogInfo;
import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.HttpclientUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dps/datapro")
public class AuditTableController {
    private static Logger LOG = LoggerFactory.getLogger(AuditTableController.class);

    /**
     * 权限列表格式：由权限关键字、逗号和空白组成，如 select 或 select,insert
     */
    private static final Pattern PRIVILEGE_LIST = Pattern.compile("^[A-Za-z_][A-Za-z0-9_,\\s]*$");

    /**
     * 根据请求参数对表执行授权或回收
     *
     * @param request
     * @return 执行结果
     */
    @RequestMapping(value = "/dealAuditRequestByJDBC")
    @ResponseBody
    public Object dealAuditRequestByJDBC(HttpServletRequest request) throws Exception {
        String xmlId = request.getParameter("xmlId");
        String action = request.getParameter("action");
        String source_team_code = request.getParameter("source_team_code");
        String target_team_code = request.getParameter("target_team_code");
        String source_dbname = request.getParameter("source_dbname");
        String target_dbname = request.getParameter("target_dbname");
        String runEnv = request.getParameter("runEnv");

        String grantType = request.getParameter("grantType");

        LOG.info("dacp jdbc " + grantType + " params:");

        LOG.info("xmlId:" + xmlId);
        LOG.info("action:" + action);
        LOG.info("source_team_code:" + source_team_code);
        LOG.info("target_team_code:" + target_team_code);
        LOG.info("source_dbname:" + source_dbname);
        LOG.info("target_dbname:" + target_dbname);

        // Only the exact value "grant" grants; a missing or misspelled grantType becomes "revoke".
        // runEnv likewise falls back to "md" unless it is exactly "mds", which selects the METADBS
        // datasource downstream.
        if (!"grant".equals(grantType)) {
            grantType = "revoke";
        }
        if (!"mds".equals(runEnv)) {
            runEnv = "md";
        }

        return grantTableByJDBC(runEnv, grantType, xmlId, action, source_team_code, target_team_code, source_dbname, target_dbname);
    }

    /**
     * xmlid查询到库，轮询更改权限表所有表权限
     *
     * @param runEnv
     * @param grantType
     * @param xmlId
     * @param action
     * @param source_team_code
     * @param target_team_code
     * @param source_dbname
     * @param target_dbname
     * @return
     * @throws Exception
     */
    public Map<String, Object> grantTableByJDBC(String runEnv, String grantType, String xmlId, String action, String source_team_code, String target_team_code, String source_dbname, String target_dbname) throws Exception {
        Map<String, Object> jsonResult = new HashMap<String, Object>();
        jsonResult.put("success", false);
        JdbcTemplate jt = null;
        // Only the table lookup and connection-config lookups use this datasource; audit rows are
        // always written through METADB by logINFO.
        if ("mds".equals(runEnv)) {
            jt = new JdbcTemplate("METADBS");
        } else {
            jt = new JdbcTemplate("METADB");
        }

        String queryTabSql = "select distinct dbname,dataname,schema_name from tableall where xmlid =?";
        List<Map<String, Object>> tables = jt.queryForList(queryTabSql, new String[]{xmlId}, new int[]{Types.VARCHAR});

        if (tables == null || tables.size() == 0) {
            jsonResult.put("msg", "未找到授权表信息");
            return jsonResult;
        }
        // schema_name is taken from the first row only and applied to every table, and it is used
        // only when building db2 statements.
        String schema_name = (String) tables.get(0).get("schema_name");

        String grantDBsql = "select url,username,password,driverclassname from data_trans_database where team_code=? and dbname=?";
        // The same config query runs twice: the source team's row supplies the URL, driver and
        // credentials to connect with, while the target team's row contributes only the grantee
        // username. Only the first matching row of each is used.
        List<Map<String, Object>> grantDBList = jt.queryForList(grantDBsql, new String[]{source_team_code, source_dbname}, new int[]{Types.VARCHAR, Types.VARCHAR});
        List<Map<String, Object>> targetDBList = jt.queryForList(grantDBsql, new String[]{target_team_code, target_dbname}, new int[]{Types.VARCHAR, Types.VARCHAR});

        if (grantDBList == null || grantDBList.size() == 0) {
            jsonResult.put("msg", "未找到授权团队数据库配置信息");
            return jsonResult;
        }
        if (targetDBList == null || targetDBList.size() == 0) {
            jsonResult.put("msg", "未找到被授权团队数据库配置信息");
            return jsonResult;
        }

        Map grantDBMap = grantDBList.get(0);
        Map targetDBMap = targetDBList.get(0);
        String username = (String) grantDBMap.get("username");
        String password = (String) grantDBMap.get("password");
        String url = (String) grantDBMap.get("url");
        String targetUsername = (String) targetDBMap.get("username");
        String driverclassname = (String) grantDBMap.get("driverclassname");

        String dbtype = DBUtil.getDatasourceType(driverclassname).toLowerCase() + "";

        if ("true".equals(DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.audit.isRanger")) && dbtype.startsWith("hive")) {
            String[] urls = url.split("\\?")[0].split("/");
            String database = "default";
            if (urls.length > 3) {
                database = urls[3];
            }
            List<String> tablenames = new ArrayList<String>();
            for (int i = 0; i < tables.size(); i++) {
                tablenames.add(tables.get(i).get("dataname").toString().trim());
            }
            jsonResult = auditByRanger(url, database, tablenames, targetUsername, grantType);
            return jsonResult;
        }

        String hiveGrantObj = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.audit.hiveGrantObj");
        // Any value other than "user" (case-insensitive), including a missing property, selects
        // ROLE, so the hive statements read "TO ROLE name" or "TO USER name".
        if (!"user".equalsIgnoreCase(hiveGrantObj)) {
            hiveGrantObj = "role";
        }
        hiveGrantObj = hiveGrantObj.toUpperCase();
        // Wrapping the list and the name in commas makes the match whole-token and
        // case-insensitive: with the property "hive,admin", target "Admin" matches ",admin," and
        // returns success without running any statement, while "adm" does not match.
        String passUsers = "," + Configuration.getInstance().getProperty("com.jalnovia.dacp.dps.audit.hivePassUsers") + ",";
        if (passUsers.toLowerCase().indexOf("," + targetUsername.toLowerCase() + ",") >= 0 && dbtype.startsWith("hive")) {
            jsonResult.put("success", true);
            jsonResult.put("msg", "pass user " + targetUsername);
            return jsonResult;
        }
        // For hive the grantor credentials are replaced by the metadbcfg row for the source
        // database, but the URL and driver class still come from data_trans_database.
        if (dbtype.startsWith("hive")) {
            String hiveGrantdbsql = "select dbname,url,password,username,driverclassname from metadbcfg where dbname =?";
            List<Map<String, Object>> hiveDBList = jt.queryForList(hiveGrantdbsql, new String[]{source_dbname}, new int[]{Types.VARCHAR});

            if (hiveDBList == null || hiveDBList.size() == 0) {
                jsonResult.put("msg", "未找到hive授权用户信息,请检查metadbcfg表中是否配置");
                return jsonResult;
            }
            Map hiveDBMap = hiveDBList.get(0);
            username = (String) hiveDBMap.get("username");
            password = (String) hiveDBMap.get("password");
        }
        // The action is concatenated straight into each statement, so it must match
        // PRIVILEGE_LIST: "select,insert" passes, while null or "select;drop" is rejected. The
        // check comes before the password is decrypted or any connection is opened.
        if (action == null || !PRIVILEGE_LIST.matcher(action).matches()) {
            jsonResult.put("msg", "不支持此类权限：" + action);
            return jsonResult;
        }
        // Stored passwords are held encrypted and are decrypted here just before being placed in
        // the connection map that DBUtil.getConnection receives.
        password = DesCipher.decrypt(password);
        HashMap connMap = new HashMap();
        connMap.put("DRIVERCLASSNAME", driverclassname);
        connMap.put("url", url);
        connMap.put("USERNAME", username);
        connMap.put("PASSWORD", password);
        String grantSql = null;
        LOG.info("jdbc info:");
        LOG.info("DRIVERCLASSNAME:" + driverclassname);
        LOG.info("url:" + url);
        LOG.info("USERNAME:" + username);
        LOG.info("PASSWORD:******");
        // failed is sticky across tables: once any table fails, success stays false for the rest
        // of the loop, and later successful statements no longer replace msg.
        boolean failed = false;
        for (Map mapTables : tables) {
            String tablename = mapTables.get("dataname").toString().trim();
            if ("grant".equals(grantType)) {
                // Example: grant on hive with ROLE, action "select", table "t1", user "u" builds
                // "GRANT select ON TABLE t1 TO ROLE u". MySQL adds the any-host suffix @'%', and
                // db2 prefixes the shared schema_name and uses "to user".
                if ("mysql".equals(dbtype)) {
                    grantSql = "grant " + action + " on " + tablename + " to " + targetUsername + "@'%'";
                } else if (dbtype.startsWith("hive")) {
                    grantSql = "GRANT " + action + " ON TABLE " + tablename + " TO " + hiveGrantObj + " " + targetUsername;
                } else if ("db2".equals(dbtype)) {
                    grantSql = "grant " + action + " on " + schema_name + "." + tablename + " to user " + targetUsername;
                } else {
                    grantSql = "grant " + action + " on " + tablename + " to " + targetUsername;
                }
            } else if ("revoke".equals(grantType)) {
                if ("mysql".equals(dbtype)) {
                    grantSql = "revoke " + action + " on " + tablename + " from " + targetUsername + "@'%'";
                } else if (dbtype.startsWith("hive")) {
                    grantSql = "REVOKE " + action + " ON TABLE " + tablename + " FROM " + hiveGrantObj + " " + targetUsername;
                } else if ("db2".equals(dbtype)) {
                    grantSql = "revoke " + action + " on " + schema_name + "." + tablename + " from user " + targetUsername;
                } else {
                    grantSql = "revoke " + action + " on " + tablename + " from " + targetUsername;
                }
            } else {
                jsonResult.put("msg", "不支持此类操作：" + grantType);
                return jsonResult;
            }
            System.out.println("授权语句:" + grantSql);
            LogInfo log = new LogInfo();
            // Hive URLs containing "dacp." are not executed locally. The statement and URL are
            // posted to the endpoint named by the HUAWEI_AUTH_URI property, and the reply is
            // parsed as a JSON array of objects.
            if (url.contains("dacp.") && dbtype.startsWith("hive")) {
                LOG.info("start hive database select " + grantType + "==========");
                String smsUrl = DpsConfig.getInstance().getProperty("HUAWEI_AUTH_URI");
                Map<String, String> params = new HashMap<>();
                params.put("sql", grantSql);
                params.put("url", url);
                LOG.info("smsUrl:" + smsUrl);
                System.out.println("smsUrl" + smsUrl);
                String result = HttpclientUtil.post(smsUrl, params, "UTF-8");
                JSONArray jsonArray = JSONArray.fromObject(result);
                List<Map<String, Object>> resultList = jsonArray;
                boolean failedBefore = failed;
                // Any "success" entry that is false marks the whole run failed, and the log status
                // follows the last such entry seen. Other keys become msg only if no earlier table
                // had failed (failedBefore), so an earlier failure's message is not overwritten.
                for (Map<String, Object> map : resultList) {
                    for (String key : map.keySet()) {
                        if ("success".equals(key)) {
                            if (map.get(key) != null) {
                                if (!Boolean.parseBoolean(map.get(key).toString())) {
                                    failed = true;
                                }
                                jsonResult.put(key, !failed);
                                if (Boolean.parseBoolean(map.get(key).toString())) {
                                    log.setExecStatus("1");
                                } else {
                                    log.setExecStatus("0");

                                }
                            }
                        } else {
                            if (map.get(key) != null && !failedBefore) {
                                jsonResult.put("msg", map.get(key));
                            }
                        }
                    }
                }
            } else {
                // A new connection is opened and closed for each table, and a failing statement is
                // recorded without stopping the loop. Here msg becomes the executed statement
                // while nothing has failed, or the exception text on each failure.
                Connection conn = DBUtil.getConnection(dbtype, connMap);
                PreparedStatement ps = null;
                ps = conn.prepareStatement(grantSql);
                try {
                    LOG.info("start other database select " + grantType + "==========");
                    ps.execute();
                    log.setExecStatus("1");
                    jsonResult.put("success", !failed);
                    if (!failed) {
                        jsonResult.put("msg", grantSql);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.setExecStatus("0");
                    failed = true;
                    jsonResult.put("success", false);
                    jsonResult.put("msg", e.toString());
                } finally {
                    ps.close();
                    if (conn != null) conn.close();
                }
            }
            LOG.info("end database select " + grantType + "==========");

            // logINFO exceptions are not caught here, so a failed audit insert aborts the
            // remaining tables and propagates to the caller. userName records the grantor account
            // that was used, not the grantee.
            log.setSeqNo(grantType + " table");
            log.setExecLang(grantSql);
            log.setExecDB(url);
            log.setXmlId(xmlId + "|" + tablename);
            log.setUserName(username);
            log.setAction(action);
            logINFO(log);
        }
        return jsonResult;
    }

    /**
     * 授权、回收通用方法，仅用于hive
     *
     * @param url
     * @param database  数据库名称
     * @param tables
     * @param userName  操作用户
     * @param grantType grant，revoke
     * @return
     */
    public Map<String, Object> auditByRanger(String url, String database, List<String> tables, String userName, String grantType) {
        // The policy call's result is returned unchanged. The audit rows below are written with
        // status "1" and action "select" regardless of that result, and each gets a freshly
        // generated key instead of the caller's xmlId.
        Map<String, Object> result = Ocdp4ResAllocationController.auditHiveTableSelectPolicy(userName, database, tables, grantType);
        try {
            for (int i = 0; i < tables.size(); i++) {
                LogInfo log = new LogInfo();
                log.setExecStatus("1");
                log.setSeqNo(grantType + "-" + tables.get(i));
                log.setExecLang("ranger");
                log.setExecDB(url);
                log.setXmlId(SimpleKey.genUuid(64));
                log.setUserName(userName);
                log.setAction("select");
                AuditTableController.logINFO(log);
            }
        } catch (Exception e) {
            // The return inside finally hands back the policy result even when writing audit rows
            // fails, so logging errors only reach the log.
            LOG.error("保存授权日志失败", e);
        } finally {
            return result;
        }
    }

    /**
     * 写审计日志
     *
     * @param log
     * @throws Exception
     */
    public static void logINFO(LogInfo log) throws Exception {
        String seqNo = log.getSeqNo();
        String execLang = log.getExecLang();
        String execDb = log.getExecDB();
        String execStatus = log.getExecStatus();
        String failReason = log.getFailReason();
        // EXEC_TIME is stored as a "yyyy-MM-dd HH:mm:ss" string in the server's default time zone.
        // Callers in this class never set a fail reason.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date());
        String xmlId = log.getXmlId();
        String userName = log.getUserName();
        String action = log.getAction();
        JdbcTemplate jt = new JdbcTemplate("METADB");
        // The aggregate SELECT over AUDIT_LOG always yields exactly one row, so the insert works
        // on an empty table: ID becomes 1 there, or max(ID) + 1 otherwise, e.g. 42 after 41.
        String sql = "insert into AUDIT_LOG(ID,SEQ_NO,EXEC_LANG,EXEC_DB,EXEC_STATUS,FAIL_REASON,EXEC_TIME,XMLID,USER_NAME,ACTION)"
                + "	SELECT "
                + "	   ("
                + "		CASE"
                + "		WHEN max(ID) IS NULL THEN"
                + "			1"
                + "		ELSE"
                + "			max(ID) + 1"
                + "		END"
                + "	   ) ID,?,?,?,?,?,?,?,?,?"
                + "	FROM AUDIT_LOG";
        jt.update(sql, new Object[]{seqNo, execLang, execDb, execStatus, failReason, date, xmlId, userName, action}, new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR});
    }


    @RequestMapping(value = "/rangerGrantTest")
    @ResponseBody
    public Object rangerGrantTest(HttpServletRequest request) throws Exception {
        // Sends fixed sample values through the Ranger path: a revoke of four tables for
        // "usertest" in database "test". The URL only ends up in the audit rows' EXEC_DB column.
        String url = "jdbc:hive2://localhost:50000/default";
        String database = "test";
        String username = "usertest";
        List<String> tables = new ArrayList<String>();
        tables.add("abc");
        tables.add("feg");
        tables.add("fege");
        tables.add("eee");
        String grantType = "revoke";
        return auditByRanger(url, database, tables, username, grantType);
    }
}
