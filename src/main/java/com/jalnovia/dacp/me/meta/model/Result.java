/*
 * XmlAccessType.FIELD makes JAXB bind the three private fields themselves as elements resultCode,
 * resultMsg and resultInfo; with no setters, values come only from the constructor or from JAXB.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer of the metadata-object interface: resultCode "0" (success) or "1", a message and the
 * objects found.
 */
@XmlRootElement(name = "Result")
@XmlAccessorType(XmlAccessType.FIELD)
public class Result {

	private String resultCode;

	private String resultMsg;

	private List resultInfo;

	/**
	 * JAXB needs this no-argument constructor to unmarshal; all fields stay null until then.
	 */
	public Result() {
	}

	public Result(String resultCode, String resultMsg, List resultInfo) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.resultInfo = resultInfo;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public List getResultInfo() {
		return resultInfo;
	}
}
