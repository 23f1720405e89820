package com.jalnovia.dacp.dps.util;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dps settings kept in the system table meta_web_property (pro_key, pro_value), read at first
 * use and again on init() (/dps/refreshWebProperty).
 */
public class DpsConfig {

	private static Logger LOG = LoggerFactory.getLogger(DpsConfig.class);

	/**
	 * Created lazily under the class lock. If the first read fails, the instance is still kept,
	 * with empty settings until an init() succeeds.
	 */
	private static DpsConfig instance;

	/**
	 * The map is volatile and replaced whole by init(), so a reader sees either the old map or the
	 * new one, never one half filled.
	 */
	private volatile Map<String, String> configs = new HashMap<String, String>();

	private DpsConfig() {
	}

	public static synchronized DpsConfig getInstance() {
		if (instance == null) {
			instance = new DpsConfig();
			try {
				instance.init();
			} catch (Exception e) {
				LOG.error("读取meta_web_property失败，{}", e.getMessage());
			}
		}
		return instance;
	}

	/**
	 * Reads meta_web_property again; when that fails the settings read before stay.
	 */
	public void init() {
		List<Map<String, Object>> rows = new JdbcTemplate().queryForList("select pro_key,pro_value from meta_web_property");
		Map<String, String> map = new HashMap<String, String>();
		for (Map<String, Object> row : rows) {
			Object value = row.get("pro_value");
			map.put((String) row.get("pro_key"), value == null ? null : value.toString());
		}
		// The map is assigned only after all rows are read, so an exception above leaves the
		// previous settings in place.
		configs = map;
		LOG.info("读取meta_web_property配置{}项", map.size());
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getProperty(String key) {
		return configs.get(key);
	}

	public Map<String, String> getConfigs() {
		return configs;
	}
}
