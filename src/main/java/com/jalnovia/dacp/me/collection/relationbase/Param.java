/*
 * Holds the six settings of one SQL-based data migration as plain strings: the query to run, the
 * source and target data sources, the target table, a truncate flag and a column list. The main
 * method fills a sample instance and prints what JsonHelper writes for it, which shows how such a
 * parameter set looks when serialized.
 */
package com.jalnovia.dacp.me.collection.relationbase;

import com.jalnovia.dacp.util.JsonHelper;

public class Param {
    private String migDataSql;//迁移数据SQL
    private String migInTabname;//迁移到表名
    private String sourceDs;//源，迁移数据SQL查询的数据库连接
    private String targetDs;//迁移数据到数据源
    /**
     * Kept as text rather than a boolean; RelationDataBase treats only "y" in any letter case as a
     * request to truncate.
     */
    private String isTruncateMigInTabname;//是否需要清空
    private String migInColumns;//迁移数据的字段

    public String getMigDataSql() {
        return migDataSql;
    }

    public void setMigDataSql(String migDataSql) {
        this.migDataSql = migDataSql;
    }

    public String getMigInTabname() {
        return migInTabname;
    }

    public void setMigInTabname(String migInTabname) {
        this.migInTabname = migInTabname;
    }

    public String getSourceDs() {
        return sourceDs;
    }

    public void setSourceDs(String sourceDs) {
        this.sourceDs = sourceDs;
    }

    public String getTargetDs() {
        return targetDs;
    }

    public void setTargetDs(String targetDs) {
        this.targetDs = targetDs;
    }

    public String getIsTruncateMigInTabname() {
        return isTruncateMigInTabname;
    }

    public void setIsTruncateMigInTabname(String isTruncateMigInTabname) {
        this.isTruncateMigInTabname = isTruncateMigInTabname;
    }

    public String getMigInColumns() {
        return migInColumns;
    }

    public void setMigInColumns(String migInColumns) {
        this.migInColumns = migInColumns;
    }

    /**
     * With an empty truncate flag and an empty column list, the sample shows defaults that the
     * migration reads as no truncation.
     */
    public static void main(String args[]) {
        Param p = new Param();
        p.setIsTruncateMigInTabname("");
        p.setMigDataSql("select xmlid,dataname from tablefile");
        p.setMigInColumns("");
        p.setMigInTabname("tablefile_test");
        p.setSourceDs("METADB");
        p.setTargetDs("METADB");
        System.out.println(JsonHelper.getInstance().write(p));
    }
}
