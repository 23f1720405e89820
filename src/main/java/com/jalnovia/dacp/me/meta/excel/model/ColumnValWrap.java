/*
 * Maps one result row to a ColumnVal by reading six columns by name, turning each SQL null into an
 * empty string so that these fields never hold null.
 */
package com.jalnovia.dacp.me.meta.excel.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ColumnValWrap implements RowMapper {
	@Override
	public ColumnVal mapRow(ResultSet rs, int rowNum) throws SQLException {
		ColumnVal c = new ColumnVal();
		c.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
		c.setDataName(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		c.setColName(rs.getString("COLNAME")!=null?rs.getString("COLNAME"):"");
		c.setColCnName(rs.getString("COLCNNAME")!=null?rs.getString("COLCNNAME"):"");
		c.setDataType(rs.getString("DATATYPE")!=null?rs.getString("DATATYPE"):"");
		c.setColSeq(rs.getString("COL_SEQ")!=null?rs.getString("COL_SEQ"):"");
		return c;
	}

}
