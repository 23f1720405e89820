/*
 * Describes one field to request a key for: data source, data definition, encryption function,
 * schema, table and field name, all set at construction.
 */
package com.jalnovia.dacp.sdk.vo;

/**
 * 密钥申请
 */
public class KeyApply {

    /**
     * 数据源ID
     */
    private String dsId;

    /**
     * 数据定义ID
     */
    private String dataDefinedId;

    /**
     * 加解密函数
     */
    private String cryptFunc;

    /**
     * 数据库名
     */
    private String schemaName;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 字段名
     */
    private String fieldName;

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    /**
     * Named with a trailing d, while Crypt writes this value under the map key dataDefineId.
     */
    public String getDataDefinedId() {
        return dataDefinedId;
    }

    public void setDataDefinedId(String dataDefinedId) {
        this.dataDefinedId = dataDefinedId;
    }

    public String getCryptFunc() {
        return cryptFunc;
    }

    public void setCryptFunc(String cryptFunc) {
        this.cryptFunc = cryptFunc;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * All six parameters are Strings, so a swapped argument compiles unnoticed. In Apply.main,
     * KeyApply("mysql", "phoneNo", "aesencrypt", "dataex", "dataex_user", "phone_number") sets
     * dsId mysql, dataDefinedId phoneNo, cryptFunc aesencrypt, schemaName dataex, tableName
     * dataex_user and fieldName phone_number.
     */
    public KeyApply(String dsId, String dataDefinedId, String cryptFunc, String schemaName, String tableName, String fieldName) {
        this.dsId = dsId;
        this.dataDefinedId = dataDefinedId;
        this.cryptFunc = cryptFunc;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.fieldName = fieldName;
    }
}
