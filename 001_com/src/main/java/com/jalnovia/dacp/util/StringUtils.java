package com.jalnovia.dacp.util;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * commons-lang3 StringUtils plus the project's own helpers.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	private static Logger LOG = LoggerFactory.getLogger(StringUtils.class);

	private static final Configuration CFG = new Configuration(Configuration.VERSION_2_3_23);

	static {
		// Undefined variables render as empty text; numbers without grouping, as SQL needs them.
		CFG.setClassicCompatible(true);
		CFG.setNumberFormat("computer");
	}

	public static boolean isNumberic(String str) {
		if (isBlank(str)) {
			return false;
		}
		try {
			Double.parseDouble(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Renders text as a FreeMarker template (${name}, &lt;#if&gt; ...) over model, a Map or a bean.
	 *
	 * @return the rendered text, or null when the template fails
	 */
	public static String variableSubstitution(String text, Object model) {
		if (text == null) {
			return null;
		}
		try {
			Template template = new Template("text", text, CFG);
			StringWriter sw = new StringWriter();
			template.process(model, sw);
			return sw.toString();
		} catch (Exception e) {
			LOG.error("变量替换失败[{}]，{}", text, e.getMessage());
			return null;
		}
	}
}
