package com.jalnovia.dacp.dps.util;

import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.dps.controller.SqlEditorService;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

/**
 * Database helpers of the dps tools. The connection maps carry the keys DRIVERCLASSNAME, url,
 * USERNAME and PASSWORD (plain text).
 */
public class DBUtil {

	/**
	 * @return the kind of the program's own database: mysql (also for MariaDB), oracle, db2 ...
	 */
	public static String getMetaDbType() {
		return new JdbcTemplate().getDatabaseType();
	}

	/**
	 * @return the kind named in a JDBC driver class, e.g. "hive" for org.apache.hive.jdbc.HiveDriver;
	 *         the class name itself when it names none, "" for null
	 */
	public static String getDatasourceType(String driverClassName) {
		return DataSourceHolder.getDatasourceType(driverClassName);
	}

	public static Connection getConnection(String dbtype, Map conn) throws Exception {
		// The driver class is loaded before DriverManager is asked for the connection. dbtype
		// plays no part in choosing it.
		Class.forName((String) conn.get("DRIVERCLASSNAME"));
		return DriverManager.getConnection((String) conn.get("url"), (String) conn.get("USERNAME"), (String) conn.get("PASSWORD"));
	}

	/**
	 * Runs one statement on its own connection.
	 */
	public static void execute(String sql, String dbtype, Map conn) throws Exception {
		// The statement and its connection both close when execute returns or throws, so no
		// connection is kept between calls.
		try (Connection connection = getConnection(dbtype, conn); Statement st = connection.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * @return a JdbcTemplate on a team's data source (a row of data_trans_database) as the given user
	 */
	public static JdbcTemplate getTeamJdbcTemplate(String runEnv, String teamCode, String dbname, String username, String password) {
		return SqlEditorService.getInstense().getTeamJdbcTemplate(runEnv, teamCode, dbname, username, password);
	}

	/**
	 * @return the text fit to stand between single quotes in SQL of the program's database
	 */
	public static String transMetaDbQuota(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled only for a MySQL-type meta database, where a backslash escapes
		// inside quoted strings. For example, a\'b becomes a\\''b. The quote doubling below
		// applies to every database type.
		if ("mysql".equalsIgnoreCase(getMetaDbType())) {
			text = text.replace("\\", "\\\\");
		}
		return text.replace("'", "''");
	}

	/**
	 * @return the text with all but letters, digits, "_" and "." removed, fit for an ORDER BY clause
	 */
	public static String clearIllegalChars(String text) {
		// Blanks are removed too, so "name desc" becomes "namedesc". A sort direction has to be
		// added after this call, not passed through it.
		return text == null ? "" : text.replaceAll("[^A-Za-z0-9_.]", "");
	}
}
