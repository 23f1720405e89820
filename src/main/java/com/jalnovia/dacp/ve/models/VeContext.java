package com.jalnovia.dacp.ve.models;

import java.util.List;

/**
 * A saved report (table dacp_ve): its pages, and the stores that belong to the whole report.
 */
public class VeContext {

	private String id;

	private String name;

	private String userId;

	private String descr;

	private String category;

	private List<VePage> pages;

	private List<VeStore> stores;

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

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<VePage> getPages() {
		return pages;
	}

	/**
	 * The pages get this report as their parent context.
	 */
	public void setPages(List<VePage> pages) {
		this.pages = pages;
		// The field is assigned before the loop, so a null list is stored and then throws here.
		for (VePage page : pages) {
			page.setParentContext(this);
		}
	}

	public List<VeStore> getStores() {
		return stores;
	}

	public void setStores(List<VeStore> stores) {
		this.stores = stores;
	}

	/**
	 * @return the page of that id, or null
	 */
	public VePage getPage(String pageId) {
		// Throws when pages is unset or a page has a null id. The first page with a matching id
		// wins.
		for (VePage page : pages) {
			if (page.getId().equals(pageId)) {
				return page;
			}
		}
		return null;
	}
}
