/*
 * Wraps MetaKpi records under a KpiList root, each emitted as a Kpi element; add appends in order
 * and the getter returns the live list.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="KpiList")
public class MetaKpiList {
	private ArrayList<MetaKpi> metaKpiList = new ArrayList<MetaKpi>();
	
	@XmlElement(name="Kpi")	
	public ArrayList<MetaKpi> getMetaKpiList() {
        return metaKpiList;
    }
	
	public void add(List<MetaKpi> metaKpiList) {
		this.metaKpiList.addAll(metaKpiList);
	}
}
