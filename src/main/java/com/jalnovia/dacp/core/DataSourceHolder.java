/*
 * Loads data source definitions at startup from a database table whose name comes from
 * configuration, and keeps them in a map keyed by the dbname column. It turns those definitions
 * into Spring bean definitions registered through BeanFactory. Relational drivers get a DBCP
 * BasicDataSource bean when that class is on the class path, and a DriverManagerDataSource
 * otherwise. Hive, Transwarp and Spark drivers get a SimpleDriverDataSource built around a
 * separately registered driver bean. getDataSource first looks up a per-user bean and registers
 * one only when that lookup fails.
 */
package com.jalnovia.dacp.core;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/**
 * 数据源配置管理类。
 */
public class DataSourceHolder {

    /**
     * Read during construction. A null or empty value means no table is queried and dsDefs stays
     * empty.
     */
    private String metaDbCfgTableName = Configuration.getInstance().getProperty("com.jalnovia.dacp.core.DataSourceHolder.metaDbCfgTableName");

    private DataSourceHolder() {
        loadDataSourceDefs();
    }

    private static Logger LOG = LoggerFactory.getLogger(DataSourceHolder.class);
    /**
     * Declared after LOG, so the logger is already set when the constructor loads and logs. Moved
     * above LOG, this line would run loading while LOG is still null.
     */
    private static DataSourceHolder instance = new DataSourceHolder();

    public static DataSourceHolder getInstance() {
        return instance;
    }

    /**
     * Instance initializers run before the constructor body, so this empty map exists first. The
     * loaded map then replaces it, and it stays empty if no table is configured or the query
     * fails.
     */
    private Map<String, DataSourceDefine> dsDefs = new HashMap<>();

    /**
     * Returns the live map, so a caller's changes affect every later lookup.
     */
    public Map<String, DataSourceDefine> getDsDefs() {
        return dsDefs;
    }

    /**
     * Adds or replaces a definition by id without registering a bean; registerDynamicDataSource
     * does the registering.
     */
    public void addDsDefs(String id, DataSourceDefine dataSourceDefine) {
        dsDefs.put(id, dataSourceDefine);
    }

    public DataSourceDefine getDataSourceDefine(String dsName) {
        return dsDefs.get(dsName);
    }

    private void loadDataSourceDefs() {
        if (metaDbCfgTableName != null && metaDbCfgTableName.length() > 0) {
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            try {
                // The extractor builds a new map row by row, and dsDefs is replaced only once the
                // whole result set has been read.
                dsDefs = (Map<String, DataSourceDefine>) jdbcTemplate.query("select * from " + metaDbCfgTableName, new ResultSetExtractor() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        Map<String, DataSourceDefine> result = new HashMap<String, DataSourceDefine>();
                        while (rs.next()) {
                            String id = "";
                            String name = "";
                            try {
                                id = rs.getString("dbname");
                                name = rs.getString("cnname");
                                String driverClassName = rs.getString("driverClassName");
                                String url = rs.getString("url");
                                String username = rs.getString("username");
                                String password = rs.getString("password");
                                String jndiName = rs.getString("jndiName");
                                String alias = rs.getString("alias");
                                String team_code = null;
                                // The team_code column is optional: if reading it throws, the row
                                // still loads without it.
                                try {
                                    team_code = rs.getString("team_code");
                                } catch (Exception e) {

                                }
                                // The stored password is passed through DesCipher.decrypt, with a
                                // null password replaced by an empty string first.
                                password = DesCipher.decrypt(password == null ? "" : password);

                                // && binds tighter than ||, so a row loads when url, username,
                                // password and driver class are all non-empty, or when a JNDI name
                                // is set. Example: an empty url with jndiName "jdbc/x" still
                                // loads.
                                if (!isNull(url) && !isNull(username) && !isNull(password) && !isNull(driverClassName) || !isNull(jndiName)) {
                                    DataSourceDefine def = new DataSourceDefine(id, name, driverClassName, getDatasourceType(driverClassName), url, username, password, jndiName, alias);
                                    // Keyed by dbname, so a later row with the same dbname
                                    // replaces an earlier one.
                                    result.put(def.getId(), def);
                                    if (team_code != null) {
                                        def.setExtProperties(team_code);
                                    }
                                } else {
                                    LOG.warn("数据库表[{}]数据源[{}:{}]配置异常未加载", metaDbCfgTableName, id, name);
                                }
                            } catch (Exception e) {
                                LOG.error("从数据库表[{}]加载数据源[{}({})]配置不成功,{}", metaDbCfgTableName, name, id, e.getMessage());
                            }
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                LOG.error("从数据库表[{}]加载数据源配置不成功，{}", metaDbCfgTableName, e.getMessage());
            }
        } else {
            LOG.info("未配置数据源表，不加载动态数据源");
        }
    }

    private boolean isNull(String str) {
        return (str == null || str.length() == 0) ? true : false;
    }

    /**
     * Example: dsName "sales" and username "u1" give the bean name "sales-u1". Each user gets a
     * separate data source over the shared definition's url and driver.
     */
    public DataSource getDataSource(String dsName, String username, String password) {
        String fullDsName = dsName + "-" + username;
        DataSource ds = null;
        try {
            ds = (DataSource) BeanFactory.getBean(fullDsName);
        } catch (Exception e) {
            LOG.debug("租户数据源[{}]初次链接未获取数据源", fullDsName);
        }

        if (ds == null) {
            if (password == null || password.length() == 0)
                LOG.warn("租户数据源[{}]链接的密码为空，可能造成获取数据源失败", fullDsName);
            // dsName must name a loaded definition; otherwise def is null and the next line throws
            // NullPointerException.
            DataSourceDefine def = dsDefs.get(dsName);
            GenericBeanDefinition gbd = genDataSourceBeanDefinition(def.getUrl(), def.getDriverClassName(), username, password);
            // Registered with no alias, then fetched through BeanFactory.getBean.
            BeanFactory.registerBeanDefinition(fullDsName, gbd, null);
            ds = (DataSource) BeanFactory.getBean(fullDsName);
        }
        return ds;
    }


    /**
     * Registers under the definition's id and alias, using the stored credentials rather than
     * per-user ones.
     */
    public void registerDynamicDataSource(DataSourceDefine def) {
        GenericBeanDefinition gbd = genDataSourceBeanDefinition(def.getUrl(), def.getDriverClassName(), def.getUsername(), def.getPassword());
        BeanFactory.registerBeanDefinition(def.getId(), gbd, def.getAlias());
    }

    /**
     * 生成数据源
     *
     * @param url
     * @param driverName
     * @param username
     * @param password
     * @return
     */
    GenericBeanDefinition genDataSourceBeanDefinition(String url, String driverName, String username, String password) {
        // indexOf > 0 needs the lowercase keyword after the first character. Example:
        // "org.apache.hive.jdbc.HiveDriver" has "hive" at index 11, so it takes the Hadoop path.
        if (driverName.indexOf("hive") > 0 || driverName.indexOf("transwarp") > 0 || driverName.indexOf("spark") > 0) {
            return genHadoopDsBeanDefinition(driverName, url, username, password);
        } else {
            return genRdbDsBeanDefinition(driverName, url, username, password);
        }
    }

    /**
     * Throws NullPointerException for a name that is not in dsDefs.
     */
    public String getDataSourceType(String name) {
        return dsDefs.get(name).getDsType();
    }

    private GenericBeanDefinition genRdbDsBeanDefinition(String driverName, String url, String username, String password) {
        GenericBeanDefinition gbd = new GenericBeanDefinition();
        MutablePropertyValues mpv = new MutablePropertyValues();
        mpv.add("driverClassName", driverName);
        mpv.add("url", url);
        mpv.add("username", username);
        mpv.add("password", password);

        Class clz = null;
        try {
            // Class.forName tests whether DBCP is on the class path, and only its absence switches
            // to the non-pooling DriverManagerDataSource. Both classes are given the same four
            // properties.
            clz = Class.forName("org.apache.commons.dbcp.BasicDataSource");
        } catch (Exception e) {
            LOG.warn("容器没有加载到连接池类：org.apache.commons.dbcp.BasicDataSource，使用的是直连可能会导致性能下降");
            clz = DriverManagerDataSource.class;
        }
        gbd.setBeanClass(clz);
        gbd.setPropertyValues(mpv);
        return gbd;
    }

    private GenericBeanDefinition genHadoopDsBeanDefinition(String driverName, String url, String username, String password) {
        GenericBeanDefinition hadoopDriverBeanDef = new GenericBeanDefinition();
        // The driver is declared as a bean by class name, registered as for example "hive-driver",
        // and also passed inline as the first constructor argument, so Spring creates the driver
        // instance that SimpleDriverDataSource takes.
        hadoopDriverBeanDef.setBeanClassName(driverName);
        String dsType = getDatasourceType(driverName);
        BeanFactory.registerBeanDefinition(dsType + "-driver", hadoopDriverBeanDef, null);

        //构造hive DataSource
        GenericBeanDefinition gbd = new GenericBeanDefinition();
        gbd.setBeanClass(SimpleDriverDataSource.class);
        ConstructorArgumentValues args = new ConstructorArgumentValues();
        args.addIndexedArgumentValue(0, hadoopDriverBeanDef);
        args.addIndexedArgumentValue(1, url);
        args.addIndexedArgumentValue(2, username);
        args.addIndexedArgumentValue(3, password);
        gbd.setConstructorArgumentValues(args);
        return gbd;
    }

    /**
     * Lower-cases the driver name and returns the known database keyword it contains. Because the
     * leading .* is greedy, the keyword that starts furthest right wins. Unknown drivers return
     * the name unchanged, and null gives an empty string. Example: "com.mysql.jdbc.Driver" gives
     * "mysql".
     */
    public static String getDatasourceType(String driverName) {
        String result = "";
        if (driverName != null) {
            Pattern pattern = Pattern.compile(".*(db2|oracle|mysql|teradata|sqlserver|hive|transwarp|spark|gbase).*");
            Matcher m = pattern.matcher(driverName.toLowerCase());
            if (m.matches()) {
                result = m.group(1);
            } else {
                result = driverName;
            }
        }
        return result;
    }


}
