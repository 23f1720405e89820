package com.jalnovia.dacp.dps.hive;

import com.jalnovia.dacp.core.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for HiveServer2 as the team data sources reach it (driver class of this name in
 * data_trans_database, URL jdbc:hive2://host:port/database), which does not run here. Each Hive
 * database is the MariaDB database of the same name under the URL of the setting
 * com.jalnovia.dacp.dps.hive.HiveServer2Driver.mariadbUrl; statements run there as given, except
 * Hive's "load data local inpath 'file' [overwrite] into table t", which becomes MariaDB's LOAD DATA
 * LOCAL INFILE of a comma-separated file (overwrite empties the table first).
 */
public class HiveServer2Driver implements Driver {

	private static final Pattern LOAD = Pattern.compile(
			"\\s*load\\s+data\\s+local\\s+inpath\\s+('(?:[^'\\\\]|\\\\.)*')\\s+(overwrite\\s+)?into\\s+table\\s+([\\w.]+)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE);

	static {
		try {
			DriverManager.registerDriver(new HiveServer2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = url.replaceFirst("^jdbc:hive2://[^/]*/?", "").split("[;?]")[0];
		String mariadbUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.dps.hive.HiveServer2Driver.mariadbUrl");
		return (Connection) wrap(DriverManager.getConnection(mariadbUrl + database + "?allowLocalInfile=true", info), Connection.class);
	}

	/**
	 * @return the object behind its interface, Hive statements given to it translated
	 */
	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(HiveServer2Driver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch"))) {
				args[0] = translate(target, (String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				return name.equals("createStatement") ? wrap(result, Statement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static String translate(Object target, String sql) throws SQLException {
		Matcher m = LOAD.matcher(sql);
		if (!m.matches()) {
			return sql;
		}
		if (m.group(2) != null) {
			Connection conn = target instanceof Statement ? ((Statement) target).getConnection() : (Connection) target;
			try (Statement st = conn.createStatement()) {
				st.executeUpdate("delete from " + m.group(3));
			}
		}
		// Hive loads a file in the table's own format. Here every file is read as comma-separated,
		// whatever field delimiter the table was made with.
		return "load data local infile " + m.group(1) + " into table " + m.group(3) + " fields terminated by ','";
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:hive2://");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
