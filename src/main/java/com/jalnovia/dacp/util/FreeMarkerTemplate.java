/*
 * Renders a FreeMarker template read from the classpath into a string. getFpl loads
 * conf/freemarker/<name>.fpl as UTF-8, compiles it without a Configuration, fills it from the data
 * map and returns the output. On any failure it closes what was opened, logs the message and
 * returns null.
 */
package com.jalnovia.dacp.util;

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
	private static Logger log = LoggerFactory.getLogger(FreeMarkerTemplate.class);
	private    Configuration freemarker_cfg = null;

	protected   Configuration getFreeMarkerCFG() throws TemplateException {
		if (null == freemarker_cfg) {
			freemarker_cfg = new Configuration();

			freemarker_cfg.setClassForTemplateLoading(getClass(), "");
		}

		return freemarker_cfg;
	}


	public static String getFpl(String fplName, Map<String,String> data) {

		InputStream in =null;
		StringWriter sw =null;
		try {
			in = FreeMarkerTemplate.class.getClassLoader().getResourceAsStream("conf/freemarker/"+fplName+".fpl");
			String text = IOUtils.toString(new InputStreamReader(in,"utf-8"));
			Template template = new Template(null, text, null);
			sw = new StringWriter();
			template.process(data, sw);
			in.close();
			sw.close();
			return sw.toString();
		} catch (Exception e) {
			try {
				if(in!=null){
					in.close();
				}
				if(sw!=null){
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
