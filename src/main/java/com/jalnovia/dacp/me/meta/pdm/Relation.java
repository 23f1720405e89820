package com.jalnovia.dacp.me.meta.pdm;

/**
 * A table shown on a physical diagram (row of pdm_relation).
 */
public class Relation {

	/**
	 * Diagram the table appears on; each object pairs one diagram with one table through tableId.
	 */
	private String topicId;

	private String tableId;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
}
