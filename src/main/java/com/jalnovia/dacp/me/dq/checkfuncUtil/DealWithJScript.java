/*
 * Static helpers that run update statements against a named data source through JdbcTemplate,
 * fetch query rows through the SqlQuery bean as a list or as a JSON string, and print messages to
 * standard output.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.List;

public class DealWithJScript {
	
    /**
     * 执行多个sql
     *
     * @param dbname
     * @param sqls
     * @return
     */
    public static Integer execSqls(String dbname, String[] sqls) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
        Integer i = 0;
        // Statements run one at a time in array order. An exception from one propagates and the
        // later ones are not run, and the method returns 0 whatever the update counts are.
        while (i < sqls.length) {
            jdbcTemplate.update(sqls[i]);
            i++;
        }
        return 0;
    }

    /**
     * 执行单个sql
     *
     * @param dbname
     * @param sql
     * @return
     */
    public static Integer execSql(String dbname, String sql) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
        jdbcTemplate.update(sql);
        return 0;
    }

    public static String getJsonObj(String datasource, String sql) {
        // Serializes the row list from getJsonArray with the shared JsonHelper instance.
        return JsonHelper.getInstance().write(getJsonArray(datasource, sql));
    }

    /**
     * 获取数据
     *
     * @param dataSource 数据源id
     * @param sql        根据sql从数据源中取数
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static List getJsonArray(String dataSource, String sql) {
        SqlQuery sqlQuery = BeanFactory.getBean(SqlQuery.class);
        SqlQueryResultVo resultVo = sqlQuery.queryLimit(sql, dataSource, "-1", "0");
        return resultVo.getRoot();
    }

    public static void alert(String msg) {
        System.out.println(msg);
    }    

}
