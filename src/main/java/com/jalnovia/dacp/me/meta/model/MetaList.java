/*
 * Holds one metadata category string and its MetaElement members for JAXB. They are written as a
 * MetaList root holding a MetaType element, with the members nested one MetaElement tag each
 * inside a MetaElements wrapper.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MetaList")
public class MetaList {

	// 元数据分类
	private String metaType;
	// 元素成员列表
	private ArrayList<MetaElement> metaList = new ArrayList<MetaElement>();

	@XmlElement(name = "MetaType")
	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	@XmlElementWrapper(name = "MetaElements")
	@XmlElement(name = "MetaElement")
	public ArrayList<MetaElement> getMetaList() {
		return metaList;
	}

	public void setMetaTableList(ArrayList<MetaElement> metaList) {
		this.metaList = metaList;
	}

}
