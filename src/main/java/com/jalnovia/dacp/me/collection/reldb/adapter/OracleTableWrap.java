/*
 * Maps one row of the all_tables query into a Table, taking the display name from the comments
 * label and the size from data_size, which that query computes as num_rows times avg_row_len;
 * every value is read as text.
 */
package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.me.collection.reldb.model.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class OracleTableWrap implements RowMapper {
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
		t.setCnname(rs.getString("comments"));
		t.setSchema(rs.getString("table_schema"));
		t.setCreateTime(rs.getString("create_time"));
		t.setUpdateTime(rs.getString("update_time"));
		t.setRows(rs.getString("table_rows"));
		t.setTabletype(rs.getString("table_type"));
		t.setDataSize(rs.getString("data_size"));
        return t;
	}
}
