package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.util.StringUtils;

import java.io.File;

public class DpExecutorUtils {

	/**
	 * Renders a FreeMarker template (${name}, &lt;#if name??&gt; ...) over a Map or a bean such
	 * as CreateTableMeta; a variable the model lacks renders as empty text.
	 */
	public static String variableSubstitution(String template, Object model) {
		return StringUtils.variableSubstitution(template, model, false);
	}

	/**
	 * @return the folder the program runs in, ending with the separator; paths of its scripts are
	 *         relative to it
	 */
	public static String getSystemPath() {
		return System.getProperty("user.dir") + File.separator;
	}
}
