package com.jalnovia.dacp.dps.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates and drops Hive databases over JDBC (HiveServer2 URL, user, password).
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

	public void createDataBase(String name) throws SQLException {
		execute("create database if not exists " + name);
	}

	public void deleteDataBase(String name) throws SQLException {
		execute("drop database if exists " + name);
	}

	private void execute(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, user, password); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}
}
