package com.jalnovia.dacp.me.base.model;

/**
 * The answer of the me services: a code ("200", "999" for a failure ...; none unless set), a message,
 * an error text and the result.
 */
public class Output {

	private String code;

	private String message;

	private String error;

	/**
	 * Holds what the call produced; the collect endpoint puts the new collect number here on
	 * success and leaves it null otherwise.
	 */
	private Object result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
