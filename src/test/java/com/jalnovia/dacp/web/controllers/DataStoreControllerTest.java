/*
 * Exercises the /newrecordService commands against a three-row table reset before each test: a
 * paged query translating codes through a cache, single and multiple statements, record insert,
 * update and delete, and the rule that under REST authentication only SQL encrypted with the
 * session's token and sent with the right X-Referer-For header runs.
 */
package com.jalnovia.dacp.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.crypto.cipher.AesCipher;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class DataStoreControllerTest extends AbstractAppTest {

	private static final String SERVICE = "/newrecordService";

	@Before
	public void table() {
		db.execute("create table if not exists t_store_rows (id int primary key, name varchar(20), ds varchar(20))");
		db.update("delete from t_store_rows");
		// The three ds values cover a code the data source cache knows, one it does not, and null.
		db.update("insert into t_store_rows values (1, 'a', 'TESTSRC'), (2, 'b', 'NONE'), (3, 'c', null)");
	}

	@Test
	public void queriesAPageTranslatingCodesThroughTheConfiguredCache() throws Exception {
		// total counts all 3 rows though limit 2 returns two; TESTSRC is replaced by its name in
		// the DATASOURCE cache, while NONE has no entry and stays.
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "query").param("dataSource", "METADB")
				.param("initSql", "select id, ds from t_store_rows order by id").param("limit", "2").param("start", "0")
				.param("cacheContext", "{\"veId\":\"VE_STORE_DS\",\"context\":[{\"ds\":\"DATASOURCE\",\"cacheType\":\"sys\"}]}"))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.root[0].ds").value("test source"))
				.andExpect(jsonPath("$.root[1].ds").value("NONE"));
	}

	@Test
	public void runsStatementsAndWritesRecords() throws Exception {
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "executeSQL").param("initSql", "update t_store_rows set name='z' where id=1"))
				.andExpect(jsonPath("$.count").value(1));
		// Each statement changes one row, so the count is 1 + 1 = 2.
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "executeMultiSql").param("dataSource", "METADB")
				.param("MultiSql", "[\"delete from t_store_rows where id=3\", \"update t_store_rows set name='y' where id=2\"]"))
				.andExpect(jsonPath("$.count").value(2));
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "insert").param("table", "t_store_rows").param("key", "id")
				.param("records", "[{\"id\":4,\"name\":\"d\"}]"))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "update").param("table", "t_store_rows").param("key", "id")
				.param("records", "[{\"id\":4,\"name\":\"e\"}]"))
				.andExpect(jsonPath("$.count").value(1));
		mvc.perform(post(SERVICE).session(signedIn()).param("command", "delete").param("table", "t_store_rows").param("key", "id")
				.param("records", "[{\"id\":1}]"))
				.andExpect(jsonPath("$.count").value(1));
		// Rows 1 and 3 were deleted, row 2 renamed y, and row 4 inserted as d then updated to e.
		assertEquals(Arrays.asList("y", "e"), db.queryForList("select name from t_store_rows order by id", String.class));
	}

	@Test
	public void withRestAuthOnlyEncryptedSqlWithTheTokensRefererRuns() throws Exception {
		MockHttpSession session = signedIn();
		session.setAttribute("REST_AUTH", true);
		session.setAttribute("X-Auth-Token", "0123456789abcdef");
		session.setAttribute("X-Auth-Mode", "AES");
		String sql = "select name from t_store_rows where id=2";
		// Plain SQL is refused under REST authentication even with the header that works below.
		mvc.perform(post(SERVICE).session(session).param("command", "query").param("initSql", sql).header("X-Referer-For", "23456789"))
				.andExpect(content().string("Unauthorized, illegal request"));
		// The session's token serves as the AES key.
		String encrypted = AesCipher.encrypt(sql, "0123456789abcdef");
		// The same encrypted SQL is refused when the referer header differs.
		mvc.perform(post(SERVICE).session(session).param("command", "query").param("initSql", encrypted).header("X-Referer-For", "2345"))
				.andExpect(content().string("Unauthorized, illegal request"));
		mvc.perform(post(SERVICE).session(session).param("command", "query").param("initSql", encrypted).header("X-Referer-For", "23456789"))
				.andExpect(jsonPath("$.root[0].name").value("b"));
	}
}
