package com.jalnovia.dacp.stat.olapcheck;

/**
 * The JDBC connection a user asks to test: driver class, url, user and password.
 */
public class DataSource {

	private String driver;

	private String url;

	private String username;

	private String password;

	public DataSource(String driver, String url, String username, String password) {
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public String getDriver() {
		return driver;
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

	/**
	 * Only driver, url and username appear in this text; the password never does.
	 */
	@Override
	public String toString() {
		return "DataSource[" + driver + ", " + url + ", " + username + "]";
	}
}
