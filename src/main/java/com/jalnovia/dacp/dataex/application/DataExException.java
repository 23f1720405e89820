package com.jalnovia.dacp.dataex.application;

/**
 * A failure of the data exchange that carries the error code sent back to the caller.
 */
public class DataExException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor and never changed.
	 */
	private String errorCode;

	public DataExException(String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
