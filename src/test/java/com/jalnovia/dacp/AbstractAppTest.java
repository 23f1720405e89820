package com.jalnovia.dacp;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.web.SessionKeyConstants;
import com.jalnovia.dacp.web.models.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program as it starts, on MariaDB, with the rows of test-data.sql loaded before any bean
 * reads them. All tests share this one context. The front filter (web.DefaultFilter) sends a request
 * without a signed-in user to the login page: a test signs in with .session(signedIn()). A setting a test
 * changes (webProperty, setting) is put back after it.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@TestPropertySource(properties = "spring.datasource.data=classpath:test-data.sql")
public abstract class AbstractAppTest {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected JdbcTemplate db;

	/**
	 * @return a session of the signed-in user "tester", as the front filter reads it
	 */
	protected MockHttpSession signedIn() {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(SessionKeyConstants.USER, new User("tester", "Tester"));
		return session;
	}

	private final Map<String, List<String>> webProperties = new HashMap<String, List<String>>();

	private final Map<String, String> settings = new HashMap<String, String>();

	/**
	 * Sets a dps setting (meta_web_property) and reloads them, until the end of the test.
	 */
	protected void webProperty(String key, String value) {
		if (!webProperties.containsKey(key)) {
			webProperties.put(key, db.queryForList("select pro_value from meta_web_property where pro_key=?", String.class, key));
		}
		db.update("replace into meta_web_property values (?, ?)", key, value);
		DpsConfig.getInstance().init();
	}

	/**
	 * Sets a setting of core.Configuration, until the end of the test.
	 */
	protected void setting(String key, String value) {
		Properties properties = (Properties) ReflectionTestUtils.getField(Configuration.getInstance(), "properties");
		if (!settings.containsKey(key)) {
			settings.put(key, properties.getProperty(key));
		}
		properties.setProperty(key, value);
	}

	@After
	public void putSettingsBack() {
		for (Map.Entry<String, List<String>> old : webProperties.entrySet()) {
			db.update("delete from meta_web_property where pro_key=?", old.getKey());
			for (String value : old.getValue()) {
				db.update("insert into meta_web_property values (?, ?)", old.getKey(), value);
			}
		}
		if (!webProperties.isEmpty()) {
			DpsConfig.getInstance().init();
		}
		Properties properties = (Properties) ReflectionTestUtils.getField(Configuration.getInstance(), "properties");
		for (Map.Entry<String, String> old : settings.entrySet()) {
			if (old.getValue() == null) {
				properties.remove(old.getKey());
			} else {
				properties.setProperty(old.getKey(), old.getValue());
			}
		}
	}
}
