package com.jalnovia.dacp.me.meta.parser;

/**
 * One replacement applied to SQL before parsing (a row of dag_parser_variable): the regular
 * expression key, its replacement value and its place in the order.
 */
public class _repvar {
	private String key;
	private String value;
	/**
	 * seq has a setter but no getter in this class.
	 */
	private int seq;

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

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
