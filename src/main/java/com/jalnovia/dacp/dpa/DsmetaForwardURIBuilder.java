package com.jalnovia.dacp.dpa;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DsmetaForwardURIBuilder {
	
	// DEFINITION 类型: APIDefinitionBean.java.
	public static String DEFINITION = "com.jalnovia.dacp.dpa.controller.APIServiceController.definition";

	// PARAM 类型: Map<String, Object>.
	public static String PARAM = "com.jalnovia.dacp.dpa.controller.APIServiceController.param";
	
	//HANDLER 类型: DsmetaResultHandler.
	public static String HANDLER = DsmetaResultHandler.REGISTRY_KEY;
	
	private HttpServletRequest request;
	
	private String forwardURI;

	private DsmetaForwardURIBuilder() {
		
	}
	
	/**
	 * Stores the bean on the request now, so the single internal-service endpoint can read it
	 * after the forward.
	 */
	public static DsmetaForwardURIBuilder intenal(APIDefinitionBean bean, HttpServletRequest request) {
		DsmetaForwardURIBuilder builder = new DsmetaForwardURIBuilder();
		builder.request = request;
		builder.forwardURI = "forward:/api/dps/meta/intenal-service";
		builder.request.setAttribute(DEFINITION, bean);
		return builder;
	}

	/**
	 * Routes by apiCode in the path; no definition attribute is set.
	 */
	public static DsmetaForwardURIBuilder intenal(String apiCode, HttpServletRequest request) {
		DsmetaForwardURIBuilder builder = new DsmetaForwardURIBuilder();
		builder.request = request;
		builder.forwardURI = "forward:/api/dps/meta/" + apiCode;
		return builder;
	}

	/**
	 * Writes the attribute at once; a second call replaces the first.
	 */
	public DsmetaForwardURIBuilder param(Map<String, Object> param) {
		this.request.setAttribute(PARAM, param);
		return this;
	}
	
	public DsmetaForwardURIBuilder resultHandler(DsmetaResultHandler handler) {
		this.request.setAttribute(HANDLER, handler);
		return this;
	}

	public String build() {
		return this.forwardURI;
	}
	
}
