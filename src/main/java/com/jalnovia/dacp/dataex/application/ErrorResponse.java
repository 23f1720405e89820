/*
 * Holds a request, error code and error message, set only through the constructor and read through
 * getters. Jackson and JAXB annotations give both formats the snake_case name error_code. The
 * response root name applies only when Jackson root wrapping is enabled.
 */
package com.jalnovia.dacp.dataex.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlElement;

/**
 * 错误响应数据 <br>
 */
@JsonRootName("response")
public class ErrorResponse {

	private String request;
	private String errorCode;
	private String error;

	/**
	 * Leaves all three fields null, and with no setters such an instance stays empty.
	 */
	public ErrorResponse() {
	}

	public ErrorResponse(String request, String errorCode, String error) {
		this.request = request;
		this.errorCode = errorCode;
		this.error = error;
	}

	@XmlElement(name = "request")
	@JsonProperty("request")
	public String getRequest() {
		return request;
	}

	@XmlElement(name = "error_code")
	@JsonProperty("error_code")
	public String getErrorCode() {
		return errorCode;
	}

	@XmlElement(name = "error")
	@JsonProperty("error")
	public String getError() {
		return error;
	}

}
