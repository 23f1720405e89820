/*
 * Checks for and creates database tables through the project's JdbcTemplate. existTable probes a
 * table by querying it, and createTableFromTmpl copies a template table when the target is absent.
 * The createTable overloads adapt a generic DDL string to the connection's database type via
 * genRealDdl before running it.
 */
package com.jalnovia.dacp.util;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.BadSqlGrammarException;

public class TableUtils {

    private static Logger LOG = LoggerFactory.getLogger(TableUtils.class);

    public static boolean existTable(String tableName, String dataSource) {
        boolean ifExists = false;
        try {
            JdbcTemplate j = new JdbcTemplate(dataSource);
            // The where 1=2 clause returns no rows, so the query succeeds or fails only on whether
            // the table exists; BadSqlGrammarException maps to false, other errors propagate.
            j.execute("SELECT 1 FROM " + tableName + " where 1=2");
            ifExists = true;
        } catch (BadSqlGrammarException e) {
            ifExists = false;
        }

        return ifExists;
    }

    public static boolean existTable(String tableName) {
        return existTable(tableName, null);
    }

    public static void createTableFromTmpl(String tableName, String templateTabName, String dataSource) {
        if (StringUtils.isBlank(tableName) || StringUtils.isBlank(templateTabName)) {
            LOG.error("tableName or templateTabName is null");
            return;
        }

        // CREATE TABLE ... AS SELECT copies the template's columns and its rows; the existence
        // check below makes repeated calls no-ops once the table is there.
        String SQL = "CREATE TABLE " + tableName + " AS SELECT * FROM " + templateTabName;
        if (!existTable(tableName, dataSource)) {
            new JdbcTemplate(dataSource).execute(SQL);
            LOG.info("crate table success:{}", SQL);
        }
    }

    public static void createTableFromTmpl(String tableName, String templateTabName) {
        createTableFromTmpl(tableName, templateTabName, null);
    }

    public static void createTable(String creTabDdl, JdbcTemplate jt) {
        String databaseType = jt.getDatabaseType();//mysql,oracle
        // An unknown database type skips creation silently, and execution failures are only logged
        // as warnings, so callers get no signal that the table was not created.
        if (null != databaseType) {
            try {
                String trans_sql = genRealDdl(creTabDdl, databaseType.toLowerCase());
                jt.execute(trans_sql);
            } catch (Exception e) {
                LOG.warn("创建表失败{}", e.getMessage());
            }
        }
    }

    public static void createTable(String creTabDdl, DataSource dataSource) {
        JdbcTemplate jt = new JdbcTemplate(dataSource);
        createTable(creTabDdl, jt);
    }

    public static void createTable(String creTabDdl, String dataSource) {
        JdbcTemplate jt = new JdbcTemplate(dataSource);
        String databaseType = jt.getDatabaseType();//mysql,oracle
        if (null != databaseType) {
            try {
                String trans_sql = genRealDdl(creTabDdl, databaseType.toLowerCase());
                jt.execute(trans_sql);
            } catch (Exception e) {
                LOG.warn("创建表失败{}", e.getMessage());
            }
        }
    }

    public static void createTable(String creTabDdl) {
        createTable(creTabDdl, "");
    }

    /*
     * 差别转换
     * */
    private static String genRealDdl(String creTabDdl, String dbType) {
        String realDdl = "";
        // Rewrites type names only where preceded by a space; for oracle, "id varchar(32), ts
        // timestamp default current_timestamp" becomes "id varchar2(32), ts timestamp default
        // sysdate", for mysql " clob" becomes " text", and any other type returns the DDL
        // unchanged.
        if ("mysql".equals(dbType)) {
            realDdl = creTabDdl.replaceAll(" clob", " text").replaceAll(" CLOB", " text");
        } else if ("oracle".equals(dbType)) {
            realDdl = creTabDdl.replaceAll(" varchar", " varchar2").replaceAll(" VARCHAR", " varchar2")
                    .replaceAll(" current_timestamp", " sysdate").replaceAll(" CURRENT_TIMESTAMP", " sysdate");
        } else {
            realDdl = creTabDdl;
        }
        LOG.info("数据源{}，真实建表语句{}", dbType, realDdl);
        return realDdl;
    }
}
