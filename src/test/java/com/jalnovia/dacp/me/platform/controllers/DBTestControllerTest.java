/*
 * Checks that /conntest reports success when given the test database's own URL, a working driver
 * and a valid login, and failure for a bad password or a driver class that cannot be found.
 */
package com.jalnovia.dacp.me.platform.controllers;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;

public class DBTestControllerTest extends AbstractAppTest {

	/**
	 * The URL of the application's own datasource, so the connection test targets a database that
	 * is known to be running.
	 */
	@Value("${spring.datasource.url}")
	private String url;

	@Test
	public void connectsWithTheGivenDriverAndLogin() throws Exception {
		mvc.perform(get("/conntest").session(signedIn()).param("driver", "org.mariadb.jdbc.Driver").param("url", url)
				.param("username", "dacp").param("password", "dacp"))
				.andExpect(jsonPath("$.message").value("连接成功!"));
	}

	@Test
	public void aWrongPasswordOrDriverFails() throws Exception {
		mvc.perform(get("/conntest").session(signedIn()).param("driver", "org.mariadb.jdbc.Driver").param("url", url)
				.param("username", "dacp").param("password", "wrong"))
				.andExpect(jsonPath("$.message").value("连接失败!"));
		// An unknown driver class gives the same failure message as a bad login.
		mvc.perform(get("/conntest").session(signedIn()).param("driver", "no.such.Driver").param("url", url)
				.param("username", "dacp").param("password", "dacp"))
				.andExpect(jsonPath("$.message").value("连接失败!"));
	}
}
