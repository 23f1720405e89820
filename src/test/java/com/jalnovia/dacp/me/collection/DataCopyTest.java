package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.me.collection.relationbase.RelationDataBase;
import com.jalnovia.dacp.me.collection.reldb.RelDataBaseCollect;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Rows copied by SQL from a source of metadbcfg into a table of the program's database. */
public class DataCopyTest extends AbstractAppTest {

	private static final String TABLES = "select concat('SRC_I13-', table_name) xmlid, table_name dataname, table_comment datacnname, table_schema schema_name,"
			+ " 'SRC_I13' dbname, table_rows rownum_val from information_schema.tables where table_schema = database()";

	private Map<String, Object> task(String xmlid, String sourceDs) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("xmlid", xmlid);
		params.put("migDataSql", TABLES);
		params.put("migInTabname", "dag_collect_table");
		params.put("sourceDs", sourceDs);
		params.put("targetDs", "METADB");
		params.put("migInColumns", "");
		return params;
	}

	@Test
	public void sourceTablesAreCopiedBackedUpAndLogged() throws Exception {
		new RelationDataBase().migerate(task("i13-copy", "SRC_I13"));
		new RelationDataBase().migerate(task("i13-copy", "SRC_I13"));
		assertEquals("[src_customer customers 2, src_order_20240115  3, v_customer_amount VIEW ]", db.queryForList(
				"select concat_ws(' ', dataname, datacnname, ifnull(rownum_val, '')) from dag_collect_table where dbname='SRC_I13' order by 1", String.class).toString());
		assertEquals(3, (int) db.queryForObject("select count(*) from dag_collect_table_his where dbname='SRC_I13' and baktime=(select max(baktime) from dag_collect_table_his)", Integer.class));
		assertEquals("success 3 3", db.queryForObject("select concat_ws(' ', status, sour_record, targ_record) from dag_collect_monitor where xmlid='i13-copy' order by starttime desc limit 1", String.class));
	}

	@Test
	public void unknownSourceIsLoggedAsAnError() throws Exception {
		new RelationDataBase().migerate(task("i13-copy-bad", "NO_SUCH_SRC"));
		assertEquals("error(not fount datasource) -1", db.queryForObject("select concat_ws(' ', status, targ_record) from dag_collect_monitor where xmlid='i13-copy-bad' order by starttime desc limit 1", String.class));
	}

	@Test
	public void olderVersionCopiesOverRawJdbcSettings() throws Exception {
		db.update("delete from dag_collect_columns where dbname='SRC_I13_OLD'");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("migDataSql", "select 'SRC_I13_OLD' dbname, table_name dataname, column_name colname, ordinal_position col_seq from information_schema.columns where table_schema = database()");
		params.put("migInTabname", "dag_collect_columns");
		params.put("sourDriverClass", "org.mariadb.jdbc.Driver");
		params.put("sourUrl", "jdbc:mysql://localhost:3306/dacp_src_i13");
		params.put("sourUserName", "dacp");
		params.put("sourPassword", "dacp");
		new RelDataBaseCollect().collect(params);
		assertEquals(7, (int) db.queryForObject("select count(*) from dag_collect_columns where dbname='SRC_I13_OLD'", Integer.class));
	}
}
