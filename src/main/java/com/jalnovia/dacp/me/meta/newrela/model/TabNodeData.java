/*
 * A plain bean for one group node: every accessor stores or returns its field unchanged.
 */
package com.jalnovia.dacp.me.meta.newrela.model;

/**
 * A table of the column lineage graph, drawn as a group around its column nodes.
 */
public class TabNodeData {
	/**
	 * Aliases NodeData's constant, so table nodes and column nodes carry the same type text
	 * "datanode".
	 */
	public static final String TYPE_DATANODE = NodeData.TYPE_DATANODE;

	private String key;
	private String text;
	private String color;
	/**
	 * A String rather than a boolean, so whatever text the caller sets is passed on as it is.
	 */
	private String isGroup;
	private String category;
	private String type;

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

	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
