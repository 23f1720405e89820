package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.me.collection.reldb.model.View;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps one information_schema.VIEWS row to a View. All ten labels must be selected by the view
 * query, or getString throws SQLException.
 */
class ViewWrap implements RowMapper {
	
	/**
	 * 1、table_catalog VARCHAR(512)
		2、table_schema VARCHAR(64)
		数据库名称
		3、table_name VARCHAR(64)
		视图名称
		4、view_definition LONGTEXT
		视图查询语句
		5、check_option VARCHAR(30)
		指出视图检查选项
		6、is_updatable ENUM('YES','NO')
		视图是否可更新
		7、definer VARCHAR(77)
		'user'@'hostname'格式账号信息,示例：'root'@'%'
		8、security_type VARCHAR(7)
		视图安全配置,默认值为:DEFINER,具体参考：
		http://dev.mysql.com/doc/refman/5.5/en/stored-programs-security.html
		9、character_set_client VARCHAR(30)
		保存CREATE VIEW执行时的会话character_set_client 系统的值
		10、collation_connection VARCHAR(30)
		保存CREATE VIEW执行时的会话collation_connection系统的值
	 */
	@Override
	public View mapRow(ResultSet rs, int rowNum) throws SQLException {
		View v = new View();
		// Every column, including the LONGTEXT view_definition, is read as a String. The character
		// set and collation are those saved when the view was created.
		v.setCharacterSetClient(rs.getString("character_set_client"));
		v.setCheckOption(rs.getString("check_option"));
		v.setCollationConnection(rs.getString("collation_connection"));
		v.setDefiner(rs.getString("definer"));
		v.setIsUpdatable(rs.getString("is_updatable"));
		v.setSecurityType(rs.getString("security_type"));
		v.setTableCatalog(rs.getString("table_catalog"));
		v.setTableName(rs.getString("table_name"));
		v.setViewDefinition(rs.getString("view_definition"));
		v.setTableSchema(rs.getString("table_schema"));
		
		return v;
	}
	
}
