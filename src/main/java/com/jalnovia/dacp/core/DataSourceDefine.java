/*
 * Carries one data-source definition. The constructor sets the connection values, and
 * extProperties is the only field with a setter.
 */
package com.jalnovia.dacp.core;

/**
 * One data-source definition, a row of metadbcfg or data_trans_database.
 */
public class DataSourceDefine {

	private String id;
	private String name;
	private String driverClassName;
	private String dsType;
	private String url;
	private String username;
	private String password;
	private String jndiName;
	private String alias;
	private String krbconf;
	private String extProperties;

	/**
	 * The arguments are id, name, driver class, type, URL, user, password, JNDI name and alias, in
	 * that order. All are strings, so swapped arguments still compile, and none is checked for
	 * null.
	 */
	public DataSourceDefine(String id, String name, String driverClassName, String dsType, String url, String username,
			String password, String jndiName, String alias) {
		this.id = id;
		this.name = name;
		this.driverClassName = driverClassName;
		this.dsType = dsType;
		this.url = url;
		this.username = username;
		this.password = password;
		this.jndiName = jndiName;
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getDsType() {
		return dsType;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getJndiName() {
		return jndiName;
	}

	public String getAlias() {
		return alias;
	}

	public String getKrbconf() {
		return krbconf;
	}

	public String getExtProperties() {
		return extProperties;
	}

	/**
	 * extProperties stays null until this is called after construction.
	 */
	public void setExtProperties(String extProperties) {
		this.extProperties = extProperties;
	}
}
