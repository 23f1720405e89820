/*
 * Builds Commons DBCP data sources from driver, URL and credentials through one shared, eagerly
 * created instance.
 */
package com.jalnovia.dacp.me.collection.reldb;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceHelper {
	private static Logger LOG = LoggerFactory.getLogger(DataSourceHelper.class);
	private static DataSourceHelper dsh = new DataSourceHelper();
	public static DataSourceHelper getInstance() {
        return dsh;
    }

    /**
     * Returns a new BasicDataSource on every call, with no caching. A null or empty password only
     * logs a warning, and the data source is still built.
     */
    public DataSource getDataSource(String driverClass, String url, String username, String password) {
        DataSource ds = null;
        if (password == null || password.length() == 0) {
            LOG.warn("租户数据源链接的密码为空，可能造成获取数据源失败");
        }
        
        BasicDataSource bds = new BasicDataSource();
        bds.setUrl(url);
        bds.setDriverClassName(driverClass);
        bds.setUsername(username);
        bds.setPassword(password);
        
        ds = bds;
        
        return ds;
    }
}
