/*
 * Outcome of one step: a success flag plus either an `ErrorResponse` or a return object.
 */
package com.jalnovia.dacp.dataex.application.steps;

import com.jalnovia.dacp.dataex.application.ErrorResponse;

/**
 * 每个步骤需要返回的值 
 */
public class StepReturnVo {
	public StepReturnVo(boolean success){
		this.success=success;
	}
	
	/**
	 * Only this constructor sets `isReturnObject`; an argument whose static type is
	 * `ErrorResponse` selects the next, more specific constructor instead.
	 */
	public StepReturnVo(boolean success, Object returnObject){
		this.success=success;
		isReturnObject = true;
		this.returnObject = returnObject;
	}

	
	public StepReturnVo(boolean success, ErrorResponse errResp){
		this.success=success;
		this.errResp=errResp;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public ErrorResponse getErrResp() {
		return errResp;
	}

	public void setErrResp(ErrorResponse errResp) {
		this.errResp = errResp;
	}

	public boolean isReturnObject() {
		return isReturnObject;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	private boolean success=false;
	private boolean isReturnObject = false;
	private ErrorResponse errResp;
	private Object returnObject;
}
