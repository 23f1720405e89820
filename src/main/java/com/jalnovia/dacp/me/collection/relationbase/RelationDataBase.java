/*
 * Runs one collection job: migerate reads string settings from a map, looks up the source data
 * source definition, and may archive and delete earlier collected table or column metadata for
 * that source. It then copies the rows returned by a SQL query into the target table through
 * DataMigration. Every outcome (success, missing source or exception) ends in refreshLog, which
 * writes a monitor row. The map is shared state: migerate stores fullDsName in it before
 * refreshLog reads it back for the source count query.
 */
package com.jalnovia.dacp.me.collection.relationbase;

import com.jalnovia.dacp.core.DataSourceDefine;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.collection.service.CollectService;
import com.jalnovia.dacp.util.DataMigration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RelationDataBase extends CollectService {

    /**
     * The n variable carries the migrated row count, or -1 when the source is missing or an
     * exception occurs.
     */
    public void migerate(Map map) throws Exception {
        long starttime = System.currentTimeMillis();
        long endtime = 0;
        int n = 0;
        String status = "success";
        try {

            String migDataSql = getVal("migDataSql", map);//迁移数据SQL
            String migInTabname = getVal("migInTabname", map);//迁移到表名
            String sourceDs = getVal("sourceDs", map);//源，迁移数据SQL查询的数据库连接
            String targetDs = getVal("targetDs", map);//迁移数据到数据源
            String isTruncateMigInTabname = getVal("isTruncateMigInTabname", map);//是否需要清空
            boolean truncate = false;
            String migInColumns = getVal("migInColumns", map);//迁移数据的字段
            DataMigration d = new DataMigration();
            // Truncation is on only for "y" in any letter case; an empty, missing or other value
            // leaves the target table's existing rows in place.
            if ("y".equalsIgnoreCase(isTruncateMigInTabname)) {
                truncate = true;
            }
            DataSourceHolder dsh = DataSourceHolder.getInstance();
            Map<String, DataSourceDefine> dsDefs = dsh.getDsDefs();
            DataSourceDefine dsd = dsDefs.get(sourceDs);
            // For example, sourceDs "METADB" with a definition whose username is "u1" gives
            // "METADB-u1"; with no definition it stays "METADB".
            String fullDsName = dsd != null ? sourceDs + "-" + dsd.getUsername() : sourceDs;
            map.put("fullDsName", fullDsName);
            if (dsd != null) {
                // Only for these two collect tables are the rows whose dbname equals sourceDs
                // copied to history and deleted before the new rows are migrated in.
                if ("dag_collect_table".equalsIgnoreCase(migInTabname)) {
                    backRelationTabInfo(sourceDs);
                }
                if ("dag_collect_columns".equalsIgnoreCase(migInTabname)) {
                    backColumnsInfo(sourceDs);
                }
                // The returned data source is not kept; the call is made with the definition's
                // credentials before the migration, which names the source as fullDsName.
                dsh.getDataSource(sourceDs, dsd.getUsername(), dsd.getPassword());
                n = d.migrateUseSql(migDataSql, migInTabname, fullDsName, targetDs, truncate, migInColumns);
            } else {
                // No migration is attempted; the monitor row records n as -1 with this status.
                System.out.println("未获取到数据源");
                n = -1;
                status = "error(not fount datasource)";
            }
            endtime = System.currentTimeMillis();
            refreshLog(starttime, endtime, map, status, n);
        } catch (Exception e) {
            e.printStackTrace();
            n = -1;
            status = "error";
            endtime = System.currentTimeMillis();
            refreshLog(starttime, endtime, map, status, n);
            throw e;
        }


    }

    // 备份到历史表后删除原记录
    private void backRelationTabInfo(String dbname) {
        // All rows archived in one call share this single timestamp, so a backup batch can be
        // picked out in the history table.
        String baktime = dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
        String sql = "INSERT INTO dag_collect_table_his(xmlid,dataname,datacnname,team_code,schema_name,datatype,dbname,tabspace,level_val,splittype,topicname,fieldnum,tabsizes,rownum_val,creater,state,remark,updatetime,baktime ) " +
                "  select   xmlid,dataname,datacnname,team_code,schema_name,datatype,dbname,tabspace,level_val," +
                "splittype,topicname,fieldnum,tabsizes,rownum_val,creater,state,remark,updatetime,'" + baktime + "' baktime from dag_collect_table where dbname='" + dbname + "'";
        // The insert must run before the delete, or there would be nothing left to copy.
        excuteSQL(sql);
        sql = "delete from dag_collect_table where dbname='" + dbname + "'";
        excuteSQL(sql);
    }

    // 备份到历史表后删除原记录
    private void backColumnsInfo(String dbname) {
        // Same stamp-copy-delete order as backRelationTabInfo, applied to column rows.
        String baktime = dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
        String sql = "insert into dag_collect_columns_his" +
                " (xmlid," +
                "dbname,dataname,colname,colcnname,datatype,length,remark,isnullable,precision_val,col_seq,index_seq," +
                "party_seq,fktabname,fkcolname,creater,state,updatetime,baktime)" +
                " select xmlid, dbname,dataname,colname,colcnname,datatype,length,remark,isnullable,precision_val,col_seq,index_seq," +
                "party_seq,fktabname,fkcolname,creater,state,updatetime,'" + baktime + "' baktime" +
                " from dag_collect_columns where dbname='" + dbname + "'";
        excuteSQL(sql);
        sql = "delete from dag_collect_columns where dbname='" + dbname + "'";
        excuteSQL(sql);
    }

    /**
     * Catches and prints every exception, so a logging failure never hides the outcome migerate
     * reports.
     */
    private void refreshLog(long starttime, long endtime, Map map, String status, int n) {
        try {
            String sql = "insert INTO dag_collect_monitor(xmlid,starttime,endtime,status,duration,source," +
                    "target,sour_record,targ_record) VALUES(?,?,?,?,?" +
                    " ,?,?,?,?)";
            List param = new ArrayList();
            String xmlid = getVal("xmlid", map);
            long duration = endtime - starttime;
            String source = getVal("sourceDs", map);
            String target = getVal("targetDs", map);
            String migDataSql = getVal("migDataSql", map);
            String fullDsName = getVal("fullDsName", map);
            // For example, "select xmlid,dataname from tablefile" becomes "select count(*) from
            // (select xmlid,dataname from tablefile ) temp", which counts the rows the source
            // query yields.
            StringBuffer migCntSql = new StringBuffer();
            migCntSql.append("select count(*) from (");
            migCntSql.append(migDataSql).append(" ) temp");

            // Run on fullDsName, which migerate put into the map; if the count fails, sour_record
            // is -1.
            int sour_record = getTableCount(migCntSql.toString(), fullDsName);

            param.add(xmlid);
            // The millisecond value is formatted, parsed and formatted again with the same
            // pattern, so the stored value is a string in that pattern.
            param.add(dateToString(longToDate(starttime, "yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
            param.add(dateToString(longToDate(endtime, "yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
            param.add(status);
            param.add(duration);
            param.add(source);
            param.add(target);
            param.add(sour_record);
            param.add(n);
            // The monitor insert uses a JdbcTemplate built with no data source name, unlike the
            // count query.
            JdbcTemplate jdbc = new JdbcTemplate();
            jdbc.update(sql, param.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns -1 when the query throws, so the caller cannot tell a failed count apart from the -1
     * sentinel.
     */
    private int getTableCount(String sql, String dataSource) {
        int cnt = -1;
        try {
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            cnt = jdbc.queryForObject(sql, Integer.class);//获取条数
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cnt;
    }

    /**
     * Returns "" for a null map, a missing key or a null value; otherwise the value's toString.
     */
    public String getVal(String key, Map map) {
        return map != null && map.get(key) != null ? map.get(key).toString() : "";
    }

    /**
     * 把毫秒转化成日期
     *
     * @param currentTime 毫秒数
     * @param formatType  日期格式
     */
    public static Date longToDate(long currentTime, String formatType) throws ParseException {
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数创建一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
    }

    /**
     * 把时间根据时间格式转换为字符串
     *
     * @param data
     * @param formatType
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

    /**
     * 把符合日期格式的字符串转换为日期类型
     *
     * @param strTime
     * @param formatType
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // Throws ParseException when strTime does not match formatType.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }
}
