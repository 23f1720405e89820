package com.jalnovia.dacp.me.meta.newrela;

/**
 * A link of the lineage graph, from one node's key to another's, as the web graph reads it.
 */
public class LinkData {
	private String from;
	private String to;
	private String text;
	private String type;

	/**
	 * The table walks leave text and type null. Only the column walks set them, to the joined keys
	 * and "link".
	 */
	public LinkData() {
	}

	public LinkData(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
