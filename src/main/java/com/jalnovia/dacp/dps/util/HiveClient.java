package com.jalnovia.dacp.dps.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Creates and drops a tenant's Hive databases over JDBC (the driver the URL names).
 */
public class HiveClient {

	private String url;

	private String user;

	private String password;

	public HiveClient(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * The name is checked before it is joined into the SQL, so an invalid name throws before any
	 * connection opens.
	 */
	public void createDataBase(String name) throws Exception {
		execute("create database " + checkName(name));
	}

	public void deleteDataBase(String name) throws Exception {
		// The drop has no CASCADE and no IF EXISTS, so Hive rejects dropping a database that still
		// holds tables or does not exist.
		execute("drop database " + checkName(name));
	}

	/**
	 * Accepts only word characters, meaning letters, digits and underscore. For example, sales_01
	 * passes, while sales-db, an empty string or null throws IllegalArgumentException.
	 */
	private static String checkName(String name) {
		if (name == null || !name.matches("\\w+")) {
			throw new IllegalArgumentException("not a database name: " + name);
		}
		return name;
	}

	private void execute(String sql) throws Exception {
		// Each statement opens its own connection, and the connection and statement are closed
		// when the call ends, even when it fails.
		try (Connection conn = DriverManager.getConnection(url, user, password); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}
}
