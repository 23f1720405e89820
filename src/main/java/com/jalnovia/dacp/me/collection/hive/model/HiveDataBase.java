/*
 * Holds a Hive database's name, comment text and location as mutable strings. Each is read and
 * written through its own getter and setter pair, and each starts as null.
 */
package com.jalnovia.dacp.me.collection.hive.model;

public class HiveDataBase {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	private String dbConments;

	public String getDbConments() {
		return dbConments;
	}

	public void setDbConments(String dbConments) {
		this.dbConments = dbConments;
	}

	private String dbLocation;

	public String getDbLocation() {
		return dbLocation;
	}

	public void setDbLocation(String dbLocation) {
		this.dbLocation = dbLocation;
	}
}
