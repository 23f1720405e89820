/*
 * Static helpers that CheckFunAbstract registers in its JavaScript engine under "engine", so check
 * scripts can run update statements, fetch query rows as a list or as JSON, and print messages.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.List;

//提供数据检测中JScript环境调用服务
public class CheckFunForJScript {

	/**
	 * Runs the statements in order through one JdbcTemplate and always returns 0.
	 */
	public static Integer execSqls(String dbname, String[] sqls) {
		JdbcTemplate  jdbcTemplate = new JdbcTemplate(dbname);
		for(Integer i = 0; i < sqls.length; i++)
		{
			jdbcTemplate.update(sqls[i]);
		}
		return 0;
	}
	
	public static Integer execSql(String dbname, String sql) {
		JdbcTemplate  jdbcTemplate = new JdbcTemplate(dbname);
		jdbcTemplate.update(sql);
		return 0;
	}
	/**
	 * 执行查询并以json字符串返回结果
	 * 
	 * @param datasource 数据源
	 * @param sql 查询语句
	 * @return 查询结果的json
	 */
	public static String getJsonObj(String datasource, String sql) {
		// Serializes the row list from getJsonArray with JsonHelper.
		return JsonHelper.getInstance().write(getJsonArray(datasource, sql));
	}

	@SuppressWarnings("rawtypes")
	public static List getJsonArray(String dataSource, String sql) {
		SqlQuery sqlQuery = BeanFactory.getBean(SqlQuery.class);
		// The rows come from SqlQuery.queryLimit on the given data source, and getRoot's list is
		// returned as is.
		SqlQueryResultVo resultVo = sqlQuery.queryLimit(sql, dataSource, "-1", "0");
		return resultVo.getRoot();
	}
	
	/**
	 * Writes the message to standard output.
	 */
	public static void alert(String msg) {
		System.out.println(msg);
	}
}
