/*
 * Maps one JDBC result row to a Tablefile for jdbcTemplate.query, reading each column by label and
 * turning nulls into empty strings.
 */
package com.jalnovia.dacp.me.meta.examine.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TablefileWrap implements RowMapper{
    /**
     * Each getString is called twice, once to test for null and once for the value. The query must
     * expose every label read here, because JDBC throws SQLException for an unknown column label.
     */
    public Tablefile mapRow(ResultSet rs, int rowNum) throws SQLException{
        Tablefile c = new Tablefile();
        c.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
        c.setDataname(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
        c.setDatacnname(rs.getString("DATACNNAME")!=null?rs.getString("DATACNNAME"):"");
        c.setDbName(rs.getString("DBNAME")!=null?rs.getString("DBNAME"):"");
        c.setLevelVal(rs.getString("LEVEL_VAL")!=null?rs.getString("LEVEL_VAL"):"");
        c.setSchemaName(rs.getString("SCHEMA_NAME")!=null?rs.getString("SCHEMA_NAME"):"");
        c.setTeamCode(rs.getString("TEAM_CODE")!=null?rs.getString("TEAM_CODE"):"");
        c.setTopicCode(rs.getString("TOPICCODE")!=null?rs.getString("TOPICCODE"):"");
        return c;
    }
}
