package com.jalnovia.dacp.web.models;

import java.io.Serializable;

/**
 * The signed-in user, kept in the session as "userInfo". The id is the login name.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String cityId;

	public User() {
	}

	public User(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
