/*
 * Collects tables, columns and views from relational sources into the metadata tables. This
 * happens either through /collectservice/{db}, which answers with the id of the new collection, or
 * through the Oracle and DB2 adapters run as tasks. Each check reads back by that collection id:
 * the status in dag_clt_version, tables in tableall_cj, columns in columnall_cj and views in
 * dag_clt_views. The merged rows are read from tablefile and tableview by source name.
 */
package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.collection.reldb.adapter.Db2CollectionAdapter;
import com.jalnovia.dacp.me.collection.reldb.adapter.OracleCollectionAdapter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.jayway.jsonpath.JsonPath;

/** Collection of tables, columns and views from the sources of test-data.sql into the metadata store. */
public class RelDbCollectionTest extends AbstractTaskTest {

	/**
	 * Fails unless the answer has code 200, and returns the result field, the collection id that
	 * the later queries filter on.
	 */
	private String collect(String dbName) throws Exception {
		String body = mvc.perform(get("/collectservice/" + dbName).session(signedIn())).andExpect(jsonPath("$.code").value("200"))
				.andReturn().getResponse().getContentAsString();
		return JsonPath.read(body, "$.result");
	}

	@Test
	public void mysqlSourceThroughControllerStoresTablesColumnsViewsUnderTheReturnedId() throws Exception {
		String id = collect("SRC_MARIADB");
		assertEquals("complete", db.queryForObject("select collectstatus from dag_clt_version where xmlid=?", String.class, id));
		// One line per table, with name, type and row count, where the view's missing count shows
		// as null. Only rows flagged latest are counted.
		assertEquals("[src_customer BASE TABLE 2, src_order_20240115 BASE TABLE 3, v_customer_amount VIEW null]", db.queryForList(
				"select concat_ws(' ', dataname, datatype, ifnull(rownum_val, 'null')) t from tableall_cj where collectno=? and islatest='yes' order by 1",
				String.class, id).toString());
		// A table whose name ends in a run of digits is expected to be stored under the model name
		// src_order_YYYYMMDD.
		assertEquals("src_order_YYYYMMDD", db.queryForObject("select modeltab from tableall_cj where collectno=? and dataname like 'src_order%'", String.class, id));
		assertEquals(7, (int) db.queryForObject("select count(*) from columnall_cj where collectno=?", Integer.class, id));
		assertEquals("v_customer_amount", db.queryForObject("select table_name from dag_clt_views where clt_no=?", String.class, id));
		// The merged tablefile rows use upper-case names, and the suffixed table appears only
		// under its model name.
		assertEquals(3, (int) db.queryForObject("select count(*) from tablefile where dbname='SRC_MARIADB' and dataname in ('SRC_CUSTOMER','SRC_ORDER_YYYYMMDD','V_CUSTOMER_AMOUNT')", Integer.class));
		assertEquals(1, (int) db.queryForObject("select count(*) from tableview where dbname='SRC_MARIADB' and view_name='v_customer_amount'", Integer.class));
	}

	@Test
	public void oracleAndDb2AdaptersCollectFromTheAllViewsCatalogAsTasks() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sourceDs", "SRC_ORACLE");
		params.put("owners", "dacp_collect_src");
		// Both adapters read the same SRC_ORACLE source and owner. Each pass therefore takes the
		// latest collection of that source, which is the one this pass just made.
		for (Class<?> adapter : new Class<?>[] { OracleCollectionAdapter.class, Db2CollectionAdapter.class }) {
			runTask("COLLECT_BY_" + adapter.getSimpleName(), adapter, "collect", params).andExpect(jsonPath("$.code").value("200"));
			String id = db.queryForObject("select xmlid from dag_clt_version where dbname='SRC_ORACLE' and islatest='yes'", String.class);
			assertEquals("complete", db.queryForObject("select collectstatus from dag_clt_version where xmlid=?", String.class, id));
			// concat_ws skips a null but not an empty string. The trailing space means the second
			// table's comment is stored empty.
			assertEquals("[src_customer customers, src_order_20240115 ]", db.queryForList(
					"select concat_ws(' ', dataname, datacnname) from tableall_cj where collectno=? order by 1", String.class, id).toString());
			assertEquals(1, (int) db.queryForObject("select count(*) from dag_clt_views where clt_no=? and table_name='v_customer_amount'", Integer.class, id));
		}
	}

	@Test
	public void laterCollectionMergesANewSourceTableAndUnknownSourceFails() throws Exception {
		collect("SRC_MARIADB");
		JdbcTemplate source = new JdbcTemplate("SRC_MARIADB");
		// The table is created only for this test, and the finally block drops it so later
		// collections of the source see the same tables.
		source.execute("create table if not exists src_added (id int)");
		try {
			// Any earlier merged row is deleted first, so a count of 1 proves this collection
			// added the new table.
			db.update("delete from tablefile where dbname='SRC_MARIADB' and dataname='SRC_ADDED'");
			collect("SRC_MARIADB");
			assertEquals(1, (int) db.queryForObject("select count(*) from tablefile where dbname='SRC_MARIADB' and dataname='SRC_ADDED'", Integer.class));
		} finally {
			source.execute("drop table src_added");
		}
		// An unknown source name is expected to answer code 999.
		mvc.perform(get("/collectservice/NO_SUCH_SRC").session(signedIn())).andExpect(jsonPath("$.code").value("999"));
	}
}
