package com.jalnovia.dacp.util;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * commons-lang3 StringUtils plus the project's own helpers.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	private static Logger LOG = LoggerFactory.getLogger(StringUtils.class);

	/**
	 * One configuration is shared by all calls, while a new Template is parsed on each call.
	 */
	private static final Configuration CFG = new Configuration(Configuration.VERSION_2_3_23);

	static {
		// Variables without a value render as empty text; numbers without grouping, as SQL needs them.
		CFG.setClassicCompatible(true);
		CFG.setNumberFormat("computer");
	}

	/**
	 * This accepts whatever Double.parseDouble takes after trimming, for example "1e3", " 2.5 ",
	 * "NaN" or "Infinity".
	 */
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
	 * Renders text as a FreeMarker template (${name}, &lt;#if&gt; ...) over model, a Map or a bean; a
	 * variable the model lacks stays as written, for a later pass over another model.
	 *
	 * @return the rendered text, or null when the template fails
	 */
	public static String variableSubstitution(String text, Object model) {
		return variableSubstitution(text, model, true);
	}

	/**
	 * As above; with keepUndefined false a variable the model lacks renders as empty text, as a
	 * complete template needs.
	 */
	public static String variableSubstitution(String text, Object model, boolean keepUndefined) {
		if (text == null) {
			return null;
		}
		try {
			// The name "text" only labels the template in error messages.
			Template template = new Template("text", text, CFG);
			StringWriter sw = new StringWriter();
			// Undefined wraps the model so that a name it lacks renders back as ${name}.
			template.process(keepUndefined ? new Undefined(null, model) : model, sw);
			return sw.toString();
		} catch (Exception e) {
			LOG.error("变量替换失败[{}]，{}", text, e.getMessage());
			return null;
		}
	}

	/**
	 * The model of a pass that keeps undefined variables: a name the model lacks (not a key it holds
	 * with no value) reads as its own ${name}, and so do its members.
	 */
	private static class Undefined implements TemplateHashModel, TemplateScalarModel {

		private final String name;

		private final Object model;

		/** the model as FreeMarker reads it, wrapped once for the whole pass */
		private final TemplateHashModel wrapped;

		Undefined(String name, Object model) throws TemplateModelException {
			this.name = name;
			this.model = model;
			// A model that does not wrap as a hash, such as a String, throws ClassCastException
			// here. The catch in variableSubstitution then turns that into null.
			this.wrapped = model == null ? null : (TemplateHashModel) CFG.getObjectWrapper().wrap(model);
		}

		public TemplateModel get(String key) throws TemplateModelException {
			if (wrapped != null) {
				TemplateModel value = wrapped.get(key);
				// A Map key or a bean getter that is present but null returns null, which
				// classic-compatible mode renders as empty text.
				if (value != null || (model instanceof Map ? ((Map<?, ?>) model).containsKey(key) : hasProperty(model, key))) {
					return value;
				}
			}
			// The child has no model, so every member below is undefined too. For example, ${a.b}
			// with no "a" renders "${a.b}".
			return new Undefined(name == null ? key : name + "." + key, null);
		}

		/**
		 * Only properties with a read method count as present.
		 */
		private static boolean hasProperty(Object model, String key) {
			try {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(model.getClass()).getPropertyDescriptors()) {
					if (pd.getName().equals(key) && pd.getReadMethod() != null) {
						return true;
					}
				}
			} catch (IntrospectionException e) {
				return false;
			}
			return false;
		}

		/**
		 * The placeholder never counts as empty.
		 */
		public boolean isEmpty() {
			return false;
		}

		public String getAsString() {
			return "${" + name + "}";
		}
	}
}
