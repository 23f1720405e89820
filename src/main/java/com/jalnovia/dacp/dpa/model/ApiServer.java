/*
 * Holds a service provider's link to its group, which this class can set but not read.
 */
package com.jalnovia.dacp.dpa.model;

/**
 * 服务提供者.
 *
 */
public class ApiServer {

	/**
	 * 所属的服务提供者组.
	 */
	private ApiServerGroup apiServerGroup;

	public void setApiServerGroup(ApiServerGroup apiServerGroup) {
		this.apiServerGroup = apiServerGroup;
	}

}
