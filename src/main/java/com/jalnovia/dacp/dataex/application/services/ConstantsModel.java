package com.jalnovia.dacp.dataex.application.services;

/**
 * One key and value of an enumeration of dacp_dataex_enum, as the pages list them.
 */
public class ConstantsModel {

	/**
	 * Key and value start null. Nothing here checks them.
	 */
	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
