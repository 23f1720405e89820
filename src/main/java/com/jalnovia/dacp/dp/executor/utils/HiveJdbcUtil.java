/*
 * Opens JDBC connections for hive sources and runs statements on them. query and execSql both
 * resolve the source definition from DataSourceHolder. They connect directly with a Kerberos
 * config when one is set and otherwise take a connection from a JdbcTemplate data source. Both
 * close the statement and connection in finally. query returns a boolean for one statement, and
 * execSql returns "success" or the first error message for a batch.
 */
package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.core.DataSourceDefine;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class HiveJdbcUtil {

	/**
	 * 普通验证方式连接hive数据库
	 * @param driverName 驱动名称
	 * @param connectUrl 连接地址 如：jdbc:hive2://localhost:10000/default
	 * @param userName 用户名
	 * @param password 用户密码
	 * @throws Exception
	 */
	public static Connection getConnection(String driverName,String connectUrl,String userName,String password) throws Exception{
		Connection conn = null;
		// Class.forName loads the driver class so that DriverManager can find it.
		Class.forName(driverName);
		conn = DriverManager.getConnection(connectUrl,userName,password);
		return conn;
	}

	/**
	 * 使用kerberos配置文件连接hive数据库
	 * @return 数据库连接
	 */
	public static Connection getConn(String driverClassName,String url,String krbconf,String userName,String passWord) throws ClassNotFoundException, SQLException{
		// 设置krb5配置文件路径
		System.setProperty("java.security.krb5.conf", krbconf);

		// The krb5 path is set as a JVM-wide system property, so it applies to every later
		// Kerberos login in the process.
		Class.forName(driverClassName);
		Connection connection = null;

		connection = DriverManager.getConnection(url, userName, passWord);

		return connection;
	}

	public static boolean query(String sql,String dsName){
		boolean flag = true;
		Connection conn = null;
		Statement stmt = null;
		try{
		
			DataSourceDefine dfs = DataSourceHolder.getInstance().getDataSourceDefine(dsName);
			if(dfs==null){
				LogWriter.addLog("ERROR","执行hiveSql取团队数据源为空，请检查程序归属与数据库资源是否配置一致");
				return false;
			}
		
			// The Kerberos path is used only when the trimmed krbconf is longer than two
			// characters; null or shorter values use the JdbcTemplate data source.
			if(null!=dfs.getKrbconf() && dfs.getKrbconf().trim().length()>2){
				conn = getConn(dfs.getDriverClassName(),
						dfs.getUrl(),
						dfs.getKrbconf().trim(),
						dfs.getUsername(),
						dfs.getPassword());
			}else{
				JdbcTemplate jdbcTemplate = new JdbcTemplate(dsName);
				conn = jdbcTemplate.getDataSource().getConnection();
			}
			
			
			stmt = conn.createStatement();
			stmt.execute(sql);
		}catch(Exception e){
			// Any failure, including a failure to connect, is logged and reported as false; no
			// exception reaches the caller.
			LogWriter.addLog("ERROR", e.getMessage());
			flag = false;
		}finally{
			// The statement is closed before its connection, and any errors from closing are
			// ignored.
			try{
			if(null != stmt){
				stmt.close();
			}
			if (null != conn){
				conn.close();
			}
			}catch(Exception e){}
		}
		return flag;
	}
	public static String execSql(String[] sqls,String dsName){
		String flag = "success";
		Connection conn = null;
		Statement stmt = null;
		try{
		
			DataSourceDefine dfs = DataSourceHolder.getInstance().getDataSourceDefine(dsName);
			if(dfs==null){
				LogWriter.addLog("ERROR","执行hiveSql取团队数据源为空，请检查程序归属与数据库资源是否配置一致");
				// The message itself is returned, so callers tell success from failure by
				// comparing with "success".
				return "执行hiveSql取团队数据源为空，请检查程序归属与数据库资源是否配置一致";
			}
		
			if(null!=dfs.getKrbconf() && dfs.getKrbconf().trim().length()>2){
				conn = getConn(dfs.getDriverClassName(),
						dfs.getUrl(),
						dfs.getKrbconf().trim(),
						dfs.getUsername(),
						dfs.getPassword());
			}else{
				JdbcTemplate jdbcTemplate = new JdbcTemplate(dsName);
				conn = jdbcTemplate.getDataSource().getConnection();
			}
			
			
			stmt = conn.createStatement();
			// Statements run in array order on one Statement, and empty strings are skipped; the
			// first failure stops the rest and its message becomes the result.
			for(String sSql:sqls){
				if(sSql.length()>0){
					LogWriter.addLog("INFO", "在 数据库:{}执行sql:\n               {}",dsName,sSql);
					stmt.execute(sSql);
				}
			}
			
		}catch(Exception e){
			LogWriter.addLog("ERROR", e.getMessage());
			flag = e.getMessage();
		}finally{
			try{
			if(null != stmt){
				stmt.close();
			}
			if (null != conn){
				conn.close();
			}
			}catch(Exception e){}
		}
		return flag;
	}
	
}
