/*
 * Carries one widget row of a report: the ids that tie it to its report (veId) and its page
 * (pageId), the widget class name, a style string, an order number and free-form parameters. All
 * are set and read through plain accessors, with no checks.
 */
package com.jalnovia.dacp.ve.models;

import java.util.Map;

/**
 * A widget of a report page (table dacp_ve_widget): a grid, a filter form ... (class_name
 * ve.GridWidget, ve.FilterFormWidget ...), with its style and its parameters.
 */
public class VeWidget extends VeComponent {

	private String id;

	private String name;

	private String veId;

	private String pageId;

	private String className;

	private String style;

	/**
	 * This is a primitive int, so a widget whose order was never set reads as 0.
	 */
	private int seq;

	/**
	 * The keys depend on the widget class; the setter keeps the map it is given, not a copy.
	 */
	private Map<String, Object> parameters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVeId() {
		return veId;
	}

	public void setVeId(String veId) {
		this.veId = veId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

}
