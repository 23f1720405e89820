/*
 * Gathers MetaTable entries into an ArrayList that JAXB writes as a TableList root with one
 * unwrapped Table element per entry; the list starts empty, so add works straight after
 * construction.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TableList")
public class MetaTableList {
	// 表信息列表
	private ArrayList<MetaTable> metaTableList = new ArrayList<MetaTable>();;

	public MetaTableList() {
	}

	@XmlElement(name = "Table")
	public ArrayList<MetaTable> getMetaTableList() {
		return metaTableList;
	}

	public void add(MetaTable mt) {
		this.metaTableList.add(mt);
	}

	/**
	 * Appends in the given order; a null argument makes addAll throw NullPointerException.
	 */
	public void add(List<MetaTable> metaTableList) {
		this.metaTableList.addAll(metaTableList);
	}
}
