/*
 * Drops one table on a named data source and removes its row from the tableall registry. process
 * stores its arguments in fields through init. execDrop then fills variables into the table name
 * and sends DROP TABLE through HiveJdbcUtil for hive sources or through a JdbcTemplate for others,
 * then deletes the registry row. On success process deletes the row again under the raw name. The
 * result is 0 on success and 1 when execDrop catches an exception.
 */
package com.jalnovia.dacp.dp.executor.processors.Table;

import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;
import com.jalnovia.dacp.dp.executor.utils.HiveJdbcUtil;
import com.jalnovia.dacp.dp.executor.utils.LogWriter;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.Map;

/**
 * 删除指定表
 *
 *
 */
public class DropTableProcessor {
	
	private String dsName;
	
	private String tableName;
	
	private String teamCode;
	
	/**
	 * execDrop and writeDropTableLog read these fields, so init must run before either of them.
	 */
	private void init(String dsName, String tableName,String teamCode){
		this.dsName = dsName;
		this.tableName = tableName;
		this.teamCode = teamCode;
	}
	
	
	public int process(String dsName, String tableName,String teamCode, Map<String,Object> variables){
		init(dsName, tableName,teamCode);
		int result = execDrop(variables);
		if(result==0){
			writeDropTableLog(tableName);
			return 0;
		}
		return 1;
	}
	
	
	/**
	 * A failed delete is only logged as a warning, so it never changes the drop result.
	 */
	private void writeDropTableLog(String realTableName) {
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			String sql = "delete from tableall where DBNAME=? and dataname=?";
			jdbcTemplate.update(sql, new Object[] { dsName, realTableName });
		} catch (Exception e) {
			LogWriter.addLog("WARN","记录建表日志失败{}", dsName, realTableName, tableName);
			LogWriter.addLog("WARN","异常信息为：{}", e.getMessage());
		}
	}
	
	
	private int execDrop(Map<String,Object> variables){
		try{
			String dsType = DataSourceHolder.getInstance().getDataSourceType(dsName);
			StringBuilder sql  = new StringBuilder();
			// The configured name may hold variables, which are resolved from the variables map
			// before the name goes into the SQL.
			String realTableName = DpExecutorUtils.variableSubstitution(tableName,variables);
			int row = 0;
			if (dsType.equals("hive")) {
				sql.append("drop table ")
	            .append(realTableName);
				
				LogWriter.addLog("INFO","删除表{}", sql.toString());
				HiveJdbcUtil.query(sql.toString(),dsName);
				
			} else {
				JdbcTemplate jdbcTemplate = new JdbcTemplate(dsName);
				sql.append("DROP TABLE ")
	            .append(realTableName);
				LogWriter.addLog("INFO","删除表{}", sql.toString());
				
				jdbcTemplate.update(sql.toString());
			}
			// This removes the registry row under the substituted name; process removes it again
			// under the unsubstituted name.
			writeDropTableLog(realTableName);
			return 0;
		}catch (Exception e){
			LogWriter.addLog("ERROR","删除表失败");
			LogWriter.addLog("ERROR","异常信息为：{}", e.getMessage());
			return 1;
		}
	}

}
