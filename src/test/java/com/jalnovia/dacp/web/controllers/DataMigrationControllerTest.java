/*
 * Checks the migration endpoints on two small tables reset before each test: copying a query's
 * rows into a table after clearing it, copying a whole table from another data source beside the
 * rows already there, and a copy of no rows.
 */
package com.jalnovia.dacp.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DataMigrationControllerTest extends AbstractAppTest {

	@Before
	public void tables() {
		db.execute("create table if not exists t_migrate_src (id int, name varchar(20))");
		db.execute("create table if not exists t_migrate_dst (id int, name varchar(20), note varchar(10))");
		db.update("delete from t_migrate_src");
		db.update("insert into t_migrate_src values (1, 'a'), (2, 'b')");
		db.update("delete from t_migrate_dst");
		// The one old row shows whether a migration cleared the target or left it in place.
		db.update("insert into t_migrate_dst values (9, 'old', 'x')");
	}

	@Test
	public void copiesTheRowsOfASqlIntoATableClearingItFirst() throws Exception {
		mvc.perform(post("/dataMigration").session(signedIn()).param("migDataSql", "select id, name from t_migrate_src")
				.param("migInTabname", "t_migrate_dst").param("isTruncateMigInTabname", "true"))
				.andExpect(jsonPath("$.success").value("true"));
		// The truncate flag removed id 9, leaving only the copied a and b.
		assertEquals(Arrays.asList("a", "b"), db.queryForList("select name from t_migrate_dst order by id", String.class));
	}

	@Test
	public void copiesATableFromAnotherDataSourceAndAnEmptyCopySucceeds() throws Exception {
		JdbcTemplate src = new JdbcTemplate("TESTSRC");
		src.execute("create table if not exists t_migrate_src (id int, name varchar(20), extra varchar(5))");
		src.update("delete from t_migrate_src");
		src.update("insert into t_migrate_src values (3, 'c', 'e')");
		mvc.perform(post("/dataMigration4table").session(signedIn()).param("migOutTabname", "t_migrate_src")
				.param("migInTabname", "t_migrate_dst").param("sourceDs", "TESTSRC").param("targetDs", "METADB"))
				.andExpect(jsonPath("$.success").value("true"));
		// Without the truncate flag old row 9 stays: ordered by id descending, old comes before
		// the copied c.
		assertEquals(Arrays.asList("old", "c"), db.queryForList("select name from t_migrate_dst order by id desc", String.class));

		// No t_migrate_src row has an id above 5, so nothing is copied; the call still succeeds
		// and the target keeps its 2 rows.
		mvc.perform(post("/dataMigration").session(signedIn()).param("migDataSql", "select id from t_migrate_src where id > 5")
				.param("migInTabname", "t_migrate_dst").param("isTrancateSourceTable", "true"))
				.andExpect(jsonPath("$.success").value("true"));
		assertEquals(2, db.queryForObject("select count(*) from t_migrate_dst", Integer.class).intValue());
	}
}
