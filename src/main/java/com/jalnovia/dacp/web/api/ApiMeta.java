/*
 * Loads one service definition row by id from meta_service_list at construction and exposes its
 * columns through read-only getters. Callers should check getApiExists before trusting the other
 * values.
 */
package com.jalnovia.dacp.web.api;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.Map;

import org.springframework.dao.DataAccessException;

public class ApiMeta {
    private String apiId;
    private String apiName;
    private String apiCnName;
    private String apiType;
    private String database;
    private String tableName;
    private String tableKeys;
    private String sqlText;
    private Boolean apiExists;

    public ApiMeta(String apiId){
        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            // The id is bound as a query parameter, and the map keys read below must match the
            // column names the query returns.
            Map<String, Object> doApiMap = jdbcTemplate.queryForMap("select * from meta_service_list where api_id=?", apiId);
            this.apiId = (String) doApiMap.get("api_id");
            this.apiName = (String) doApiMap.get("api_name");
            this.apiCnName = (String) doApiMap.get("api_cnname");
            this.apiType = (String) doApiMap.get("api_type");
            this.database = (String) doApiMap.get("api_database");
            this.tableName = (String) doApiMap.get("table_name");
            this.tableKeys = (String) doApiMap.get("table_keys");
            this.sqlText = (String) doApiMap.get("sql_text");
            // Reached only after every cast succeeds; a column value that isn't a String throws
            // ClassCastException out of the constructor uncaught.
            this.apiExists = true;
        }catch (DataAccessException e){
            // After a DataAccessException every column field stays null, and only this flag
            // records the failure.
            this.apiExists = false;
        }
    }

    public String getApiId(){
        return this.apiId;
    }

    public String getApiName(){
        return this.apiName;
    }

    public String getApiCnName(){
        return this.apiCnName;
    }

    public String getApiType(){
        return this.apiType;
    }

    public String getDataBase(){
        return this.database;
    }

    public String getTableName(){
        return this.tableName;
    }

    public String getTableKeys(){
        return this.tableKeys;
    }

    public String getSqlText(){
        return this.sqlText;
    }

    /**
     * The constructor sets this flag on both paths, so it is never null once construction returns.
     */
    public Boolean getApiExists(){
        return this.apiExists;
    }
}
