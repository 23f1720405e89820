/*
 * Checks the JDBC layer against the TESTSRC and METADB data sources. Named templates must resolve
 * configured sources and refuse unknown names. The sqlUpdate and sqlQuery beans take one scratch
 * table, t_core, through create, batch insert, update and delete, and then through a paged,
 * value-mapped query. The table is dropped first, so a rerun starts from an empty table and the
 * counts stay exact.
 */
package com.jalnovia.dacp.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.jdbc.datastore.SqlUpdate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JdbcTemplateTest extends AbstractAppTest {

	@Test
	public void namedTemplateReachesMetadbcfgSourceWithEncryptedPassword() {
		// database() is MySQL's current-schema function, so this pins which schema TESTSRC
		// connects to. The second check pins the type the template reports for that source.
		assertEquals("dacp_src", new JdbcTemplate("TESTSRC").queryForObject("select database()", String.class));
		assertEquals("mysql", new JdbcTemplate("TESTSRC").getDatabaseType());
		assertEquals(db.queryForObject("select database()", String.class), new JdbcTemplate("METADB").queryForObject("select database()", String.class));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownDataSourceIsRefused() {
		// The constructor alone must throw for a name with no configured source, so the failure
		// comes before any SQL runs.
		new JdbcTemplate("NO_SUCH_DS");
	}

	@Test
	public void sqlUpdateAndSqlQueryRoundTrip() {
		SqlUpdate update = (SqlUpdate) BeanFactory.getBean("sqlUpdate");
		SqlQuery query = (SqlQuery) BeanFactory.getBean("sqlQuery");
		update.execute("TESTSRC", "drop table if exists t_core");
		// execute answers with a Map, and its success entry is expected to be the Boolean true,
		// not a string.
		assertEquals(true, ((Map) update.execute("TESTSRC", "create table t_core (id int primary key, name varchar(20), state char(1))")).get("success"));
		List<Map<String, Object>> rows = Arrays.asList(row(1, "a", "1"), row(2, "b", "0"), row(3, "c", "1"));
		// cud matches rows on the id column named here, and inserting the three rows is expected
		// to report count 3.
		assertEquals(3, ((Map) update.cud("insert", "TESTSRC", "t_core", "id", rows)).get("count"));
		assertEquals(1, ((Map) update.cud("update", "TESTSRC", "t_core", "id", Collections.singletonList(row(2, "bb", "0")))).get("count"));
		// A delete needs only the key, so row(3, null, null) carries just id.
		assertEquals(1, ((Map) update.cud("delete", "TESTSRC", "t_core", "id", Collections.singletonList(row(3, null, null)))).get("count"));

		Map<String, Object> states = new HashMap<String, Object>();
		states.put("1", "on");
		states.put("0", "off");
		// After the delete, ids 1 and 2 remain. The expected row is id 2 ("bb"), so the two "1"
		// arguments give one row after skipping one, while total still counts both rows. The STATE
		// map turns the code "0" into "off".
		SqlQueryResultVo page = query.queryLimit("select id, name, state from t_core order by id", "TESTSRC", "1", "1",
				Collections.singletonMap("STATE", states), false);
		assertEquals(2, page.getTotal());
		assertEquals(1, page.getRoot().size());
		// Plain columns come back under upper-case keys (NAME), yet the mapped value is read under
		// the lower-case state.
		assertEquals("bb", page.getRoot().get(0).get("NAME"));
		assertEquals("off", page.getRoot().get(0).get("state"));
		// With no key column, an update is expected to report success as false rather than throw.
		assertTrue(((Map) update.cud("update", "TESTSRC", "t_core", null, rows)).get("success").equals(false));
	}

	/**
	 * Builds an insertion-ordered row. When name is null only id is put, which is the shape a
	 * delete by key takes.
	 */
	private Map<String, Object> row(int id, String name, String state) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		if (name != null) {
			row.put("name", name);
			row.put("state", state);
		}
		return row;
	}
}
