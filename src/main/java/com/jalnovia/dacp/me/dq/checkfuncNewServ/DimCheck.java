/*
 * Runs a dimension check on one field of the checked query. It groups the query's rows by that
 * field and stores one row in DAG_DQ_DIMRESULT in the metadata database for each distinct value,
 * holding the value's count and a query that selects its records. It then reads back the stored
 * values that fall outside the allowed dimension set and marks them ERROR. The allowed set comes
 * from typecode itself when it is a query; otherwise it is the dimcode column of dimtable (default
 * DAG_DQ_DIM) filtered by typecode. The order matters: old rows for the same xmlid, rulecode and
 * op_time are deleted before inserting, and the error query reads the rows just written, so it
 * must run after the inserts.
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

/**
 * 维度检查:校验字段值是否都在维度值范围内
 */
public class DimCheck extends CheckFunNewAbstract {
    private static final Logger logger = LoggerFactory.getLogger(DimCheck.class);

    // 初始化参数说明: 检查对象信息, 检验规则信息,检验结果Map
    public DimCheck(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
        super(objinfo, rule, rsmap);
    }

    @Override
    public Map<String, Object> handle() {

        // String.valueOf turns a missing key into the text "null", not a Java null, so these reads
        // never throw even before the rule check below.
        String xmlid = String.valueOf(objinfo.get("xmlid"));
        String dbname = String.valueOf(objinfo.get("dbname"));
        String objsql = String.valueOf(objinfo.get("objsql"));
        String op_time = String.valueOf(objinfo.get("op_time"));
        String rulecfg = String.valueOf(rule.get("rulecfg"));
        String rulecode = String.valueOf(rule.get("rulecode"));

        Map<String, Object> cfgobj = new HashMap<String, Object>();

        // This guard returns before the JSON parse, so a rule without rulecfg never reaches
        // JsonHelper.
        if (rule.isEmpty() || rule.get("rulecfg") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "配置错误");
            return rsmap;
        }

        cfgobj = (Map) JsonHelper.getInstance().read(rulecfg);

        // 检查字段,维度表,维度类型编码,记录主键字段,是否允许为空
        String field = String.valueOf(cfgobj.get("field")), dimtable = String.valueOf(cfgobj.get("dimtable")), typecode = String
                .valueOf(cfgobj.get("typecode")), fields = String.valueOf(cfgobj.get("fields")), isnullable = String
                .valueOf(cfgobj.get("isnullable"));

        // Because of String.valueOf, a missing "fields" key arrives as the text "null"; in that
        // case the record query selects only the checked field.
        if (fields == null || fields.equals("null") || fields.equals("")) {
            fields = field;
        }

        // 检查数据量
        int total = DealWithSql.datastic(dbname, objsql);
        // 错误数据量
        int err = 0;

        // 1.将字段和记录数入库元数据
        String groupSql = "select " + field + ",count(*) cnt from (" + objsql + ") a group by " + field;
        // The grouped query gives one row per distinct value with its count, e.g. values A, A, B
        // give rows (A, 2) and (B, 1).
        logger.info("groupSql:" + groupSql);
        List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();

        try {
            rsList = DealWithSql.getSqlList(dbname, groupSql);
        }
        catch (Exception e) {
            // A failing group query is reported as a configuration error and nothing is written to
            // the metadata tables.
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "配置错误");
            logger.warn("执行SQL报错,数据库:" + dbname + ",执行SQL:" + groupSql);
            return rsmap;
        }
        // 2.将检查的字段与维度表进行比较
        // 元数据连接
        JdbcTemplate jdbcTemp = new JdbcTemplate(DataCheck.METADB);
        // 记录批量执行SQL

        String insertSql = "insert into DAG_DQ_DIMRESULT"
                + "(XMLID,RULECODE,OP_TIME,FIELD_NAME,FIELD_VAL,TOTALSTIC,DATASTIC,RESULT,RESULT_SQL,DBNAME)"
                + "values(?,?,?,?,?,?,?,?,?,?)";
        // Single quotes are doubled because these three values are pasted into SQL literals
        // further down; the parameterized statements use the raw values instead.
        String xmlidVal = xmlid.replace("'", "''"), rulecodeVal = rulecode.replace("'", "''"), opTimeVal = op_time
                .replace("'", "''");
        try {
            // -删除已经存在的检查结果
            ArrayList<Object[]> delArgs = new ArrayList<Object[]>();
            delArgs.add(new Object[] { xmlid, rulecode, op_time });
            // This clears the results of an earlier run for the same object, rule and date, so a
            // rerun does not add duplicate value rows.
            jdbcTemp.batchUpdate("delete from DAG_DQ_DIMRESULT where xmlid=? and rulecode=? and op_time=?", delArgs);

            // 查询已有检查结果的事务日期,按时间倒序
            String limit = "SELECT OP_TIME FROM DAG_DQ_DIMRESULT WHERE XMLID='" + xmlidVal + "' and rulecode='"
                    + rulecodeVal + "' GROUP BY OP_TIME ORDER BY OP_TIME DESC";
            // This lists the distinct dates that already have results, newest first; the current
            // date's rows were just deleted, so it is not among them.
            List<Map<String, Object>> tmp = jdbcTemp.queryForList(limit);
            // 达到30个事务日期时,删除早于第30个事务日期的记录
            if (tmp.size() > 30 || tmp.size() == 30) {
                Map<String, Object> map = tmp.get(29);
                String minTime = map.get("OP_TIME").toString();

                String delDe = "DELETE FROM DAG_DQ_DIMRESULT WHERE XMLID=? and rulecode=? and OP_TIME<?";
                ArrayList<Object[]> delDeArgs = new ArrayList<Object[]>();
                delDeArgs.add(new Object[] { xmlid, rulecode, minTime });
                jdbcTemp.batchUpdate(delDe, delDeArgs);
            }

            ArrayList<Object[]> list = new ArrayList<Object[]>();

            for (int i = 0; i < rsList.size(); i++) {
                Map<String, Object> _map = rsList.get(i);
                // The array is a String[], so every column value, including the counts, is stored
                // as text.
                Object[] columnVal = new String[10];

                String condi = "";
                String value = "";
                // The grouped column is read under the lower-cased field name, so the returned
                // maps must use lower-case keys; a null or empty value is stored as a null
                // FIELD_VAL, and its record query matches both null and ''.
                if (_map.get(field.toLowerCase()) != null && !_map.get(field.toLowerCase()).equals("")) {
                    value = _map.get(field.toLowerCase()).toString();
                    condi = " and " + field + "='" + _map.get(field.toLowerCase()).toString().replace("'", "''") + "'";
                }
                else {
                    value = null;
                    condi = " and (" + field + " is null or " + field + "=''" + ") ";
                }
                String cnt = _map.get("cnt").toString();

                columnVal[0] = xmlid;
                columnVal[1] = rulecode;
                columnVal[2] = op_time;
                columnVal[3] = field;
                columnVal[4] = value;
                // The same total row count is written on every value row, while DATASTIC holds
                // that value's own count.
                columnVal[5] = String.valueOf(total);
                columnVal[6] = cnt;
                // Every row starts as OK; rows for failing values are switched to ERROR in step 4.
                columnVal[7] = "OK";
                columnVal[8] = "select " + fields + " from (" + objsql + ") e" + " where 1=1 " + condi;
                columnVal[9] = dbname;
                list.add(columnVal);

                // Rows are flushed in batches of 200, e.g. 450 values give two full batches here
                // and 50 rows in the final flush below.
                if (list.size() == 200) {
                    jdbcTemp.batchUpdate(insertSql, list);
                    list.clear();
                }
            }
            if (list.size() > 0) {
                jdbcTemp.batchUpdate(insertSql, list);
                list.clear();
            }
        }
        catch (Exception e) {
            // Any failure in the delete, trim or insert steps ends the check as EXCEP, leaving
            // rows already written in place.
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "元数据库执行SQL报错");
            logger.warn("元数据库执行SQL报错:" + insertSql);
            return rsmap;
        }
        // 3.判断维度来源:typecode为查询语句时直接使用,否则从维度表中按typecode取维度值
        StringBuffer errsql = new StringBuffer();
        // The test ignores case, so a typecode containing both "select" and "from" is used
        // verbatim as the NOT IN subquery.
        if (typecode.toLowerCase().contains("select") && typecode.toLowerCase().contains("from")) {
            // With isnullable Y, a null field_val makes NOT IN unknown rather than true, so null
            // values pass; otherwise they are added explicitly as failures.
            if (isnullable.equalsIgnoreCase("Y")) {
                errsql.append("select field_val,datastic from DAG_DQ_DIMRESULT where xmlid='" + xmlidVal
                        + "' and  rulecode='" + rulecodeVal + "' and op_time='" + opTimeVal
                        + "' and (field_val not in(" + typecode + ") )");
            }
            else {
                // 当字段值为空时,比对不通过
                errsql.append("select field_val,datastic from DAG_DQ_DIMRESULT where xmlid='" + xmlidVal
                        + "' and  rulecode='" + rulecodeVal + "' and op_time='" + opTimeVal
                        + "' and (field_val not in(" + typecode + ") or field_val is null)");
            }
            rsmap.put("extend_info", "维度值:" + typecode);
        }
        else {
            // 去掉维度类型编码中的空格和换行
            typecode = typecode.replaceAll(" ", "").replaceAll("\n", "");

            if (dimtable == null || dimtable.equals("null") || dimtable.equals("")) {
                dimtable = "DAG_DQ_DIM";
            }

            errsql.append("select field_val,datastic from DAG_DQ_DIMRESULT where xmlid='" + xmlidVal
                    + "' and rulecode='" + rulecodeVal + "' and op_time='" + opTimeVal + "'");

            String typecodeVal = typecode.replace("'", "''");
            if (isnullable.equalsIgnoreCase("Y")) {
                errsql.append(" and (field_val not in(select dimcode from " + dimtable + " where typecode='"
                        + typecodeVal + "') )");
            }
            else {
                // 当字段值为空时,比对不通过
                errsql.append(" and (field_val not in(select dimcode from " + dimtable + " where typecode='"
                        + typecodeVal + "') or field_val is null )");
            }
            // extend_info records the dimension query built from the cleaned typecode, without the
            // doubled quotes.
            rsmap.put("extend_info", "维度值:select dimcode from " + dimtable + " where typecode='" + typecode + "'");
        }

        // Each returned row is one stored value that is not in the dimension set, along with its
        // record count.
        List<Map<String, Object>> errList = jdbcTemp.queryForList(errsql.toString());
        // 4.返回结果,将结果进行处理

        for (int i = 0; i < errList.size(); i++) {
            Map<String, Object> _map = errList.get(i);

            String updateSql = "update DAG_DQ_DIMRESULT set RESULT='ERROR' where xmlid=? and rulecode=? and op_time=? and field_val=?";
            ArrayList<Object[]> updateArgs = new ArrayList<Object[]>();
            // 字段值为空的错误记录
            if (_map.get("field_val") == null) {
                // A null value needs its own statement, because "field_val=?" bound to null
                // matches no row in SQL.
                updateSql = "update DAG_DQ_DIMRESULT set RESULT='ERROR' where xmlid=? and rulecode=? and op_time=? and field_val is null";
                updateArgs.add(new Object[] { xmlid, rulecode, op_time });
            }
            else {
                updateArgs.add(new Object[] { xmlid, rulecode, op_time, String.valueOf(_map.get("field_val")) });
            }

            jdbcTemp.batchUpdate(updateSql, updateArgs);
            // err adds up the record counts of the failing values, e.g. failing values with 3 and
            // 5 records give err = 8.
            err += Integer.parseInt(_map.get("datastic").toString());
        }

        // One failing value is enough to make the whole check ERROR; the remark reports both
        // counts either way.
        if (errList.size() > 0) {
            rsmap.put("result", "ERROR");
            rsmap.put("remark", "[维度检查]不通过,检查字段:" + field + ",检查记录数:" + total + ",错误记录数" + err);
        }
        else {
            rsmap.put("result", "OK");
            rsmap.put("remark", "[维度检查]通过,检查字段:" + field + ",检查记录数:" + total + ",错误记录数" + err);
        }
        rsmap.put("totalstic", total);
        rsmap.put("errstic", err);
        rsmap.put("dbname", dbname);

        return rsmap;
    }
}
