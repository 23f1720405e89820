/*
 * Maps one result row to a TableAll, copying eight named columns and turning each SQL NULL into
 * "". A missing column label makes getString throw SQLException.
 */
package com.jalnovia.dacp.me.meta.compare.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TableAllWrap  implements RowMapper{
	public TableAllWrap() {

	}
	@Override
	public TableAll mapRow(ResultSet rs, int rowNum) throws SQLException {
		TableAll t = new TableAll();
		t.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
		t.setDbname(rs.getString("DBNAME")!=null?rs.getString("DBNAME"):"");
		t.setModeltab(rs.getString("MODELTAB")!=null?rs.getString("MODELTAB"):"");
		t.setDataname(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		t.setDatacnname(rs.getString("DATACNNAME")!=null?rs.getString("DATACNNAME"):"");
		t.setSchema_name(rs.getString("SCHEMA_NAME")!=null?rs.getString("SCHEMA_NAME"):"");
		t.setEff_date(rs.getString("EFF_DATE")!=null?rs.getString("EFF_DATE"):"");
		t.setRownum_val(rs.getString("ROWNUM_VAL")!=null?rs.getString("ROWNUM_VAL"):"");
		// The column lists return empty and the counters 0 from TableAll's initializers. compType,
		// fieldNum, collectno, dacpXmlid, topicCode and levelValue stay null.
		return t;
	}

}
