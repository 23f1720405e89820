/*
 * RowMapper that builds one DagCltViews per row from the XMLID, DBNAME, TABLE_NAME, TABLE_SCHEMA
 * and VIEW_DEFINITION columns as strings; if any of these labels is absent, getString throws
 * SQLException.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DagCltViewsWrap implements RowMapper {

	@Override
	public DagCltViews mapRow(ResultSet rs, int rowNum) throws SQLException {
		DagCltViews d=new DagCltViews();
		d.setXmlid(rs.getString("XMLID"));
		d.setDbname(rs.getString("DBNAME"));
		d.setTableName(rs.getString("TABLE_NAME"));
		d.setTableSchema(rs.getString("TABLE_SCHEMA"));
		d.setViewDefinition(rs.getString("VIEW_DEFINITION"));
		return d;
	}
	
}
