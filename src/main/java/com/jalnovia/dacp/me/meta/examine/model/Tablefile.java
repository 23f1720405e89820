/*
 * Plain bean for one row of the tablefile data dictionary table: key, table name, Chinese name,
 * schema, database, table category, topic code and team code. TablefileWrap builds it from a query
 * row and puts an empty string in place of each null column, so instances from that mapper return
 * non-null values. Instances built directly start with every field null.
 */
package com.jalnovia.dacp.me.meta.examine.model;

/**
 *
 * @Description: 表文件Model
 *
 */
public class Tablefile{
    private String xmlid;//xmlid
    private String dataname;//表名
    private String datacnname;//表中文名称
    private String schemaName;//所属模式
    private String dbName;//所属数据库
    private String levelVal;//表类别
    private String topicCode;//所属主题
    private String teamCode;//所属组织

    public String getXmlid(){
        return xmlid;
    }

    public void setXmlid(String xmlid){
        this.xmlid = xmlid;
    }

    public String getDataname(){
        return dataname;
    }

    public void setDataname(String dataname){
        this.dataname = dataname;
    }

    public String getDatacnname(){
        return datacnname;
    }

    public void setDatacnname(String datacnname){
        this.datacnname = datacnname;
    }

    public String getSchemaName(){
        return schemaName;
    }

    public void setSchemaName(String schemaName){
        this.schemaName = schemaName;
    }

    public String getDbName(){
        return dbName;
    }

    public void setDbName(String dbName){
        this.dbName = dbName;
    }

    public String getLevelVal(){
        return levelVal;
    }

    public void setLevelVal(String levelVal){
        this.levelVal = levelVal;
    }

    public String getTopicCode(){
        return topicCode;
    }

    public void setTopicCode(String topicCode){
        this.topicCode = topicCode;
    }

    public String getTeamCode(){
        return teamCode;
    }

    public void setTeamCode(String teamCode){
        this.teamCode = teamCode;
    }
}
