/*
 * Gathers MetaRelation entries into an ArrayList that JAXB writes as a RelationList root with one
 * unwrapped Relation element per entry; the list starts empty, so add works straight after
 * construction.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RelationList")
public class MetaRelationList {
	// 表关系列表
	private ArrayList<MetaRelation> metaRelationList = new ArrayList<MetaRelation>();;

	public MetaRelationList() {
	}

	@XmlElement(name = "Relation")
	public ArrayList<MetaRelation> getMetaRelationList() {
		return metaRelationList;
	}

	public void add(MetaRelation mr) {
		this.metaRelationList.add(mr);
	}

	/**
	 * Appends in the given order; a null argument makes addAll throw NullPointerException.
	 */
	public void add(List<MetaRelation> list) {
		this.metaRelationList.addAll(list);
	}
}
