package com.jalnovia.dacp.me.meta.newrela.model;

/**
 * A node of the lineage graph as the web graph reads it: a table or column (data node) or a
 * process between tables (link node); a column node names its table node as group.
 */
public class NodeData {
	/**
	 * Values for type. Nothing here checks that type holds one of them.
	 */
	public static final String TYPE_DATANODE = "datanode";
	public static final String TYPE_LINKNODE = "linknode";

	private String key;
	private String text;
	private String color;
	private String borderColor;
	private String type;
	private String group;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * For a column node, the key of its table node; the graph draws the column inside that group.
	 */
	public void setGroup(String group) {
		this.group = group;
	}
}
