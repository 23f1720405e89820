/*
 * One table-level link: trans name with target and source table names.
 */
package com.jalnovia.dacp.me.meta.rela;

/**
 * 关系映射中 关系类class
 */
class LinkInfo {
	public String transname;
	public String target;
	public String source;
}
