/*
 * Maps one comparison table row to TableAll for syncTable. Every string column that is null
 * becomes "", and DATANAME fills both modeltab and dataname.
 */
package com.jalnovia.dacp.me.meta.compare;

import com.jalnovia.dacp.me.meta.compare.model.TableAll;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class TableWrap implements RowMapper {

	@Override
	public TableAll mapRow(ResultSet rs, int rowNum) throws SQLException {
		TableAll t = new TableAll();
		t.setXmlid(rs.getString("XMLID")!=null?rs.getString("XMLID"):"");
		t.setDbname(rs.getString("DBNAME")!=null?rs.getString("DBNAME"):"");
		t.setModeltab(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		t.setDataname(rs.getString("DATANAME")!=null?rs.getString("DATANAME"):"");
		t.setDatacnname(rs.getString("DATACNNAME")!=null?rs.getString("DATACNNAME"):"");
		t.setSchema_name(rs.getString("SCHEMA_NAME")!=null?rs.getString("SCHEMA_NAME"):"");
		t.setFieldNum(rs.getString("FIELDNUM")!=null?rs.getString("FIELDNUM"):"");
		t.setRownum_val(rs.getString("ROWNUM_VAL")!=null?rs.getString("ROWNUM_VAL"):"");
		t.setTopicCode(rs.getString("topiccode")!=null?rs.getString("topiccode"):"");
		t.setLevelValue(rs.getString("level_val")!=null?rs.getString("level_val"):"");
		t.setDacpXmlid( rs.getString("DACPXMLID")!=null? rs.getString("DACPXMLID") :"");
		return t;
	}

}
