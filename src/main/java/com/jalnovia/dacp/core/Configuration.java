/*
 * Loads classpath conf/dacp.properties once, when the class is first used, and serves its values
 * by key. A missing or unreadable file is only logged and leaves no settings, so every lookup then
 * returns null.
 */
package com.jalnovia.dacp.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's settings, read once from classpath conf/dacp.properties (UTF-8).
 */
public class Configuration {

	/**
	 * This must stay declared before instance: static fields initialise in order, and the
	 * constructor logs through LOG.
	 */
	private static Logger LOG = LoggerFactory.getLogger(Configuration.class);

	private static final String FILE = "conf/dacp.properties";

	private static Configuration instance = new Configuration();

	private Properties properties = new Properties();

	private Configuration() {
		try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(FILE)) {
			if (in != null) {
				properties.load(new InputStreamReader(in, "utf-8"));
			} else {
				LOG.warn("配置文件[{}]不存在", FILE);
			}
		} catch (Exception e) {
			LOG.error("读取配置文件[{}]失败，{}", FILE, e.getMessage());
		}
	}

	public static Configuration getInstance() {
		return instance;
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
