/*
 * Maps one row of the MySQL information_schema.tables query into a Table; that query selects no
 * comment or size, so those Table fields are not set here.
 */
package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.me.collection.reldb.model.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class TableWrap implements RowMapper {
	/**
	 * 1、table_schema
	 	2、table_name
		3、create_time
		表格创建时间
		4、update_time
		表格最后更新时间
		5、table_type
		此表的类型
		6、table_rows
		表格记录行数
	 */
	@Override
	public Table mapRow(ResultSet rs, int rowNum) throws SQLException {
		Table t = new Table();
		t.setName(rs.getString("table_name"));
		t.setSchema(rs.getString("table_schema"));
		t.setCreateTime(rs.getString("create_time"));
		t.setUpdateTime(rs.getString("update_time"));
		t.setRows(rs.getString("table_rows"));
		t.setTabletype(rs.getString("table_type"));
        return t;
	}
}
