/*
 * Sets up a screen whose filter form has one item with its own SQL cache, then checks that the
 * cache list names the configured DATASOURCE cache and the screen's cache, and that a query
 * translates codes through that screen cache.
 */
package com.jalnovia.dacp.web.controllers;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class CacheControllerTest extends AbstractAppTest {

	@Test
	public void namesTheConfiguredAndTheScreensCachesAndTranslatesThroughTheScreens() throws Exception {
		db.execute("create table if not exists t_cache_state (code varchar(2), label varchar(10))");
		db.update("delete from t_cache_state");
		db.update("insert into t_cache_state values ('1', '启用'), ('0', '停用')");
		db.update("delete from dacp_ve_widget where ve_id='VE_STATE_CACHE'");
		// Only the item with a cacheType becomes a cache; its SQL yields key and value columns,
		// and its dbName "state" appears upper-cased as the cache id STATE.
		db.update("insert into dacp_ve_widget (ve_id, class_name, parameters) values ('VE_STATE_CACHE', 've.FilterFormWidget', ?)",
				"{\"items\":[{\"dbName\":\"state\",\"fieldLabel\":\"状态\",\"dataSource\":\"METADB\",\"cacheType\":\"autoDefined\","
						+ "\"sql\":\"select code `key`, label `value` from t_cache_state\"},{\"dbName\":\"other\",\"fieldLabel\":\"其他\"}]}");
		mvc.perform(get("/cache/names").session(signedIn()).param("veId", "VE_STATE_CACHE"))
				.andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[0].cacheId").value("DATASOURCE"))
				.andExpect(jsonPath("$[1].cacheId").value("STATE"))
				.andExpect(jsonPath("$[1].cacheName").value("状态"));

		// Ordered by code, '0' comes first, so row 0 holds the label stored for '0' and row 1 the
		// label for '1'.
		mvc.perform(post("/newrecordService").session(signedIn()).param("command", "query")
				.param("initSql", "select code state from t_cache_state order by code")
				.param("cacheContext", "{\"veId\":\"VE_STATE_CACHE\",\"context\":[{\"STATE\":\"STATE\",\"cacheType\":\"autoDefined\"}]}"))
				.andExpect(jsonPath("$.root[0].STATE").value("停用"))
				.andExpect(jsonPath("$.root[1].STATE").value("启用"));
	}
}
