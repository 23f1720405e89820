/*
 * Tests the schedule and interface endpoints under /dacpapi against rows all prefixed DINGLI. The
 * data table DINGLI_USER_D maps to the tablefile entry DINGLI_TABLE and to the interface
 * DINGLI_USER_INTER, which has a log row for 20160503 with status 2. distribute is expected to
 * queue a target log row for the table, and intercode reports the interface status for one
 * op_time, or -1 when none is logged.
 */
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
		// Every table is cleared by the DINGLI prefix, so queued rows from earlier runs are not
		// counted by the tests.
		db.update("delete from tablefile where xmlid like 'DINGLI%'");
		db.update("delete from inter_cfg where xmlid like 'DINGLI%'");
		db.update("delete from inter_log where inter_code like 'DINGLI%'");
		db.update("delete from proc_schedule_target_log where target like 'DINGLI%'");
		db.update("insert into tablefile (xmlid, dataname) values ('DINGLI_TABLE', 'DINGLI_USER_D')");
		db.update("insert into inter_cfg (xmlid, fullintercode, target_table) values ('DINGLI_INTER_CFG', 'DINGLI_USER_INTER', 'DINGLI_USER_D')");
		// The log row ties DINGLI_USER_INTER and day 20160503 to status 2, which intercode is
		// expected to return.
		db.update("insert into inter_log values ('DINGLI_USER_INTER', '20160503', '2', '2016-05-04 01:02:03')");
	}

	@Test
	public void distributeQueuesTheTableForItsDataTime() throws Exception {
		// The op_time contains an apostrophe, and the assertion below expects it to be stored
		// unchanged as data_time.
		mvc.perform(post("/dacpapi/schedule/distribute").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"table_name\":\"DINGLI_USER_D\",\"op_time\":\"2016'05\"}"))
				.andExpect(jsonPath("$.dis_id").value("DINGLI_TABLE")).andExpect(jsonPath("$.status").value("2"));
		assertEquals("2016'05", db.queryForObject(
				"select data_time from proc_schedule_target_log where target = 'DINGLI_TABLE' and trigger_flag = 0", String.class));
	}

	@Test
	public void distributeOfAnUnknownTableFailsAndQueuesNothing() throws Exception {
		// An unknown table name gives status 1, and the count below checks that nothing was
		// queued.
		mvc.perform(post("/dacpapi/schedule/distribute").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"table_name\":\"DINGLI_UNKNOWN\",\"op_time\":\"20160503\"}"))
				.andExpect(jsonPath("$.status").value("1"));
		assertEquals(0, (int) db.queryForObject("select count(*) from proc_schedule_target_log where target like 'DINGLI%'", Integer.class));
	}

	@Test
	public void intercodeGivesTheInterfaceStatusOrMinusOne() throws Exception {
		mvc.perform(get("/dacpapi/Etl/intercode").session(signedIn()).param("table_name", "DINGLI_USER_D").param("op_time", "20160503"))
				.andExpect(jsonPath("$.dis_id").value("DINGLI_USER_INTER")).andExpect(jsonPath("$.status").value("2"));
		// Only 20160503 is logged, so 20160504 is expected to give -1.
		mvc.perform(get("/dacpapi/Etl/intercode").session(signedIn()).param("table_name", "DINGLI_USER_D").param("op_time", "20160504"))
				.andExpect(jsonPath("$.status").value("-1"));
	}
}
