/*
 * Maps one result row to a Tablefile, reading nine columns by name and using an empty string for
 * each SQL null. Creater is not read, and columns keeps its empty list.
 */
package com.jalnovia.dacp.me.meta.excel.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TablefileWrap implements RowMapper {

	@Override
	public Tablefile mapRow(ResultSet rs, int rowNum) throws SQLException {
		Tablefile t = new Tablefile();
		t.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
		t.setDbName(rs.getString("DBNAME")!=null?rs.getString("DBNAME"):"");
		t.setDataName(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		t.setDataCnName(rs.getString("DATACNNAME")!=null?rs.getString("DATACNNAME"):"");
		t.setSchemaName(rs.getString("SCHEMA_NAME")!=null?rs.getString("SCHEMA_NAME"):"");
		t.setTeamCode(rs.getString("TEAM_CODE")!=null?rs.getString("TEAM_CODE"):"");
		// The level is read from LEVEL_VAL, not from a column named LEVEL.
		t.setLevel(rs.getString("LEVEL_VAL")!=null?rs.getString("LEVEL_VAL"):"");
		t.setTopicCode(rs.getString("TOPICCODE")!=null?rs.getString("TOPICCODE"):"");
		t.setCycleType(rs.getString("CYCLETYPE")!=null?rs.getString("CYCLETYPE"):"");
		return t;
	}

}
