/*
 * Turns one row of a MySQL information_schema.columns result into a Column; MysqlCollectionAdapter
 * hands it to the source JdbcTemplate for its column query, so the labels read here must match
 * that query's select list.
 */
package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.me.collection.reldb.model.Column;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class ColumnWrap implements RowMapper {
	
	/**
	 * 1、table_schema
		2、table_name
		数据库表名
		3、column_name
		字段名
		4、ordinal_position
		字段位置
		5、column_default
		字段默认值
		6、is_nullable
		字段是否允许为空
		7、data_type
		字段数据类型
		8、character_maximum_length
		字符类型字段长度,示例：datatype = char(10), 则character_maximum_length = 10
		9、column_comment
		字段描述
	 */
	@Override
	public Column mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Every value is read as text by label, so numeric fields such as ordinal_position arrive
		// as strings and SQL NULL becomes null.
		Column c = new Column();			
		c.setColcnname(rs.getString("column_comment"));
		c.setColname(rs.getString("column_name"));
		c.setDataType(rs.getString("data_type"));
		c.setDefaultValue(rs.getString("column_default"));
		c.setIsNull(rs.getString("is_nullable"));
		c.setLength(rs.getString("character_maximum_length"));
		c.setOrder(rs.getString("ordinal_position"));	
		c.setSchema(rs.getString("table_schema"));
		c.setTablename(rs.getString("table_name"));
		
		return c;
	}
	
}
