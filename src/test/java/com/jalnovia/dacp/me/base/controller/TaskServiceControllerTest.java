/*
 * Exercises the task trigger at /task/webservice/invoke/{id}. A dag_job_cfg row names a class and
 * method, a dag_task_cfg row points a task at a job with JSON params, and the endpoint runs the
 * task and logs each run in dag_task_monitor. The first test copies rows from a TESTSRC table into
 * a METADB table twice and checks the copies and the run log. The second covers a job class that
 * cannot be loaded, a task id with no configuration, and a task whose params are null.
 */
package com.jalnovia.dacp.me.base.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class TaskServiceControllerTest extends AbstractAppTest {

	/**
	 * Class of the copying job. Its method is configured as migerate in dag_job_cfg.
	 */
	private static final String MIGRATE = "com.jalnovia.dacp.me.collection.relationbase.RelationDataBase";

	@Test
	public void runsTheJobOfATaskAndLogsTheRun() throws Exception {
		JdbcTemplate src = new JdbcTemplate("TESTSRC");
		src.execute("create table if not exists t_task_copy_src (id int, name varchar(20))");
		// create if not exists keeps old rows, so both tables are emptied to make the copy counts
		// exact on a rerun.
		src.update("delete from t_task_copy_src");
		src.update("insert into t_task_copy_src values (1, 'a'), (2, 'b')");
		db.execute("create table if not exists t_task_copy_dst (id int, name varchar(20))");
		db.update("delete from t_task_copy_dst");
		// replace into overwrites a leftover configuration with the same id, so the test can run
		// again.
		db.update("replace into dag_job_cfg values ('TASK_COPY_JOB', ?, 'migerate')", MIGRATE);
		db.update("replace into dag_task_cfg values ('TASK_COPY', 'copy', 'TASK_COPY_JOB', ?, '1')", "{\"migDataSql\":\"select id, name from t_task_copy_src\","
				+ "\"migInTabname\":\"t_task_copy_dst\",\"sourceDs\":\"TESTSRC\",\"targetDs\":\"METADB\"}");
		// Old monitor rows are cleared so the islatest check below sees only this test's two runs.
		db.update("delete from dag_task_monitor where taskid='TASK_COPY'");
		invoke("TASK_COPY").andExpect(jsonPath("$.code").value("200")).andExpect(jsonPath("$.message").value("执行完毕"));
		invoke("TASK_COPY").andExpect(jsonPath("$.code").value("200"));
		// Each run appends, so two runs land every source row twice: a, a, b, b.
		assertEquals(Arrays.asList("a", "a", "b", "b"), db.queryForList("select name from t_task_copy_dst order by name", String.class));
		// Ordered by start time, the earlier run must be flagged no and the newer yes, so only one
		// run stays latest.
		assertEquals(Arrays.asList("no", "yes"), db.queryForList("select islatest from dag_task_monitor where taskid='TASK_COPY' order by start_time", String.class));
		Map<String, Object> run = db.queryForMap("select * from dag_task_monitor where taskid='TASK_COPY' and islatest='yes'");
		assertEquals("success", run.get("run_status"));
		// 23 characters is the length of a timestamp text with milliseconds, such as yyyy-MM-dd
		// HH:mm:ss.SSS (10 + 1 + 8 + 1 + 3).
		assertEquals(23, run.get("end_time").toString().length());
	}

	@Test
	public void aMissingJobClassOrTaskFailsAndATaskWithoutParamsRuns() throws Exception {
		db.update("replace into dag_job_cfg values ('TASK_NO_CLASS_JOB', 'com.jalnovia.dacp.NoSuchJob', 'run'), ('TASK_COPY_JOB', ?, 'migerate')", MIGRATE);
		db.update("replace into dag_task_cfg values ('TASK_NO_CLASS', 'bad', 'TASK_NO_CLASS_JOB', '{}', '1'), ('TASK_NO_PARAMS', 'no params', 'TASK_COPY_JOB', null, '1')");
		// Code 999 carries the exception text, here the ClassNotFoundException for the job class
		// that does not exist.
		invoke("TASK_NO_CLASS").andExpect(jsonPath("$.code").value("999"))
				.andExpect(jsonPath("$.message").value("java.lang.ClassNotFoundException: com.jalnovia.dacp.NoSuchJob"));
		// An id with no task row answers with the not-configured message. The run is still logged,
		// with status failure, as checked below.
		invoke("NOT_CONFIGURED").andExpect(jsonPath("$.message").value("接口未配置"));
		// A null params column must not stop the copy job from running.
		invoke("TASK_NO_PARAMS").andExpect(jsonPath("$.code").value("200"));
		assertEquals("failure", db.queryForObject("select run_status from dag_task_monitor where taskid='NOT_CONFIGURED' and islatest='yes'", String.class));
	}

	private org.springframework.test.web.servlet.ResultActions invoke(String task) throws Exception {
		return mvc.perform(get("/task/webservice/invoke/" + task).session(signedIn()));
	}
}
