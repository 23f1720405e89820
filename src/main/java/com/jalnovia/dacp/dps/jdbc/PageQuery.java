/*
 * Runs paged queries. Each queryForListWithPage overload first counts the rows of the caller's SQL
 * by wrapping it in a select count(1) subquery. It then rewrites the SQL with buildPageSql for the
 * database type, which is read once from DBUtil, and returns a map with total (the full count) and
 * rows (one page of records). The overloads differ only in whether they create their own
 * JdbcTemplate and whether they pass positional args. The same args array feeds both the count
 * query and the page query, because buildPageSql adds no placeholders.
 */
package com.jalnovia.dacp.dps.jdbc;

import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.HashMap;
import java.util.Map;

public class PageQuery {
    /**
     * Read once when the class loads, and every overload pages with this value, so a later change
     * of the metadata database type is not seen.
     */
    public static final String metaDbType = DBUtil.getMetaDbType();

    /**
     * 分页查询
     *
     * @param sql       sql
     * @param pageIndex 页码数,从1开始
     * @param pageSize  一页数据量
     * @return
     */
    public static Map<String, Object> queryForListWithPage(String sql, int pageIndex, int pageSize) {
        Map<String, Object> result = new HashMap<>();
        JdbcTemplate jt = new JdbcTemplate();
        //sql总计数
        int count = jt.queryForObject("select count(1) from(" + sql + ") t", Integer.class);
        //构建分页sql
        sql = buildPageSql(metaDbType, sql, pageIndex, pageSize);
        // total counts every row of the unpaged SQL, not just this page, so a caller can derive
        // the number of pages from it and pageSize.
        result.put("total", count);
        result.put("rows", jt.queryForList(sql));
        return result;
    }

    /**
     * 分页查询
     *
     * @param sql       sql中的?必须与参数对应
     * @param pageIndex 页码数,从1开始
     * @param pageSize  一页数据量
     * @return
     */
    public static Map<String, Object> queryForListWithPage(String sql, Object[] args, int pageIndex, int pageSize) {
        Map<String, Object> result = new HashMap<>();
        JdbcTemplate jt = new JdbcTemplate();
        //sql总计数
        int count = jt.queryForObject("select count(1) from(" + sql + ") t", args, Integer.class);
        //构建分页sql
        sql = buildPageSql(metaDbType, sql, pageIndex, pageSize);
        result.put("total", count);
        result.put("rows", jt.queryForList(sql, args));
        return result;
    }


    /**
     * 分页查询
     *
     * @param jt        jt
     * @param sql       sql
     * @param pageIndex 页码数,从1开始
     * @param pageSize  一页数据量
     * @return
     */
    public static Map<String, Object> queryForListWithPage(JdbcTemplate jt, String sql, int pageIndex, int pageSize) {
        Map<String, Object> result = new HashMap<>();
        //sql总计数
        int count = jt.queryForObject("select count(1) from(" + sql + ") t", Integer.class);
        //构建分页sql
        sql = buildPageSql(metaDbType, sql, pageIndex, pageSize);
        result.put("total", count);
        result.put("rows", jt.queryForList(sql));
        return result;
    }

    /**
     * 分页查询
     *
     * @param jt        jt
     * @param sql       sql中的?必须与参数对应
     * @param pageIndex 页码数,从1开始
     * @param pageSize  一页数据量
     * @return
     */
    public static Map<String, Object> queryForListWithPage(JdbcTemplate jt, String sql, Object[] args, int pageIndex, int pageSize) {
        Map<String, Object> result = new HashMap<>();
        //sql总计数
        int count = jt.queryForObject("select count(1) from(" + sql + ") t", args, Integer.class);
        //构建分页sql
        sql = buildPageSql(metaDbType, sql, pageIndex, pageSize);
        result.put("total", count);
        result.put("rows", jt.queryForList(sql, args));
        return result;
    }

    /**
     * 构建分页sql
     *
     * @param dbtype    数据库类型
     * @param sql       sql
     * @param pageIndex 页码数,从1开始
     * @param pageSize  一页数据量
     * @return
     */
    public static String buildPageSql(String dbtype, String sql, int pageIndex, int pageSize) {
        if ("oracle".equalsIgnoreCase(dbtype)) {
            // rownum is attached in an outer select so that it numbers the inner result after its
            // own ordering; for example, pageIndex 2 and pageSize 10 give between 11 and 20, both
            // ends included.
            sql = "select * from(select t.*,rownum as pseudo_column_rownum from (" + sql + ") t ) t2 where pseudo_column_rownum between " + ((pageIndex * pageSize) - pageSize + 1) + " and " + pageIndex * pageSize;
        } else {
            // A query that already ends in a limit clause, such as "limit 5" or "limit 0, 20",
            // cannot take a second one appended, so it is wrapped as a subquery and the page limit
            // applies to that subquery's result.
            if (sql.toLowerCase().matches(".* limit +\\d+ *,? *\\d* *$")) {
                sql = "select * from (" + sql + ") t limit " + ((pageIndex - 1) * pageSize) + "," + pageSize;
            } else {
                // Offset,count form used for every type other than oracle; pageIndex 3 and
                // pageSize 10 give limit 20,10, and pageIndex 1 gives offset 0.
                sql += " limit " + ((pageIndex - 1) * pageSize) + "," + pageSize;
            }

        }
        return sql;
    }

    /**
     * test
     */
    public static void main(String[] args) {
        String sql = " select 1 from metauser  ";
        int pageIndex = 1;
        int pageSize = 10;

        // Prints the oracle form for the first page of ten rows, whose rownum range is between 1
        // and 10.
        sql = PageQuery.buildPageSql("oracle", sql, pageIndex, pageSize);

        System.out.println(sql);
    }

}
