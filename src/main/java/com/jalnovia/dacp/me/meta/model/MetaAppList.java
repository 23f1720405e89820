/*
 * Wraps a list of MetaApp objects as the JAXB root element AppList, writing each entry as an App
 * element. add appends a whole list to the same backing list.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name ="AppList")
public class MetaAppList {

	private ArrayList<MetaApp> metaAppList = new ArrayList<MetaApp>();
	
	@XmlElement(name ="App")
	public ArrayList<MetaApp> getMetaAppList() {
		return metaAppList;
	}
	
	public void add(List<MetaApp> metaAppList){
		this.metaAppList.addAll(metaAppList);
	}

}
