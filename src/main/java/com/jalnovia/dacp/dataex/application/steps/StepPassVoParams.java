/*
 * Wraps the request parameter map and an optional body; the one-argument constructor leaves the
 * body null.
 */
package com.jalnovia.dacp.dataex.application.steps;

import java.util.Map;

public class StepPassVoParams {
	
	public StepPassVoParams(Map<String, String[]> reqParams, String requestBody){
		this.reqParams   = reqParams; 
		this.requestBody = requestBody;
	}
	
	public StepPassVoParams(Map<String, String[]> reqParams){
		this.reqParams   = reqParams;
	}
	
	public void setParameter(String name, String value){
		// Replaces every existing value for the name with a one-element array; the map must be
		// non-null and mutable.
		reqParams.put(name, new String[]{value});
	}
	
	public Map<String, String[]> getParameterMap(){
		return reqParams;
	}
	
	/**
	 * Returns the first array element, or null when the map is null, the name is absent or the
	 * array is empty; non-array values from raw map use fall back to `String` or `toString()`.
	 */
	public String getParameter(String name){
		String result = null;
		if (reqParams != null){
			Object v = reqParams.get(name);
			if (v instanceof String[]){
				String[] strArr = (String[])v;
				if (strArr.length>0){
					result = strArr[0];
				} else {
					result = null;
				}
			} else if (v instanceof String){
				result = (String)v;
			} else if (v != null){
				result = v.toString();
			}
		}
		return result;
	}
	
	public String getRequestBody() {
		return requestBody;
	}
	
	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	private Map<String, String[]> reqParams;
	private String requestBody = null;

}
