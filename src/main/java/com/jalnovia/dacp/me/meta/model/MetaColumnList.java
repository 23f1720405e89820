/*
 * Wraps MetaColumn objects as the JAXB root element ColumnList, writing each entry as a Column
 * element. add appends a whole list to that same list.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name ="ColumnList")
public class MetaColumnList {
	
	private ArrayList<MetaColumn> metaColumnList = new ArrayList<MetaColumn>();

	@XmlElement(name ="Column")
	public ArrayList<MetaColumn> getMetaColumnList() {
		return metaColumnList;
	}
	
	/**
	 * Uses addAll, so existing entries stay and duplicates are kept. A null argument throws
	 * NullPointerException.
	 */
	public void add(List<MetaColumn> metaColumnList){
		this.metaColumnList.addAll(metaColumnList);
	}

}
