package com.jalnovia.dacp.web.models;

import java.io.Serializable;

/**
 * A group a user belongs to; the id is the group code.
 */
public class UserGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public UserGroup(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
