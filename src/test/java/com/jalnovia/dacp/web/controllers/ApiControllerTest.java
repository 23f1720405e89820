/*
 * Drives the /meta/api service with rows of meta_service_list: a sqlQuery entry answers paged
 * queries and writes through its table, a statement runs on the data source the entry names, and
 * an unknown id or another api type is not served.
 */
package com.jalnovia.dacp.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import org.junit.Test;

public class ApiControllerTest extends AbstractAppTest {

	@Test
	public void answersAnApiWithItsStoredSqlAndWritesItsTable() throws Exception {
		db.execute("create table if not exists t_meta_api_rows (id int primary key, name varchar(20))");
		// Emptied first so the counts below hold on a rerun against the same database.
		db.update("delete from t_meta_api_rows");
		db.update("insert into t_meta_api_rows values (1, 'a'), (2, 'b'), (3, 'c')");
		db.update("replace into meta_service_list values ('META_API_ROWS', 'rows', '行', 'sqlQuery', 'METADB', 't_meta_api_rows', 'id', 'select id, name from t_meta_api_rows')");
		// where id > 1 leaves ids 2 and 3, so total is 2; start 1 with limit 1 skips b and returns
		// only c.
		mvc.perform(get("/meta/api/META_API_ROWS").session(signedIn()).param("where", "id > 1").param("limit", "1").param("start", "1"))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.root[0].name").value("c"));
		mvc.perform(post("/meta/api/META_API_ROWS").session(signedIn()).param("command", "update").param("records", "[{\"id\":1,\"name\":\"z\"}]"))
				.andExpect(jsonPath("$.count").value(1));
		assertEquals("z", db.queryForObject("select name from t_meta_api_rows where id=1", String.class));
	}

	@Test
	public void runsTheStoredStatementOnTheApisDataSource() throws Exception {
		JdbcTemplate src = new JdbcTemplate("TESTSRC");
		src.execute("create table if not exists t_meta_api_exec (n int)");
		src.update("delete from t_meta_api_exec");
		// api_database points the entry at TESTSRC, so the stored insert lands there and not in
		// the default database.
		db.update("replace into meta_service_list (api_id, api_type, api_database, sql_text) values "
				+ "('META_API_EXEC', 'sqlQuery', 'TESTSRC', 'insert into t_meta_api_exec values (1)')");
		mvc.perform(post("/meta/api/META_API_EXEC").session(signedIn()).param("command", "executeSQL")).andExpect(jsonPath("$.count").value(1));
		assertEquals(1, src.queryForObject("select count(*) from t_meta_api_exec", Integer.class).intValue());
	}

	@Test
	public void anUnknownApiOrTypeIsNotServed() throws Exception {
		db.update("replace into meta_service_list (api_id, api_type, sql_text) values ('META_API_REST', 'restCall', 'select 1')");
		mvc.perform(get("/meta/api/NOT_CONFIGURED").session(signedIn())).andExpect(content().string("此API还未支持，请确认"));
		// A restCall entry exists but is not served: the body is empty, unlike the fixed message
		// for an unknown id.
		mvc.perform(get("/meta/api/META_API_REST").session(signedIn())).andExpect(content().string(""));
	}
}
