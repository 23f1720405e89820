package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.util.StringUtils;

public class DpExecutorUtils {

	/**
	 * Renders a FreeMarker template (${name}, &lt;#if name??&gt; ...) over a Map or a bean such
	 * as CreateTableMeta.
	 */
	public static String variableSubstitution(String template, Object model) {
		return StringUtils.variableSubstitution(template, model);
	}
}
