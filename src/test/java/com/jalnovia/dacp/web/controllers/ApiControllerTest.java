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
		db.execute("create table if not exists t_i4_api (id int primary key, name varchar(20))");
		db.update("delete from t_i4_api");
		db.update("insert into t_i4_api values (1, 'a'), (2, 'b'), (3, 'c')");
		db.update("replace into meta_service_list values ('I4_A1', 'rows', '行', 'sqlQuery', 'METADB', 't_i4_api', 'id', 'select id, name from t_i4_api')");
		mvc.perform(get("/meta/api/I4_A1").session(signedIn()).param("where", "id > 1").param("limit", "1").param("start", "1"))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.root[0].name").value("c"));
		mvc.perform(post("/meta/api/I4_A1").session(signedIn()).param("command", "update").param("records", "[{\"id\":1,\"name\":\"z\"}]"))
				.andExpect(jsonPath("$.count").value(1));
		assertEquals("z", db.queryForObject("select name from t_i4_api where id=1", String.class));
	}

	@Test
	public void runsTheStoredStatementOnTheApisDataSource() throws Exception {
		JdbcTemplate src = new JdbcTemplate("TESTSRC");
		src.execute("create table if not exists t_i4_api_src (n int)");
		src.update("delete from t_i4_api_src");
		db.update("replace into meta_service_list (api_id, api_type, api_database, sql_text) values "
				+ "('I4_A3', 'sqlQuery', 'TESTSRC', 'insert into t_i4_api_src values (1)')");
		mvc.perform(post("/meta/api/I4_A3").session(signedIn()).param("command", "executeSQL")).andExpect(jsonPath("$.count").value(1));
		assertEquals(1, src.queryForObject("select count(*) from t_i4_api_src", Integer.class).intValue());
	}

	@Test
	public void anUnknownApiOrTypeIsNotServed() throws Exception {
		db.update("replace into meta_service_list (api_id, api_type, sql_text) values ('I4_A2', 'restCall', 'select 1')");
		mvc.perform(get("/meta/api/I4_NONE").session(signedIn())).andExpect(content().string("此API还未支持，请确认"));
		mvc.perform(get("/meta/api/I4_A2").session(signedIn())).andExpect(content().string(""));
	}
}
