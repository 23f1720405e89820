package com.jalnovia.dacp.me.meta.pdm;

/**
 * A package or physical diagram of a PowerDesigner model (row of pdm_topic); pid is the id of
 * the package it lies in.
 */
public class Topic {

	private String id;

	private String code;

	private String name;

	/**
	 * Points upward only: a topic lists no children, so finding them means matching other topics'
	 * pid against this id.
	 */
	private String pid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
