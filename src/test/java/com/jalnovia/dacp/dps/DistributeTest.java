/*
 * Checks the distribution endpoints against the shared test database. The config list is filtered
 * by team code, so only one of the two seeded configs comes back. A manual distribution request
 * writes one new log row, and the test reads that row back by the id it worked out beforehand.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class DistributeTest extends AbstractAppTest {

	@Test
	public void listsConfigsAndLogsManualDistribution() throws Exception {
		db.update("replace into distribute_cfg_oracle values ('DIS_USER_DAY', 'dis_user_day', 'T_DISTRIBUTE'), ('DIS_OTHER', 'other', 'T_OTHER_DIST')");
		mvc.perform(post("/distribute/cfgOracle").session(signedIn()).param("team_code", "T_DISTRIBUTE"))
				.andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].dis_code").value("dis_user_day"));
		// The test expects the new row to take max(dis_log_id) + 1, so the id is read before the
		// request. coalesce gives 1 when the log table is empty.
		int next = db.queryForObject("select coalesce(max(dis_log_id), 0) + 1 from distribute_log_oracle", Integer.class);
		mvc.perform(post("/distribute/logOracle").session(signedIn()).param("dis_cfg_id", "DIS_USER_DAY").param("data_time", "20240131"))
				.andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.num").value(1));
		// concat_ws joins the four columns with '|', so one string compare checks the config, the
		// date, status 0 and trigger flag 1 of the new row.
		assertEquals("DIS_USER_DAY|20240131|0|1", db.queryForObject("select concat_ws('|', dis_cfg_id, data_time, dis_status, is_tigger) from distribute_log_oracle where dis_log_id=?",
				String.class, next));
	}
}
