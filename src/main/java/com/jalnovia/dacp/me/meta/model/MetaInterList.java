/*
 * Wraps MetaInter records under an InterList root so that several records marshal as one document,
 * each as an Inter element.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="InterList")
public class MetaInterList {
	
	private ArrayList<MetaInter> metaInterList = new ArrayList<MetaInter>();
	
	@XmlElement(name="Inter")	
	public ArrayList<MetaInter> getMetaInterList() {
        return metaInterList;
    }
	
	/**
	 * Appends in the given order and keeps duplicates; a null list throws NullPointerException.
	 */
	public void add(List<MetaInter> metaInterList) {
		this.metaInterList.addAll(metaInterList);
	}
	
	

}
