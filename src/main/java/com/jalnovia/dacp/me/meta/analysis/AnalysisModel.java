/*
 * Holds the keys and figures of one analysis run: the collection version id, the database name,
 * the raw collection time, and the current and previous period keys, plus counters for tables,
 * fields, data size and records with matching increments. DataAnalysisService sets xmlid first,
 * then fills dbName and collectTime from the version row, then derives optime and preOptime from
 * collectTime, and later reads these values back as SQL parameters.
 */
package com.jalnovia.dacp.me.meta.analysis;

/**
 * 描述  分析模型
 */
public class AnalysisModel {
    /**
     * Set from the collectNo map entry before getCollectInfo runs; that lookup and the status
     * update both find their row by this value.
     */
    private String xmlid;               //采集号
    private String preXmlid ;           //上一采集号
    private String analysisTime;        //分析类别，day天，hour小时等
    /**
     * Period key cut from collectTime: '-', whitespace and ':' are stripped and the rest is
     * truncated, so "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMdd" for day, "yyyyMMddHH" for hour and
     * "yyyyMMddHHmm" for minute; it stays an empty string for any other cycle.
     */
    private String optime;              //统计时间
    /**
     * Same format as optime but one unit earlier, so the first day of a month maps to the last day
     * of the previous month, and hour 00 maps to hour 23 of the previous day.
     */
    private String preOptime;           //上一统计时间
    /**
     * Raw operatetime of the version row; analysis strips and truncates it, so it must be non-null
     * and long enough for the chosen cycle.
     */
    private String collectTime;         //采集时间
    private String dbName;              //数据库名
    private String level;               //级别
    private String topiccode;           //主题

    //分析统计数据指标
    private Long tableCount;            //表个数
    private Long fieldCount;            //字段个数
    private Long tableSizeCount;        //数据量
    private Long tableRecordCount;      //记录数


    /**
     * Increment counterpart of tableCount; the service works out the matching add_table_num column
     * in SQL as the current value minus the previous period's value.
     */
    private Long tableCount_add;        //表个数增量
    private Long fieldCount_add;        //字段个数增量
    private Long tableSizeCount_add;    //数据量增量
    private Long tableRecordCount_add;  //记录数增量


    /**
     * 上一个统计时间
     */
    public String getPreOptime() {
        // Read only by computeTabKpi, where it selects the previous period's rows that increments
        // are measured against.
        return preOptime;
    }

    /**
     * 上一个统计时间
     */
    public void setPreOptime(String preOptime) {
        this.preOptime = preOptime;
    }

    /**
     * 采集时间
     */
    public String getCollectTime() {
        return collectTime;
    }

    /**
     * 采集时间
     */
    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * 统计时间
     */
    public String getOptime() {
        // Bound as the first parameter of the delete, insert, increment and cleanup statements,
        // which makes it the key that ties one run's rows together.
        return optime;
    }

    /**
     * 数据库名
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * 统计时间
     */
    public void setOptime(String optime) {
        this.optime = optime;
    }

    /**
     * 数据库名
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * 上一个采集号
     */
    public String getPreXmlid() {
        return preXmlid;
    }

    /**
     * 上一个采集号
     */
    public void setPreXmlid(String preXmlid) {
        this.preXmlid = preXmlid;
    }

    /**
     * 分析类别，day天，hour小时等
     */
    public String getAnalysisTime() {
        return analysisTime;
    }

    /**
     * 分析类别，day天，hour小时等
     */
    public void setAnalysisTime(String analysisTime) {
        this.analysisTime = analysisTime;
    }

    /**
     * 采集号
     */
    public String getXmlid() {
        return xmlid;
    }

    /**
     * 采集号
     */
    public void setXmlid(String xmlid) {
        this.xmlid = xmlid;
    }

    /**
     *级别
     */
    public String getLevel() {
        return level;
    }

    /**
     *级别
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     *主题
     */
    public String getTopiccode() {
        return topiccode;
    }

    /**
     *主题
     */
    public void setTopiccode(String topiccode) {
        this.topiccode = topiccode;
    }

    /**
     *表个数
     */
    public Long getTableCount() {
        return tableCount;
    }

    /**
     *表个数
     */
    public void setTableCount(Long tableCount) {
        this.tableCount = tableCount;
    }

    /**
     *字段个数
     */
    public Long getFieldCount() {
        return fieldCount;
    }

    /**
     *字段个数
     */
    public void setFieldCount(Long fieldCount) {
        this.fieldCount = fieldCount;
    }

    /**
     *数据量
     */
    public Long getTableSizeCount() {
        return tableSizeCount;
    }

    /**
     *数据量
     */
    public void setTableSizeCount(Long tableSizeCount) {
        this.tableSizeCount = tableSizeCount;
    }

    /**
     *记录数
     */
    public Long getTableRecordCount() {
        return tableRecordCount;
    }

    /**
     *记录数
     */
    public void setTableRecordCount(Long tableRecordCount) {
        this.tableRecordCount = tableRecordCount;
    }

    /**
     *表个数增量
     */
    public Long getTableCount_add() {
        return tableCount_add;
    }

    /**
     *表个数增量
     */
    public void setTableCount_add(Long tableCount_add) {
        this.tableCount_add = tableCount_add;
    }

    /**
     *字段个数增量
     */
    public Long getFieldCount_add() {
        return fieldCount_add;
    }

    /**
     *字段个数增量
     */
    public void setFieldCount_add(Long fieldCount_add) {
        this.fieldCount_add = fieldCount_add;
    }

    /**
     *数据量增量
     */
    public Long getTableSizeCount_add() {
        return tableSizeCount_add;
    }

    /**
     *数据量增量
     */
    public void setTableSizeCount_add(Long tableSizeCount_add) {
        this.tableSizeCount_add = tableSizeCount_add;
    }

    /**
     *记录数增量
     */
    public Long getTableRecordCount_add() {
        return tableRecordCount_add;
    }

    /**
     *记录数增量
     */
    public void setTableRecordCount_add(Long tableRecordCount_add) {
        this.tableRecordCount_add = tableRecordCount_add;
    }
}
