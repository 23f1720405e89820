/*
 * Lets collection tests run a job through the real task trigger. The test gives a task id, job
 * class, method and params, and runTask stores them before calling the endpoint.
 */
package com.jalnovia.dacp.me.collection;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.Map;

import org.springframework.test.web.servlet.ResultActions;

/** Runs a job as the program does: a task of /task/webservice/invoke/{xmlid}, with its params as JSON. */
public abstract class AbstractTaskTest extends AbstractAppTest {

	/**
	 * The task id also serves as job id and task name, and replace into overwrites an earlier
	 * configuration of that id. Params are written as JSON, and taskstate is set to '1'.
	 */
	protected ResultActions runTask(String task, Class<?> job, String method, Map<String, ?> params) throws Exception {
		db.update("replace into dag_job_cfg (xmlid, clazz, method) values (?, ?, ?)", task, job.getName(), method);
		db.update("replace into dag_task_cfg (xmlid, taskname, jobid, params, taskstate) values (?, ?, ?, ?, '1')", task, task, task,
				JsonHelper.getInstance().write(params));
		return mvc.perform(get("/task/webservice/invoke/" + task).session(signedIn()));
	}
}
