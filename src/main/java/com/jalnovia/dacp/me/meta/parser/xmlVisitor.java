package com.jalnovia.dacp.me.meta.parser;

import gudusoft.gsqlparser.nodes.TParseTreeNode;
import gudusoft.gsqlparser.nodes.TParseTreeVisitor;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the parse tree of the statements it visits as XML: one element per node, named after the
 * node's kind (selectSqlStatement, table, resultColumn, expression ...), with the node's SQL text
 * in the attribute "text", inside a root element "sqlscript".
 */
public class xmlVisitor extends TParseTreeVisitor {
	private final StringBuilder xml = new StringBuilder();

	@Override
	public void preVisit(TParseTreeNode node) {
		// The SQL text is XML-escaped so quotes, "<" and "&" in it cannot break the attribute.
		xml.append('<').append(elementName(node)).append(" text=\"").append(StringEscapeUtils.escapeXml10(String.valueOf(node))).append("\">");
	}

	@Override
	public void postVisit(TParseTreeNode node) {
		xml.append("</").append(elementName(node)).append('>');
	}

	public String getXml() {
		// Each call wraps everything visited so far; the buffer is never reset.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sqlscript>" + xml + "</sqlscript>";
	}

	private static String elementName(TParseTreeNode node) {
		String name = node.getClass().getSimpleName().replaceFirst("^T", "");
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
