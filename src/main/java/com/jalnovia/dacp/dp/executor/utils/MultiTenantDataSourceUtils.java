/*
 * Looks up a DataSource by name: with a non-empty username it asks DataSourceHolder for one bound
 * to those credentials, otherwise it fetches the named bean from BeanFactory.
 */
package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.DataSourceHolder;

import javax.sql.DataSource;

/**
 * 支持多租户模式的数据源获取类
 */
public class MultiTenantDataSourceUtils {

    /**
     * 默认获取数据源方法
     *
     * @param username 用户名,多租户规则
     * @param password 密码,多租户规则
     * @return javax.sql.DataSource: 返回数据源实例
     */

    public static DataSource getDataSource(String datasourceName, String username, String password) {
        DataSource ds = null;
        // A null or empty username falls back to the bean lookup and the password is then not
        // used.
        if (username != null && username.length() > 0 ){
            ds = DataSourceHolder.getInstance().getDataSource(datasourceName, username, password);
        } else {
            ds = (DataSource) BeanFactory.getBean(datasourceName);
        }
        return ds;
    }

    /**
     * Always resolves through BeanFactory, with no credential handling.
     */
    public static DataSource getDataSource(String datasourceName) {
        return (DataSource) BeanFactory.getBean(datasourceName);
    }


}
