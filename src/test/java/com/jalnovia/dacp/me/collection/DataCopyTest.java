/*
 * Runs the data-copy task through runTask, then reads the program's database to see what the task
 * left behind: the target table, its history table and the monitor log. The task helper fills the
 * keys every case shares, so only the source name changes between cases.
 */
package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.me.collection.relationbase.RelationDataBase;
import com.jalnovia.dacp.me.collection.reldb.RelDataBaseCollect;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Rows copied by SQL from a source of metadbcfg into a table of the program's database. */
public class DataCopyTest extends AbstractTaskTest {

	/**
	 * Runs on the source and shapes each of its tables into a dag_collect_table row. The source
	 * name is prefixed to the table name to form xmlid, table_rows lands in rownum_val, and
	 * database() limits the rows to the schema of the source connection.
	 */
	private static final String TABLES = "select concat('SRC_MARIADB-', table_name) xmlid, table_name dataname, table_comment datacnname, table_schema schema_name,"
			+ " 'SRC_MARIADB' dbname, table_rows rownum_val from information_schema.tables where table_schema = database()";

	private Map<String, Object> task(String sourceDs) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("migDataSql", TABLES);
		params.put("migInTabname", "dag_collect_table");
		params.put("sourceDs", sourceDs);
		params.put("targetDs", "METADB");
		params.put("migInColumns", "");
		return params;
	}

	@Test
	public void sourceTablesAreCopiedBackedUpAndLogged() throws Exception {
		// The first run fills the target, so the second run finds rows it can back up into the
		// history table.
		runTask("DATA_COPY_TABLES", RelationDataBase.class, "migerate", task("SRC_MARIADB")).andExpect(jsonPath("$.code").value("200"));
		runTask("DATA_COPY_TABLES", RelationDataBase.class, "migerate", task("SRC_MARIADB")).andExpect(jsonPath("$.code").value("200"));
		// Three source objects give three rows, not six, so the second run replaced the rows
		// rather than adding to them. A table without a comment leaves two spaces, and the view
		// has no row count, which ifnull turns into an empty string.
		assertEquals("[src_customer customers 2, src_order_20240115  3, v_customer_amount VIEW ]", db.queryForList(
				"select concat_ws(' ', dataname, datacnname, ifnull(rownum_val, '')) from dag_collect_table where dbname='SRC_MARIADB' order by 1", String.class).toString());
		// The most recent backup holds three rows, one for each copied object.
		assertEquals(3, (int) db.queryForObject("select count(*) from dag_collect_table_his where dbname='SRC_MARIADB' and baktime=(select max(baktime) from dag_collect_table_his)", Integer.class));
		// The newest monitor row records the status, then the rows read and the rows written:
		// three of each.
		assertEquals("success 3 3", db.queryForObject("select concat_ws(' ', status, sour_record, targ_record) from dag_collect_monitor where xmlid='DATA_COPY_TABLES' order by starttime desc limit 1", String.class));
	}

	@Test
	public void unknownSourceIsLoggedAsAnError() throws Exception {
		runTask("DATA_COPY_UNKNOWN_SOURCE", RelationDataBase.class, "migerate", task("NO_SUCH_SRC")).andExpect(jsonPath("$.code").value("200"));
		// The request still answers code 200, so the failure shows only here, with a target count
		// of -1.
		assertEquals("error(not fount datasource) -1", db.queryForObject("select concat_ws(' ', status, targ_record) from dag_collect_monitor where xmlid='DATA_COPY_UNKNOWN_SOURCE' order by starttime desc limit 1", String.class));
	}

	@Test
	public void olderVersionCopiesOverRawJdbcSettings() throws Exception {
		db.update("delete from dag_collect_columns where dbname='SRC_RAW_JDBC'");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("migDataSql", "select 'SRC_RAW_JDBC' dbname, table_name dataname, column_name colname, ordinal_position col_seq from information_schema.columns where table_schema = database()");
		params.put("migInTabname", "dag_collect_columns");
		// The collector is given an explicit driver, URL and account rather than a named source.
		params.put("sourDriverClass", "org.mariadb.jdbc.Driver");
		params.put("sourUrl", "jdbc:mysql://localhost:3306/dacp_collect_src");
		params.put("sourUserName", "dacp");
		params.put("sourPassword", "dacp");
		// Process-list ids grow, so every connection the task opens gets an id above this one. If
		// none remains open on the source schema afterwards, the collector has closed its
		// connections.
		long lastConnection = db.queryForObject("select max(id) from information_schema.processlist", Long.class);
		runTask("DATA_COPY_RAW_JDBC", RelDataBaseCollect.class, "collect", params).andExpect(jsonPath("$.code").value("200"));
		assertEquals(7, (int) db.queryForObject("select count(*) from dag_collect_columns where dbname='SRC_RAW_JDBC'", Integer.class));
		assertEquals(0, (int) db.queryForObject("select count(*) from information_schema.processlist where id > ? and db = 'dacp_collect_src'", Integer.class, lastConnection));
	}
}
