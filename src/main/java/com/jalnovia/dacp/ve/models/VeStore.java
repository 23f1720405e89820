package com.jalnovia.dacp.ve.models;

import java.util.Map;

/**
 * A data store of a report (table dacp_ve_store): where a page's widgets take their data from
 * (class_name ve.SqlStore, ve.KpiListStore ...; parameters sql, dataSource, filterId, kids ...).
 */
public class VeStore extends VeComponent {

	private String id;

	private String name;

	private String veId;

	/**
	 * Null or empty for stores that belong to the whole report rather than to one page.
	 */
	private String pageId;

	private String className;

	/**
	 * Parsed from the JSON parameters column. It stays null when that text fails to parse during
	 * the page-scoped load.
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

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

}
