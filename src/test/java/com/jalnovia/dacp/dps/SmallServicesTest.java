/*
 * Covers several small endpoints. One reloads web properties into the DpsConfig singleton, one
 * reads a user's admin groups and team roles, and one reports the metadata database type. Two
 * connection tests report success or failure only through a message. The first test changes a
 * stored property directly in the table and then calls refresh, so the singleton's value is
 * checked after a reload.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.web.models.User;

import org.junit.Test;

public class SmallServicesTest extends AbstractAppTest {

	/**
	 * MariaDB database on localhost that both connection endpoints try to open.
	 */
	private static final String URL = "jdbc:mariadb://localhost:3306/dacp_team";

	@Test
	public void refreshesSettingsAndAnswersRolesAndDbType() throws Exception {
		webProperty("sync_url", "http://localhost/sync");
		db.update("update meta_web_property set pro_value='http://localhost/sync-changed' where pro_key='sync_url'");
		// The refresh rereads meta_web_property, so the changed row replaces the value seeded
		// above.
		mvc.perform(get("/dps/refreshWebProperty").session(signedIn())).andExpect(jsonPath("$.success").value(true));
		assertEquals("http://localhost/sync-changed", DpsConfig.getInstance().getProperty("sync_url"));

		db.update("replace into metagroup values ('G_ADMIN', 'admin')");
		db.update("replace into metagroupuser values ('G_ADMIN', 'roles_user')");
		db.update("replace into meta_team_role_user values ('T_DEV', 'roles_user', 'teamMgr'), ('T_X', 'roles_user', 'dev')");
		// The user comes from the userInfo session attribute. Only roles for T_DEV are returned,
		// so the 'dev' role on T_X is left out and team has one entry.
		mvc.perform(get("/dps/getUserRoles").param("teamCode", "T_DEV").sessionAttr("userInfo", new User("roles_user", "Roles")))
				.andExpect(jsonPath("$.admin[0]").value("admin")).andExpect(jsonPath("$.team.length()").value(1))
				.andExpect(jsonPath("$.team[0]").value("teamMgr"));
		// The answer is the plain type name, not JSON.
		mvc.perform(get("/getMetaDbType").session(signedIn())).andExpect(content().string("mysql"));
	}

	@Test
	public void testsDatabaseConnections() throws Exception {
		// /dps/conntest takes the password DES-encrypted ("dacp"), /dps/db/conntest plain
		mvc.perform(post("/dps/conntest").session(signedIn()).param("driver", "org.mariadb.jdbc.Driver").param("url", URL).param("username", "dacp")
				.param("password", "uX4xRq3/aX8=")).andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg").value("连接成功!"));
		// A wrong password gives success false and a failure message rather than an error status.
		mvc.perform(post("/dps/conntest").session(signedIn()).param("driver", "org.mariadb.jdbc.Driver").param("url", URL).param("username", "dacp")
				.param("password", "wrong")).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("连接失败!"));
		// This endpoint answers under 'message', not 'msg', and takes the password as it is given.
		mvc.perform(post("/dps/db/conntest").session(signedIn()).param("driver", "org.mariadb.jdbc.Driver").param("url", URL).param("username", "dacp")
				.param("password", "dacp")).andExpect(jsonPath("$.message").value("连接成功!"));
		// An unknown driver class is reported the same way as a failed connection.
		mvc.perform(post("/dps/db/conntest").session(signedIn()).param("driver", "no.such.Driver").param("url", URL).param("username", "dacp")
				.param("password", "dacp")).andExpect(jsonPath("$.message").value("连接失败!"));
	}
}
