/*
 * Checks that pairs of values from two configured columns of an object's query appear in a
 * reference pair table for a given type. handle counts the object's rows, groups them by the two
 * columns, and stores each group with its count in DAG_DQ_RELARESULT in the metadata database, all
 * marked ERROR. A join against DAG_DQ_RELA then flips matched groups to OK and sums their counts
 * as correct rows; the join is exact or substring-based depending on the check level. Rows outside
 * any matched group become the error count that decides the result in rsmap.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelationCheck extends CheckFunNewAbstract {
    private static final Logger logger = LoggerFactory.getLogger(RelationCheck.class);

    public RelationCheck(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
        super(objinfo, rule, rsmap);
    }

    /**
     * Runs one parameterized statement through batchUpdate by wrapping the single argument array
     * in a one-element batch; exceptions propagate to the caller's catch.
     */
    private static void updateWithArgs(JdbcTemplate jdbcTemp, String sql, String... args) throws Exception {
        ArrayList<Object[]> argList = new ArrayList<Object[]>();
        argList.add(args);
        jdbcTemp.batchUpdate(sql, argList);
    }

    @Override
    public Map<String, Object> handle() {
        String xmlid = String.valueOf(objinfo.get("xmlid"));
        String dbname = String.valueOf(objinfo.get("dbname"));
        String objsql = String.valueOf(objinfo.get("objsql"));
        String op_time = String.valueOf(objinfo.get("op_time"));
        String rulecfg = String.valueOf(rule.get("rulecfg"));
        String rulecode = String.valueOf(rule.get("rulecode"));
        Map<String, Object> cfgobj = new HashMap<String, Object>();
        // A missing config returns EXCEP with the same message in extend_info and remark, before
        // any database work.
        if (rule.isEmpty() || rule.get("rulecfg") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("extend_info", "配置错误");
            rsmap.put("remark", "配置错误");
            return rsmap;
        }
        cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);

        String field1 = String.valueOf(cfgobj.get("field1"));
        String field2 = String.valueOf(cfgobj.get("field2"));
        String typeval = String.valueOf(cfgobj.get("typeval"));
        String cklevel = String.valueOf(cfgobj.get("cklevel")); // 检查强度

        // 统计记录数
        int total = DealWithSql.datastic(dbname, objsql);
        // 按照两个字段分组统计记录数
        String groupSql = "select count(*) cnt , " + field1 + " as field1," + field2 + " as field2 from (" + objsql
                + ") a group by " + field1 + "," + field2;
        // groupSql wraps objsql as a subquery and aliases the grouped columns as field1 and
        // field2, so each row is read by fixed keys; total above is the overall row count.
        logger.info("groupSql:" + groupSql);
        List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
        // A failing group query ends the check with EXCEP before anything is written to the
        // metadata database.
        try {
            rsList = DealWithSql.getSqlList(dbname, groupSql);
        } catch (Exception e) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "执行SQL报错,数据库:" + dbname + ",执行SQL:" + groupSql);
            logger.info("执行SQL报错,数据库:" + dbname + ",执行SQL:" + groupSql);
            return rsmap;
        }
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        // All result rows are written to and read back from the metadata database, not the
        // object's own database.
        JdbcTemplate jdbcTemp = new JdbcTemplate(DataCheck.METADB);
        // XMLID RULECODE OP_TIME CODEA CODEB TOTALSTIC DATASTIC RESULT
        String insertSql = "insert into DAG_DQ_RELARESULT(XMLID,RULECODE,OP_TIME,CODEA,CODEB,TOTALSTIC,DATASTIC,RESULT) values (?,?,?,?,?,?,?,?)";
        try {
            // Rows of this xmlid, rulecode and op_time are removed first, so rerunning a batch
            // replaces its groups rather than duplicating them.
            updateWithArgs(jdbcTemp, "delete from DAG_DQ_RELARESULT where xmlid=? and rulecode=? and op_time=?",
                    xmlid, rulecode, op_time);
            // 只保留最近30个批次的数据
            String limit = "SELECT OP_TIME FROM DAG_DQ_RELARESULT WHERE XMLID='" + xmlid + "' and rulecode='" + rulecode
                    + "' GROUP BY OP_TIME ORDER BY OP_TIME DESC";
            List<Map<String, Object>> tmp = jdbcTemp.queryForList(limit);
            // The list holds distinct op_times, newest first, and the current op_time is absent
            // because its rows were just deleted. With 30 or more, the 30th (index 29) is the
            // cutoff and strictly older batches are removed; 35 listed batches leave the newest
            // 30.
            if (tmp.size() > 30 || tmp.size() == 30) {
                Map<String, Object> map = tmp.get(29);
                String minTime = map.get("OP_TIME").toString();
                String delDe = "DELETE FROM DAG_DQ_RELARESULT WHERE XMLID=? and rulecode=? and OP_TIME<?";
                updateWithArgs(jdbcTemp, delDe, xmlid, rulecode, minTime);
            }
            for (int i = 0; i < rsList.size(); i++) {
                Map<String, Object> _map = rsList.get(i);
                // Every column is bound as a String, counts included. A null group value is stored
                // as an empty string, and every group starts as ERROR until it is matched below.
                Object[] columnVal = new String[8];
                String cnt = _map.get("cnt").toString();
                String CODEA = "";
                String CODEB = "";
                if (_map.get("field1") != null) {
                    CODEA = _map.get("field1").toString();
                }
                if (_map.get("field2") != null) {
                    CODEB = _map.get("field2").toString();
                }
                columnVal[0] = xmlid;
                columnVal[1] = rulecode;
                columnVal[2] = op_time;
                columnVal[3] = CODEA;
                columnVal[4] = CODEB;
                columnVal[5] = String.valueOf(total);
                columnVal[6] = cnt;
                columnVal[7] = "ERROR";
                list.add(columnVal);
                // Inserts are flushed every 200 rows, and the remainder is flushed after the loop.
                if (list.size() == 200) {
                    jdbcTemp.batchUpdate(insertSql, list);
                    list.clear();
                }
            }
            if (list.size() > 0) {
                jdbcTemp.batchUpdate(insertSql, list);
                list.clear();
            }
        } catch (Exception e) {
            // Failures here are only logged; the check continues and the join sees whatever rows
            // were written.
            logger.warn("元数据库执行SQL报错:" + insertSql);
        }

        // 增加A->B检查SQL
        String rightSql = "";
        // Level A needs an exact match on both codes against reference rows of this typeval. Any
        // other level needs an exact first code and a second code that contains, or is contained
        // in, the reference one.
        if (cklevel.equalsIgnoreCase("A")) {// a=a and b=b
            rightSql = "SELECT DISTINCT B.DATASTIC AS rtotal, B.CODEA,B.CODEB FROM DAG_DQ_RELA A,DAG_DQ_RELARESULT B ";
            rightSql = rightSql + " WHERE A.CODEA=B.CODEA AND A.CODEB=B.CODEB AND A.TYPECODE='" + typeval + "'";
            rightSql = rightSql + " AND B.XMLID='" + xmlid + "' AND B.RULECODE='" + rulecode + "' AND B.OP_TIME='"
                    + op_time + "'";
        } else { // a=a and (a.b like %b% or b like %a.b%)
            rightSql = "SELECT DISTINCT B.DATASTIC AS rtotal,B.CODEA,B.CODEB FROM DAG_DQ_RELA A,DAG_DQ_RELARESULT B ";
			rightSql = rightSql + " WHERE A.CODEA=B.CODEA AND (A.CODEB LIKE concat(concat('%',B.CODEB),'%') OR B.CODEB LIKE concat(concat('%',A.CODEB),'%'))";
            rightSql = rightSql + " AND A.TYPECODE='" + typeval + "'";
            rightSql = rightSql + " AND B.XMLID='" + xmlid + "' AND B.RULECODE='" + rulecode + "' AND B.OP_TIME='"
                    + op_time + "'";
        }

        logger.info("rightSql:" + rightSql);
        float rtotal = 0; // right total
        float ertotal = 0; // error total
        try {
            // Each matched group is marked OK on its own and its count is added to rtotal;
            // DISTINCT keeps one row per count and code pair even when several reference rows
            // match.
            List<Map<String, Object>> rightList = jdbcTemp.queryForList(rightSql);
            for (int i = 0; i < rightList.size(); i++) {
                Map<String, Object> _map = rightList.get(i);
                String updateSql = "update DAG_DQ_RELARESULT set RESULT='OK' where xmlid=? and rulecode=? and op_time=?";
                if (_map.get("rtotal") != null) {
                    List<String> updateArgs = new ArrayList<String>();
                    updateArgs.add(xmlid);
                    updateArgs.add(rulecode);
                    updateArgs.add(op_time);
                    // Null codes are matched with IS NULL, since an equality bind does not match a
                    // null column.
                    if (_map.get("codea") == null) {
                        updateSql = updateSql + " and codea is null ";
                    }
                    if (_map.get("codea") != null) {
                        updateSql = updateSql + " and codea=?";
                        updateArgs.add(String.valueOf(_map.get("codea")));
                    }
                    if (_map.get("codeb") == null) {
                        updateSql = updateSql + " and codeb is null ";
                    }
                    if (_map.get("codeb") != null) {
                        updateSql = updateSql + " and codeb=?";
                        updateArgs.add(String.valueOf(_map.get("codeb")));
                    }
                    updateWithArgs(jdbcTemp, updateSql, updateArgs.toArray(new String[updateArgs.size()]));
                    rtotal = rtotal + Float.parseFloat(_map.get("rtotal").toString());
                }
            }
        } catch (Exception e) {
            logger.warn("元数据库执行SQL报错:" + rightSql);
        }

        // With no rows, total and ertotal stay 0 and the check passes; total 1000 with matched
        // groups of 600 and 350 gives 50 errors and an ERROR result.
        if (total > 0) {
            ertotal = total - rtotal;
        }
        rsmap.put("dbname", dbname);
        rsmap.put("errstic", (int) ertotal);
        rsmap.put("totalstic", total);
        rsmap.put("extend_info", "字段1:" + field1 + ",字段2:" + field2);

        if (ertotal > 0) {
            rsmap.put("result", "ERROR");
            rsmap.put("remark", "[关联性检查]不通过,检查字段:" + field1 + "," + field2 + ",检查记录数:" + total + ",错误记录数:"
                    + (int) ertotal);
        } else {
            rsmap.put("result", "OK");
            rsmap.put("remark", "[关联性检查]通过" + ",检查字段:" + field1 + "," + field2 + ",检查记录数:" + total + ",错误记录数:"
                    + (int) ertotal);
        }
        return rsmap;
    }
}
