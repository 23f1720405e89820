/*
 * Carries one request through every step of a chain. The request facts are fixed at construction;
 * steps can replace the parameters, add headers and set a return object that later steps or the
 * caller read back.
 */
package com.jalnovia.dacp.dataex.application.steps;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;

/**
 * 各步骤之间传递的值
 */
public class StepPassVo {
	
	public StepPassVo(String apiId, String requestUrl, String remoteAddr, String reqContentType, String respCharset, StepPassVoParams httpParam, ServletOutputStream out){
		this.apiId   =apiId;
		this.requestUrl=requestUrl;
		this.remoteAddr = remoteAddr;
		this.reqContentType=reqContentType;
		this.respCharset   =respCharset;
		this.httpParam     =httpParam;
		this.outputStream =out;
	}

	public Map<String, String> getHeaders(){
		return headers;
	}
	
	public ServletOutputStream getOutputStream(){
		return outputStream;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public String getApiId() {
		return apiId;
	}

	public void setHttpParam(StepPassVoParams httpParam) {
		this.httpParam = httpParam;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public StepPassVoParams getHttpParam() {
		return httpParam;
	}

	public String getReqContentType() {
		return reqContentType;
	}

	public String getRespCharset() {
		return respCharset;
	}



	private ServletOutputStream outputStream=null;
	/**
	 * A fresh map is made for each instance and `getHeaders` returns this same map, so steps add
	 * headers by changing it directly.
	 */
	private Map<String, String> headers=new HashMap<String, String>();
	private Object returnObject=null;
	
	private String apiId;
    private String requestUrl;
	private String remoteAddr;
	private String reqContentType;
	private String respCharset;
    private StepPassVoParams httpParam;
}
