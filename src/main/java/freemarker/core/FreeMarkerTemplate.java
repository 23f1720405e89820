/*
 * Renders FreeMarker templates stored on the classpath under conf/freemarker with a .fpl suffix
 * into strings. Each static method reads the resource as UTF-8, builds a Template from its text,
 * merges it with the caller's map and returns the output, or logs and returns null on any failure.
 * The instance method lazily builds one cached Configuration, which the static methods do not use.
 */
package freemarker.core;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreeMarkerTemplate {
	private static Logger						log						= LoggerFactory.getLogger(FreeMarkerTemplate.class);
	private Configuration	freemarker_cfg;

	public FreeMarkerTemplate() {
		freemarker_cfg = null;
	}

	protected Configuration getFreeMarkerCFG() throws TemplateException {
		// Built on the first call and kept in the field, so later calls return the same
		// Configuration.
		if (null == freemarker_cfg) {
			freemarker_cfg = new Configuration();
			freemarker_cfg.setClassForTemplateLoading(getClass(), "");
		}
		return freemarker_cfg;
	}

	public static String getFpl(String fplName, Map<String, String> data) {
		InputStream in = null;
		StringWriter sw = null;
		try {
			in = FreeMarkerTemplate.class.getClassLoader().getResourceAsStream("conf/freemarker/" + fplName + ".fpl");
			String fpl = IOUtils.toString(new InputStreamReader(in, "utf-8"));
			// Built directly from the text, without the cached Configuration.
			Template template = new Template(null, fpl, null);
			sw = new StringWriter();
			template.process(data, sw);
			in.close();
			sw.close();
			return sw.toString();
		} catch (Exception e) {
			try {
				if (in != null) {
					in.close();
				}
				if (sw != null) {
					sw.close();
				}
			} catch (IOException e1) {
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same steps as getFpl, but the map takes Object values such as lists or nested maps.
	 */
	public static String getFpls(String fplName, Map<String, Object> data) {
		InputStream in = null;
		StringWriter sw = null;
		try {
			in = FreeMarkerTemplate.class.getClassLoader().getResourceAsStream("conf/freemarker/" + fplName + ".fpl");
			String fpl = IOUtils.toString(new InputStreamReader(in, "utf-8"));
			Template template = new Template(null, fpl, null);
			sw = new StringWriter();
			template.process(data, sw);
			in.close();
			sw.close();
			return sw.toString();
		} catch (Exception e) {
			try {
				if (in != null) {
					in.close();
				}
				if (sw != null) {
					sw.close();
				}
			} catch (IOException e1) {
			}
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
}
