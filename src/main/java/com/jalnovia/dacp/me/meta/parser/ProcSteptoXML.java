package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns the steps of a procedure back into XML (dealtype procreverse): one step element per row
 * of PROC_STEP (with the meta project's suffix), in step order, holding the step's SQL text.
 */
public class ProcSteptoXML {

	public String reverseProcStep(String procName, String metaprj) {
		// A null metaprj reads plain PROC_STEP; the suffix is joined into the name because a table
		// name cannot be bound.
		String sql = "select step_seq,step_code,sql_text from PROC_STEP" + (metaprj == null ? "" : metaprj)
				+ " where proc_name=? order by step_seq";
		// No rows still gives an empty proc element.
		List<Map<String, Object>> steps = new JdbcTemplate().queryForList(sql, procName);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<proc name=\"").append(StringEscapeUtils.escapeXml10(procName)).append("\">");
		for (Map<String, Object> step : steps) {
			// A null step_code or sql_text is written as the text "null".
			xml.append("<step seq=\"").append(step.get("step_seq")).append("\" code=\"")
					.append(StringEscapeUtils.escapeXml10(String.valueOf(step.get("step_code")))).append("\">")
					.append(StringEscapeUtils.escapeXml10(String.valueOf(step.get("sql_text")))).append("</step>");
		}
		return xml.append("</proc>").toString();
	}
}
