/*
 * Sends grant and revoke requests from team T_GRANT_OWNER to team T_GRANT_READER through one audit
 * endpoint, built by the two grant helpers. The outcome is checked in MySQL's own table
 * privileges, in audit_log, and, for hive databases with the ranger setting on, in a ranger policy
 * kept at a stub path on this server. Hive table grants for the reader are collected into one
 * named policy whose table list and version change with each effective grant or revoke. The policy
 * is removed when its last table is revoked. The last test checks the table lists of the grant
 * screen.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Table read grants of team T_GRANT_READER on team T_GRANT_OWNER's database (test-data.sql), and the table lists of the grant
 * screen.
 */
public class TableGrantTest extends AbstractAppTest {

	/**
	 * The port is needed to point the ranger URL at this running server.
	 */
	@LocalServerPort
	private int port;

	/**
	 * Grants with the select action.
	 */
	private MockHttpServletRequestBuilder grant(String xmlId, String db, String grantType) {
		return grant(xmlId, db, grantType, "select");
	}

	/**
	 * db is a base name: the owner's database is db plus 'a' and the reader's is db plus 'b', so
	 * 'team_grant' gives team_granta and team_grantb.
	 */
	private MockHttpServletRequestBuilder grant(String xmlId, String db, String grantType, String action) {
		return get("/dps/datapro/dealAuditRequestByJDBC").session(signedIn()).param("xmlId", xmlId).param("action", action)
				.param("source_team_code", "T_GRANT_OWNER").param("target_team_code", "T_GRANT_READER").param("source_dbname", db + "a")
				.param("target_dbname", db + "b").param("grantType", grantType);
	}

	@Test
	public void grantsAndRevokesTableReadOnTeamDatabase() throws Exception {
		// tableall ties xmlid X_ORDERS to table t_granted_orders in the owner database
		// team_granta.
		db.update("replace into tableall values ('X_ORDERS', 'team_granta', 't_granted_orders', null)");
		// msg echoes the statement that was run, naming the reader's account team_grant_reader.
		mvc.perform(grant("X_ORDERS", "team_grant", "grant")).andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.msg").value("grant select on t_granted_orders to team_grant_reader"));
		// mysql.tables_priv is MySQL's own record, so the grant is checked where it takes effect,
		// on database dacp_team_grant.
		String privileges = "select table_priv from mysql.tables_priv where user='team_grant_reader' and db='dacp_team_grant' and table_name='t_granted_orders'";
		assertEquals(Arrays.asList("Select"), db.queryForList(privileges, String.class));
		// The newest audit_log row records the request with exec_status '1'.
		assertEquals("1", db.queryForObject("select exec_status from audit_log where id=(select max(id) from audit_log)", String.class));
		mvc.perform(grant("X_ORDERS", "team_grant", "revoke")).andExpect(jsonPath("$.success").value(true));
		// After the revoke the privilege row is gone entirely.
		assertEquals(Collections.emptyList(), db.queryForList(privileges, String.class));
	}

	@Test
	public void refusesUnknownTablesTeamsAndPrivileges() throws Exception {
		// Refusals in turn: an unknown xmlid, then a base name with no team database, then an
		// action outside the supported privileges.
		mvc.perform(grant("X_NO_SUCH_TABLE", "team_grant", "grant")).andExpect(jsonPath("$.msg").value("未找到授权表信息"));
		db.update("replace into tableall values ('X_ORDERS', 'team_granta', 't_granted_orders', null)");
		mvc.perform(grant("X_ORDERS", "none_db", "grant")).andExpect(jsonPath("$.msg").value("未找到授权团队数据库配置信息"));
		// An action carrying a second statement is refused as a whole and echoed back in the
		// message.
		mvc.perform(grant("X_ORDERS", "team_grant", "grant", "select;drop table t_granted_orders"))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("不支持此类权限：select;drop table t_granted_orders"));
	}

	@Test
	public void keepsHiveTableGrantsInOneRangerPolicy() throws Exception {
		// Switches hive grants to ranger and points the ranger API at a stub path on this server.
		webProperty("com.jalnovia.dacp.dps.audit.isRanger", "true");
		webProperty("com.jalnovia.dacp.dps.ocdp4.rangerUrl", "http://localhost:" + port + "/stubs/ranger/service/public/v2/api/policy");
		db.update("replace into data_trans_database (dbname, team_code, driverClassName, url, username) values "
				+ "('hive_shareda', 'T_GRANT_OWNER', 'org.apache.hive.jdbc.HiveDriver', 'jdbc:hive2://localhost:10000/hive_shared', 'hive'),"
				+ "('hive_sharedb', 'T_GRANT_READER', 'org.apache.hive.jdbc.HiveDriver', 'jdbc:hive2://localhost:10000/hive_shared', 'reader')");
		// XH_TWO covers t_a and t_b and XH_ONE only t_b, so revoking XH_ONE takes t_b out of the
		// policy that the XH_TWO grant built.
		db.update("replace into tableall values ('XH_TWO', 'hive_shareda', 't_a', null), ('XH_TWO', 'hive_shareda', 't_b', null), ('XH_ONE', 'hive_shareda', 't_b', null)");
		// Deleting any earlier policy row makes the first grant create the policy anew.
		db.update("delete from ocdp_ranger_policy where policy_name='dacp-select-hive_shared-reader'");
		mvc.perform(grant("XH_TWO", "hive_shared", "grant")).andExpect(jsonPath("$.success").value(true));
		// The id is kept to fetch the policy and later to check that it is removed.
		String id = db.queryForObject("select id from ocdp_ranger_policy where policy_name='dacp-select-hive_shared-reader'", String.class);
		mvc.perform(grant("XH_ONE", "hive_shared", "revoke")).andExpect(jsonPath("$.success").value(true));
		// revoking a table not granted changes nothing
		mvc.perform(grant("XH_ONE", "hive_shared", "revoke")).andExpect(jsonPath("$.msg").value("取消授权成功"));
		// getPolicy returns the policy JSON as a string inside msg, so it is parsed twice.
		JSONObject policy = new JSONObject(new JSONObject(mvc.perform(get("/dps/ocdp4/getPolicy").session(signedIn()).param("id", id))
				.andReturn().getResponse().getContentAsString()).getString("msg"));
		assertEquals("[\"t_a\"]", policy.getJSONObject("resources").getJSONObject("table").getJSONArray("values").toString());
		// Version 2 is the creating grant plus one effective revoke; the repeated revoke left the
		// version unchanged.
		assertEquals(2, policy.getInt("version"));
		// The ranger revoke is audited with seq_no 'revoke-t_b' and exec_lang 'ranger'.
		assertTrue(db.queryForObject("select count(*) from audit_log where seq_no='revoke-t_b' and exec_lang='ranger'", Integer.class) > 0);
		// revoking the last table drops the policy
		mvc.perform(grant("XH_TWO", "hive_shared", "revoke")).andExpect(jsonPath("$.msg").value("取消授权成功"));
		assertEquals(0, (int) db.queryForObject("select count(*) from ocdp_ranger_policy where id=?", Integer.class, id));
		// The stub answers code 404 for the dropped policy.
		mvc.perform(get("/dps/ocdp4/getPolicy").session(signedIn()).param("id", id)).andExpect(jsonPath("$.code").value("404"));
	}

	@Test
	public void listsTablesForTheGrantScreen() throws Exception {
		// Three tables in db_grant_list, the third marked closed.
		db.update("replace into tablefile (xmlid, dbname, dataname, datacnname, open_state) values ('X_GRANTLIST_1', 'db_grant_list', 't1', '一', '开放'),"
				+ "('X_GRANTLIST_2', 'db_grant_list', 't2', '二', '开放'), ('X_GRANTLIST_3', 'db_grant_list', 't3', '三', '关闭')");
		// T_GRANT_LIST has t1 granted and t2 only applied for; t3 has no team row.
		db.update("replace into meta_team_object (xmlid, team_code, objname, audit_status) values ('X_GRANTLIST_1', 'T_GRANT_LIST', 't1', 'grant-pass'),"
				+ "('X_GRANTLIST_2', 'T_GRANT_LIST', 't2', 'apply')");
		// Only the granted table t1 is listed.
		mvc.perform(post("/tableauth/gettable").session(signedIn()).param("teamCode", "T_GRANT_LIST").param("page", "1").param("rows", "10"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].datacnname").value("一"));
		// Passing the quoted xmlid of the only granted table leaves total 0, so the given ids are
		// left out of the list.
		mvc.perform(post("/tableauth/gettable").session(signedIn()).param("teamCode", "T_GRANT_LIST").param("page", "1").param("rows", "10")
				.param("xmlid", "'X_GRANTLIST_1'")).andExpect(jsonPath("$.total").value(0));
		// Returns only t2, the open table that is applied for but not granted; t1 is granted and
		// t3 is closed.
		mvc.perform(post("/tableauth/getalltable").session(signedIn()).param("teamCode", "T_GRANT_LIST").param("dbName", "db_grant_list").param("page", "1")
				.param("rows", "10")).andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].DATANAME").value("t2"));
		// The search text finds the database HIVE_TENANT from the test data.
		mvc.perform(post("/tableauth/getalldb").session(signedIn()).param("searchText", "tenant database"))
				.andExpect(jsonPath("$.data[0].dbname").value("HIVE_TENANT"));
	}
}
