/*
 * Describes one API resource offered by a server: the link that reaches it and the method used to
 * call it, along with the server it belongs to.
 */
package com.jalnovia.dacp.dpa.model;

/**
 * API服务.
 *
 */
public class ApiServerRes {
	
	private String id;

	/**
	 * 服务信息.
	 */
	private ApiServer apiServer;

	/**
	 * API资源链接.
	 */
	private String resourceLink;
	
	/**
	 * API资源访问方法.
	 */
	private String resourceMethod;

	public void setId(String id) {
		this.id = id;
	}
	
	public ApiServer getApiServer() {
		return apiServer;
	}

	public void setApiServer(ApiServer apiServer) {
		this.apiServer = apiServer;
	}
	
	public String getResourceLink() {
		return resourceLink;
	}
	
	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}
	
	public String getResourceMethod() {
		return resourceMethod;
	}
	
	public void setResourceMethod(String resourceMethod) {
		this.resourceMethod = resourceMethod;
	}

}
