/*
 * Runs the procedure test endpoint on two procedures picked by a where clause. It then polls
 * proctestlog until no row is left without an end time, and checks each return code and the stored
 * output of one run. A row inserted with no end time shows that the log endpoint returns an empty
 * body while a run is unfinished.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

/**
 * The processor test runs the processor (stand-in stubs/dps/processor.sh) for each chosen
 * procedure, at most runNums at a time, and keeps its output and exit code.
 */
public class ProcTestActionTest extends AbstractAppTest {

	@Test
	public void runsProcessorForEachProcedure() throws Exception {
		db.update("replace into proc (xmlid, proc_name, team_code) values ('P_TESTED_1', 'proc_tested_1', 'T_TESTED_PROCS'), ('P_TESTED_2', 'proc_tested_2', 'T_TESTED_PROCS')");
		// Clearing earlier rows for this task id keeps the polling count and the group_concat
		// below to this run alone.
		db.update("delete from proctestlog where taskid='t_proctest'");
		// With runNums at 1 the two procedures run one at a time, and 'alice' is passed through to
		// the processor output.
		mvc.perform(get("/test/procTestExec").session(signedIn()).param("whereStr", "team_code='T_TESTED_PROCS'").param("runNums", "1").param("taskid", "t_proctest")
				.param("username", "alice")).andExpect(status().isOk());
		// The run finishes asynchronously. The loop polls at most 50 times at 200 ms, about 10
		// seconds, while any row lacks an end time, and then goes on to the assertions either way.
		for (int i = 0; i < 50 && db.queryForObject("select count(*) from proctestlog where taskid='t_proctest' and endtime is null", Integer.class) > 0; i++) {
			Thread.sleep(200);
		}
		// Rows are ordered by xmlid, and return code 0 is expected for both procedures.
		assertEquals("P_TESTED_1:0,P_TESTED_2:0", db.queryForObject("select group_concat(xmlid,':',returncode order by xmlid) from proctestlog where taskid='t_proctest'", String.class));
		// Output lines come back joined by '<br/>', with one before the first line.
		mvc.perform(get("/test/procTestLog").session(signedIn()).param("taskid", "t_proctest").param("xmlid", "P_TESTED_2"))
				.andExpect(content().string("<br/>processor start: proc=P_TESTED_2 task=t_proctest user=alice<br/>steps: first .. last<br/>processor end: proc=P_TESTED_2 task=t_proctest"));

		// a run not finished yet has no log
		db.update("insert into proctestlog (xmlid, taskid, starttime) values ('P_TESTED_3', 't_proctest', now())");
		mvc.perform(get("/test/procTestLog").session(signedIn()).param("taskid", "t_proctest").param("xmlid", "P_TESTED_3"))
				.andExpect(status().isOk()).andExpect(content().string(""));
	}
}
