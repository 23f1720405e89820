/*
 * Gathers MetaProc entries into an ArrayList that JAXB writes as a ProcList root with one
 * unwrapped Proc element per entry; the list starts empty, so add works straight after
 * construction.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 存储过程列表
 *
 */
@XmlRootElement(name = "ProcList")
public class MetaProcList {
	// 存储过程列表
	private ArrayList<MetaProc> metaProcList = new ArrayList<MetaProc>();;

	public MetaProcList() {
	}

	@XmlElement(name = "Proc")
	public ArrayList<MetaProc> getMetaProcList() {
		return metaProcList;
	}

	public void add(MetaProc metaProc) {
		this.metaProcList.add(metaProc);
	}

	/**
	 * Appends in the given order; a null argument makes addAll throw NullPointerException.
	 */
	public void add(List<MetaProc> metaProcList) {
		this.metaProcList.addAll(metaProcList);
	}
}
