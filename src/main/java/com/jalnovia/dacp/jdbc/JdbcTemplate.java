package com.jalnovia.dacp.jdbc;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.DataSourceDefine;
import com.jalnovia.dacp.core.DataSourceHolder;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Spring's JdbcTemplate over a data source found by name: no name means the program's own
 * database, a name the Spring bean of that name, else the definition DataSourceHolder loaded from
 * its table. Rows come back as case-insensitive maps.
 */
public class JdbcTemplate extends org.springframework.jdbc.core.JdbcTemplate {

	private static Logger LOG = LoggerFactory.getLogger(JdbcTemplate.class);

	public static String defaultDatasourceName = "dataSource";

	/**
	 * The product name must contain one of these words; mariadb is reported as mysql below.
	 */
	private static final Pattern DB_TYPE = Pattern.compile(".*(db2|oracle|mysql|mariadb|teradata|sqlserver|hive|transwarp|spark|gbase).*");

	private String databaseType;

	public JdbcTemplate() {
		this((String) null);
	}

	public JdbcTemplate(String dsName) {
		super(lookup(dsName));
	}

	public JdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	public JdbcTemplate(DataSource dataSource, boolean lazyInit) {
		super(dataSource, lazyInit);
	}

	public JdbcTemplate(String dsName, String username, String password, boolean lazyInit) {
		super(DataSourceHolder.getInstance().getDataSource(dsName, username, password), lazyInit);
	}

	/**
	 * A null or empty name means defaultDatasourceName. A name that is not yet a bean is
	 * registered from its definition first, so getBean below finds it. An undefined name throws
	 * IllegalArgumentException.
	 */
	private static DataSource lookup(String dsName) {
		if (dsName == null || dsName.length() == 0) {
			dsName = defaultDatasourceName;
		}
		if (!BeanFactory.containsBean(dsName)) {
			DataSourceDefine def = DataSourceHolder.getInstance().getDataSourceDefine(dsName);
			if (def == null) {
				throw new IllegalArgumentException("数据源[" + dsName + "]未定义");
			}
			DataSourceHolder.getInstance().registerDynamicDataSource(def);
		}
		return (DataSource) BeanFactory.getBean(dsName);
	}

	/**
	 * @return the lower-case database kind (mysql, oracle, db2, hive ...), or null when unknown
	 */
	public String getDatabaseType() {
		// Only a matched kind is kept, so while the type is unknown or the lookup fails, each call
		// queries the metadata again.
		if (databaseType == null) {
			Connection conn = null;
			try {
				conn = DataSourceUtils.getConnection(getDataSource());
				Matcher m = DB_TYPE.matcher(conn.getMetaData().getDatabaseProductName().toLowerCase());
				if (m.matches()) {
					databaseType = "mariadb".equals(m.group(1)) ? "mysql" : m.group(1);
				}
			} catch (Exception e) {
				LOG.warn("取数据库类型失败，{}", e.getMessage());
			} finally {
				// This runs even when getConnection failed and conn is still null.
				DataSourceUtils.releaseConnection(conn, getDataSource());
			}
		}
		return databaseType;
	}
}
