/*
 * Holds four lists for one node-and-link result: node data, link data, tab node data and an
 * untyped list of all node data, each with a getter and setter. Every list starts empty, so
 * getters return an empty list, not null, until a setter replaces it.
 */
package com.jalnovia.dacp.me.meta.newrela.model;

import java.util.ArrayList;
import java.util.List;

import com.jalnovia.dacp.me.meta.newrela.LinkData;

public class NodeLinkData {
	/** The  NodeData List*/
    private java.util.List<NodeData> nodeDataList = new ArrayList();

    /** The LinkData List */
    private List<LinkData> linkDataList = new ArrayList();
    
    private List<TabNodeData> tabNodeDataList = new ArrayList<TabNodeData>();
    
    /**
     * Raw List, so it takes elements of any type and readers must cast what they get back.
     */
    private List allNodeDataList = new ArrayList();
    public List<NodeData> getNodeDataList() {
        return nodeDataList;
    }

    public List getAllNodeDataList() {
        return allNodeDataList;
    }

    public void setAllNodeDataList(List allNodeDataList) {
        this.allNodeDataList = allNodeDataList;
    }

    
    /**
	 * @return the tabNodeDataList
	 */
	public List<TabNodeData> getTabNodeDataList() {
		return tabNodeDataList;
	}

	/**
	 * @param tabNodeDataList the tabNodeDataList to set
	 */
	public void setTabNodeDataList(List<TabNodeData> tabNodeDataList) {
		this.tabNodeDataList = tabNodeDataList;
	}

	/**
	 * Setters keep the given list reference itself, so later changes made through that reference
	 * show here.
	 */
	public void setNodeDataList(List<NodeData> nodeDataList) {
        this.nodeDataList = nodeDataList;
    }

    public List<LinkData> getLinkDataList() {
        return linkDataList;
    }

    public void setLinkDataList(List<LinkData> linkDataList) {
        this.linkDataList = linkDataList;
    }
}
