/*
 * Maps one row of a table-metadata query into a Table; the display name comes from the comments
 * label and the size from data_size, labels that the all_tables query in the adapters provides.
 */
package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.me.collection.reldb.model.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class Db2TableWrap implements RowMapper {
    /**
     * 将表查询结果的一行映射为Table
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
