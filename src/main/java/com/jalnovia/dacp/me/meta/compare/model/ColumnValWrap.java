/*
 * Maps one JDBC result row to a ColumnVal, for Spring's RowMapper callback. It copies twelve named
 * columns and replaces each SQL NULL with "", so code reading those twelve getters never receives
 * null from a mapped row. The result set must expose all twelve labels, because getString on a
 * missing label throws SQLException.
 */
package com.jalnovia.dacp.me.meta.compare.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ColumnValWrap implements RowMapper {

	@Override
	public ColumnVal mapRow(ResultSet rs, int rowNum) throws SQLException {
		ColumnVal c = new ColumnVal();
		c.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
		c.setDataname(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		c.setModeltab(rs.getString("MODELTAB")!=null?rs.getString("MODELTAB"):"");
		c.setDbname(rs.getString("DBNAME")!=null?rs.getString("DBNAME"):"");
		c.setSchema_name(rs.getString("SCHEMA_NAME")!=null?rs.getString("SCHEMA_NAME"):"");
		c.setColname(rs.getString("COLNAME")!=null?rs.getString("COLNAME"):"");
		c.setColcnname(rs.getString("COLCNNAME")!=null?rs.getString("COLCNNAME"):"");
		c.setDatatype(rs.getString("DATATYPE")!=null?rs.getString("DATATYPE"):"");
		c.setCol_length(rs.getString("COL_LENGTH")!=null?rs.getString("COL_LENGTH"):"");
		c.setIsnullable(rs.getString("ISNULLABLE")!=null?rs.getString("ISNULLABLE"):"");
		c.setCol_seq(rs.getString("COL_SEQ")!=null?rs.getString("COL_SEQ"):"");
		// Fields not copied here (colXmlid, dacpXmlid, cmpType and the cmp values) remain null on
		// the returned object.
		c.setDefault_value(rs.getString("DEFAULT_VALUE")!=null?rs.getString("DEFAULT_VALUE"):"");

		return c;
	}

	}
