/*
 * Spring RowMapper that builds one new ColumnValcj per result-set row by reading twelve columns by
 * their upper-case labels, from XMLID to DEFAULT_VALUE. The object is stateless, so one mapper can
 * serve many queries.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ColumnValcjWrap implements RowMapper{

	@Override
	public ColumnValcj mapRow(ResultSet rs, int rowNum)
			throws SQLException {
		ColumnValcj c = new ColumnValcj();
		// The query must select every label read below; a missing one makes getString throw
		// SQLException and the row fails to map.
		c.setXmlid(rs.getString("XMLID"));
		c.setDataname(rs.getString("DATANAME"));
		c.setModeltab(rs.getString("MODELTAB"));
		c.setDbname(rs.getString("DBNAME"));
		c.setSchema_name(rs.getString("SCHEMA_NAME"));
		c.setColname(rs.getString("COLNAME"));
		c.setColcnname(rs.getString("COLCNNAME"));
		c.setDatatype(rs.getString("DATATYPE"));
		c.setCol_length(rs.getString("COL_LENGTH"));
		c.setIsnullable(rs.getString("ISNULLABLE"));
		c.setCol_seq(rs.getString("COL_SEQ"));
		c.setDefault_value(rs.getString("DEFAULT_VALUE"));
		
		return c;
	}
}
