package com.jalnovia.dacp.dps.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads properties files from the class path.
 */
public class PropertiesUtil {

	private static Logger LOG = LoggerFactory.getLogger(PropertiesUtil.class);

	/**
	 * @param resource the file's class path, e.g. com/jalnovia/dacp/dps/util/Config.properties (UTF-8)
	 * @return its properties; none when it can't be read
	 */
	public static Properties getProperties(String resource) {
		Properties properties = new Properties();
		// A missing resource gives a null stream. The reader then throws, the catch logs it, and
		// an empty Properties is returned.
		try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(resource)) {
			properties.load(new InputStreamReader(in, "utf-8"));
		} catch (Exception e) {
			LOG.error("读取配置文件[{}]失败，{}", resource, e.getMessage());
		}
		return properties;
	}
}
