package com.jalnovia.dacp;

import com.jalnovia.dacp.web.SessionKeyConstants;
import com.jalnovia.dacp.web.models.User;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program as it starts, on MariaDB, with the rows of test-data.sql loaded before any bean
 * reads them. All tests share this one context. The front filter (web.DefaultFilter) sends a request
 * without a signed-in user to the login page: a test signs in with .session(signedIn()).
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
}
