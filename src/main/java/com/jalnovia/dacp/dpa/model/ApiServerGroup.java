/*
 * Holds a named group of API servers and its server version, and keeps a two-way link: each server
 * added points back to this group, and removal clears that link.
 */
package com.jalnovia.dacp.dpa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务提供者组.
 *
 */
public class ApiServerGroup {

	private String id;
	
	private String apiServerGroup;
	
	private String serverVersion;

	/**
	 * 服务信息.
	 */
	private List<ApiServer> apiServerList;

	public void setId(String id) {
		this.id = id;
	}
	
	public String getApiServerGroup() {
		return apiServerGroup;
	}
	
	public void setApiServerGroup(String apiServerGroup) {
		this.apiServerGroup = apiServerGroup;
	}

	public List<ApiServer> getApiServerList() {
		return apiServerList;
	}

	public void setApiServerList(List<ApiServer> apiServerList) {
		this.apiServerList = apiServerList;
	}
	
	public void addApiServer(ApiServer apiServer) {
        // The list is created on the first add, so a new group starts with a null list rather than
        // an empty one.
        if (apiServerList == null) {
            apiServerList = new ArrayList<>();
        }
		apiServerList.add(apiServer);
		// Setting the back reference here keeps the server's group in step with this list.
		apiServer.setApiServerGroup(this);
	}

	public ApiServer removeApiServer(ApiServer apiServer) {
		apiServerList.remove(apiServer);
		// The server is detached from the group and returned, so the caller can move it to another
		// group.
		apiServer.setApiServerGroup(null);
		return apiServer;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}


}
