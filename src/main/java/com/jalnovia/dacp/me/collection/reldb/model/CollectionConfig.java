/*
 * Holds the settings for one collection run: connection details for a target database (the tar*
 * fields) and a source database (the sour* fields), plus run descriptors such as owner, collect
 * number, status, time and an optional SQL text. It is a plain mutable bean: every field is
 * private and is read and written through its own getter and setter, with no validation or
 * cross-field checks. Two fields start with defaults, useMetaDataBase as true and operator as
 * "sys", so callers that never set them still see those values.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

/**
 * 源信息采集配置对象
 * 
 * 
 */
public class CollectionConfig
{

    /**
     * The four tar* fields together describe the target connection as a driver class name, URL,
     * user and password; nothing here checks that they are set or consistent.
     */
    private String tarDriverClass;
    private String tarUrl;
    private String tarUsername;
    private String tarPassword;
    /**
     * Starts as true, so a config built without calling setUseMetaDataBase reports true.
     */
    private boolean useMetaDataBase = true;
    
    /**
     * The four sour* fields mirror the tar* group for the source side and are equally unchecked.
     */
    private String sourDriverClass;
    private String sourUrl;
    private String sourUsername;
    private String sourPassword;
    /**
     * Stored apart from sourUrl and never derived from it, so the two can disagree if set
     * independently.
     */
    private String sourceDatabaseName;
    
    /**
     * These flags are Strings, not booleans, so whatever text a caller sets is passed through
     * unchanged and no parsing happens here.
     */
    private String isFirstCollect;
    private String isMergeCollect;
    private String owner;
    private String collectNo;
    private String collectStatus;

    /**
     * Kept as text, so its format is whatever the caller supplies.
     */
    private String collectTime;
    private String collectSql;

    public String getCollectTime()
    {
        return collectTime;
    }

    public void setCollectTime(String collectTime)
    {
        this.collectTime = collectTime;
    }

    /**
     * Keeps "sys" until setOperator replaces it; passing null clears the default.
     */
    private String operator = "sys";

    public String getCollectStatus()
    {
        return collectStatus;
    }

    public void setCollectStatus(String collectStatus)
    {
        this.collectStatus = collectStatus;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getIsMergeCollect()
    {
        return isMergeCollect;
    }

    public void setIsMergeCollect(String isMergeCollect)
    {
        this.isMergeCollect = isMergeCollect;
    }

    public String getIsFirstCollect()
    {
        return isFirstCollect;
    }

    public void setIsFirstCollect(String isFirstCollect)
    {
        this.isFirstCollect = isFirstCollect;
    }

    public String getTarDriverClass()
    {
        return tarDriverClass;
    }

    public void setTarDriverClass(String tarDriverClass)
    {
        this.tarDriverClass = tarDriverClass;
    }

    public String getTarUrl()
    {
        return tarUrl;
    }

    public void setTarUrl(String tarUrl)
    {
        this.tarUrl = tarUrl;
    }

    public String getTarUsername()
    {
        return tarUsername;
    }

    public void setTarUsername(String tarUsername)
    {
        this.tarUsername = tarUsername;
    }

    public String getTarPassword()
    {
        return tarPassword;
    }

    public void setTarPassword(String tarPassword)
    {
        this.tarPassword = tarPassword;
    }

    public String getSourDriverClass()
    {
        return sourDriverClass;
    }

    public void setSourDriverClass(String sourDriverClass)
    {
        this.sourDriverClass = sourDriverClass;
    }

    public String getSourUrl()
    {
        return sourUrl;
    }

    public void setSourUrl(String sourUrl)
    {
        this.sourUrl = sourUrl;
    }

    public String getSourUsername()
    {
        return sourUsername;
    }

    public void setSourUsername(String sourUsername)
    {
        this.sourUsername = sourUsername;
    }

    public String getSourPassword()
    {
        return sourPassword;
    }

    public void setSourPassword(String sourPassword)
    {
        this.sourPassword = sourPassword;
    }

    public String getCollectSql() {
        return collectSql;
    }

    public void setCollectSql(String collectSql) {
        this.collectSql = collectSql;
    }

    /**
     * The "is" prefix makes bean tools treat this as the boolean property useMetaDataBase.
     */
    public boolean isUseMetaDataBase() {
        return useMetaDataBase;
    }

    public void setUseMetaDataBase(boolean useMetaDataBase) {
        this.useMetaDataBase = useMetaDataBase;
    }

    public String getSourceDatabaseName() {
        return sourceDatabaseName;
    }

    public void setSourceDatabaseName(String sourceDatabaseName) {
        this.sourceDatabaseName = sourceDatabaseName;
    }

    public String getCollectNo() {
        return collectNo;
    }

    public void setCollectNo(String collectNo) {
        this.collectNo = collectNo;
    }
}
