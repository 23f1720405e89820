package com.jalnovia.dacp.dpa;

import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;

import java.util.Map;

public interface DsmetaResultHandler {

	/**
	 * Request attribute name under which DsmetaForwardURIBuilder stores the handler.
	 */
	String REGISTRY_KEY = "com.jalnovia.dacp.dpa.DsmetaResultHandler";

	public Object handleQuery(SqlQueryResultVo queryVo);

	public Object handleCUD(Map<String, Object> result);
	
}
