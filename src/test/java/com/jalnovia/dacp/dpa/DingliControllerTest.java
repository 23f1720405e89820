package com.jalnovia.dacp.dpa;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

public class DingliControllerTest extends AbstractAppTest {

	@Before
	public void rows() {
		db.update("delete from tablefile where xmlid like 'I6%'");
		db.update("delete from inter_cfg where xmlid like 'I6%'");
		db.update("delete from inter_log where inter_code like 'I6%'");
		db.update("delete from proc_schedule_target_log where target like 'I6%'");
		db.update("insert into tablefile (xmlid, dataname) values ('I6_T1', 'I6_USER_D')");
		db.update("insert into inter_cfg (xmlid, fullintercode, target_table) values ('I6_INTER_CFG', 'I6_INTER_1', 'I6_USER_D')");
		db.update("insert into inter_log values ('I6_INTER_1', '20160503', '2', '2016-05-04 01:02:03')");
	}

	@Test
	public void distributeQueuesTheTableForItsDataTime() throws Exception {
		mvc.perform(post("/dacpapi/schedule/distribute").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"table_name\":\"I6_USER_D\",\"op_time\":\"2016'05\"}"))
				.andExpect(jsonPath("$.dis_id").value("I6_T1")).andExpect(jsonPath("$.status").value("2"));
		assertEquals("2016'05", db.queryForObject(
				"select data_time from proc_schedule_target_log where target = 'I6_T1' and trigger_flag = 0", String.class));
	}

	@Test
	public void distributeOfAnUnknownTableFailsAndQueuesNothing() throws Exception {
		mvc.perform(post("/dacpapi/schedule/distribute").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"table_name\":\"I6_NONE\",\"op_time\":\"20160503\"}"))
				.andExpect(jsonPath("$.status").value("1"));
		assertEquals(0, (int) db.queryForObject("select count(*) from proc_schedule_target_log where target like 'I6%'", Integer.class));
	}

	@Test
	public void intercodeGivesTheInterfaceStatusOrMinusOne() throws Exception {
		mvc.perform(get("/dacpapi/Etl/intercode").session(signedIn()).param("table_name", "I6_USER_D").param("op_time", "20160503"))
				.andExpect(jsonPath("$.dis_id").value("I6_INTER_1")).andExpect(jsonPath("$.status").value("2"));
		mvc.perform(get("/dacpapi/Etl/intercode").session(signedIn()).param("table_name", "I6_USER_D").param("op_time", "20160504"))
				.andExpect(jsonPath("$.status").value("-1"));
	}
}
