package com.jalnovia.dacp.me.meta.rela;

/**
 * A node of a lineage diagram, known by its name.
 */
public class NodeEntity {
	/**
	 * The node's name. getNodeName returns it as held, including null.
	 */
	private String nodeName;

	public String getNodeName() {
		return nodeName;
	}
}
