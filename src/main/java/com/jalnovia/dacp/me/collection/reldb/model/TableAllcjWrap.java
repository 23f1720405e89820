/*
 * RowMapper that builds a TableAllcj from each row by copying eight upper-case column labels,
 * XMLID through ROWNUM_VAL; the query must select every one of them or getString throws
 * SQLException.
 */
package com.jalnovia.dacp.me.collection.reldb.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TableAllcjWrap implements RowMapper{

	@Override
	public TableAllcj mapRow(ResultSet rs, int rowNum) throws SQLException {
		TableAllcj t=new TableAllcj();
		t.setXmlid(rs.getString("XMLID"));
		t.setDbname(rs.getString("DBNAME"));
		t.setModeltab(rs.getString("MODELTAB"));
		t.setDataname(rs.getString("DATANAME"));
		t.setDatacnname(rs.getString("DATACNNAME"));
		t.setSchema_name(rs.getString("SCHEMA_NAME"));
		t.setEff_date(rs.getString("EFF_DATE"));
		t.setRownum_val(rs.getString("ROWNUM_VAL"));
		return t;
	}

}
