/*
 * Runs a batch test of procedures as external commands and serves each run's captured log. runProc
 * queues matching rows of proc into procTestLog under a task id. It then polls every two seconds
 * and starts a ProcessorTestThread for each unstarted row while fewer than runNums are running;
 * each thread fills in endtime, log and returncode when its command ends. procTestLog returns the
 * stored log of one xmlid and taskid as HTML text. Both handlers use procTestLog rows keyed by
 * taskid and xmlid: a null starttime means waiting, and a set starttime with a null endtime means
 * running.
 */
package com.jalnovia.dacp.dps.test;

import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

//查询和操作日志  

@Controller
@RequestMapping(value = "/test")
public class ProcTestAction {

	/**
	 * Blocks the request thread until every queued row has been started, and writes nothing to the
	 * response on any path.
	 */
	@RequestMapping(value = "/procTestExec")
	public void runProc(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		{
			String cmdPath = "";
			try {
				cmdPath = DpsConfig
						.getInstance()
						.getProperty(
								"com.jalnovia.dacp.web.controllers.ProcController.cmdPath");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without a configured command path nothing can be launched, so the handler returns
			// before touching the database.
			if (cmdPath == null || "".equals(cmdPath))
				return;

			String whereStr = request.getParameter("whereStr");
			String runNums = request.getParameter("runNums");
			String taskid = request.getParameter("taskid");

			String username = request.getParameter("username");

			
			String contextPath = request.getContextPath();
			// The " where 1 = 1" default gives the insert below a WHERE clause it can always
			// extend with " and ...".
			if (whereStr == null || whereStr.equals("undefined")|| whereStr.equals("null")) {
				whereStr = " where 1 = 1";
			} else {
				whereStr = " where " + whereStr;
			}

			if (runNums == null || runNums.equals("undefined")|| runNums.equals("null"))
				runNums = "100"; // 设置默认并发数为100个

			if (taskid == null || taskid.equals("undefined")|| taskid.equals("null"))// 任务号为前台传入
				return;

			// 任务号会拼入SQL，去掉单引号
			taskid = taskid.replaceAll("\'", "");

			JdbcTemplate jt = new JdbcTemplate();
			
            String dbtype = jt.getDatabaseType();//获取数据库类型

			// 先删除
			String sql = "delete from procTestLog where taskid='" + taskid
					+ "' "
					+ "and (returncode != '0' or returncode is null or returncode='') "
					+ "and xmlid in (select xmlid from proc " + whereStr + ")";
			// Rows of this task whose returncode is not '0', is null or is empty are deleted so
			// that the insert below queues them again; rows that succeeded stay and are skipped by
			// its "not in" test.
			jt.execute(sql);

			// insert
			sql = "insert into procTestLog(xmlid,proc_name,proccnname,team_code,taskid) "
					+ "select xmlid,proc_name,proccnname,team_code,'"
					+ taskid
					+ "' from proc "
					+ whereStr
					+ " and xmlid not in (select xmlid from procTestLog where taskid='"
					+ taskid + "') ";

			jt.execute(sql);

			sql = "select count(xmlid) as num from procTestLog "
					+ "where taskid='" + taskid + "' " + "and starttime is null";
			// A task with no row still lacking a starttime has nothing to launch, so the loop is
			// never entered.
			int num = jt.queryForObject(sql, Integer.class);
			if (num == 0)
				return;

			// A non-numeric runNums throws NumberFormatException here, after the rows above are
			// already inserted.
			int runNum = Integer.parseInt(runNums);
			Map<String, Object> map = null;
			// The loop ends only at the break below, once no row with a null starttime is left; it
			// does not wait for running commands to finish.
			while (true) {
				Thread.sleep(2000);
				sql = "select count(xmlid) from procTestLog " + "where taskid='"
						+ taskid + "' "
						+ "and starttime is not null and endtime is null";
				num = jt.queryForObject(sql, Integer.class);
				// Free slots are the limit minus the running rows, e.g. runNums 100 with 30
				// running fetches up to 70 rows; with 100 or more running it sleeps and polls
				// again.
				num = runNum - num;
				if (num <= 0)
					continue;

				// Oracle caps the rows with rownum, other databases with LIMIT, both using the
				// free-slot count.
				if ("oracle".equalsIgnoreCase(dbtype)) {
					sql = "select xmlid,proc_name from procTestLog "
							+ "where taskid='"
							+ taskid
							+ "' "
							+ "and starttime is null and rownum <= "
							+ num;
				}else{
					sql = "select xmlid,proc_name from procTestLog "
							+ "where taskid='"
							+ taskid
							+ "' "
							+ "and starttime is null limit "
							+ num;
				}

				List<Map<String, Object>> procList = jt.queryForList(sql);

				if (procList == null || procList.size() == 0)
					break;

				int len = procList.size();

				for (int i = 0; i < len; i++) {
					map = procList.get(i);
					String xmlid = (String) map.get("xmlid");
					String procname = (String) map.get("proc_name");
					String para = "-f " + procname + " -t " + taskid;
					// The xmlid replaces the procedure name after -f whenever it is present and
					// not the text "undefined" or "null".
					if (xmlid != null && xmlid.length() > 0
							&& !xmlid.equals("undefined")
							&& !xmlid.equalsIgnoreCase("null"))
						para = "-f " + xmlid + " -t " + taskid;

					if (username != null && username.length() > 0
							&& !username.equals("undefined")
							&& !username.equalsIgnoreCase("null"))
						para += " -user " + username;

					// Stamping starttime before the thread starts keeps the next poll from
					// selecting this row again and makes it count as running.
					if ("oracle".equalsIgnoreCase(dbtype)) {
						jt.update("update proctestlog set starttime = to_char(sysdate,'YYYY-MM-dd hh24:mi:ss') where xmlid=? and taskid=?", xmlid,taskid);
					}else{
						jt.update("update proctestlog set starttime = now() where xmlid=? and taskid=?", xmlid,taskid);
					}
					

					ProcessorTestThread thread = new ProcessorTestThread(
							cmdPath, para, null, contextPath, xmlid, procname,
							taskid);
					new Thread(thread).start();
				}

			}

		}
	}
		
	
	
	
	/*** 处理测试日志的方法 **/
	@RequestMapping(value = "/procTestLog")
	public void procTestLog(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Single quotes and backslashes are stripped because both values are concatenated into the
		// query below.
		String taskid = request.getParameter("taskid");
		String xmlid = request.getParameter("xmlid");
		if (taskid != null)
			taskid = taskid.replaceAll("[\'\\\\]", "");

		if (xmlid != null)
			xmlid = xmlid.replaceAll("[\'\\\\]", "");

		Writer out = response.getWriter();
		JdbcTemplate jt = new JdbcTemplate();
		
		String log = jt.queryForObject("select log from procTestLog where xmlid='"
						+ xmlid + "' and taskid='" + taskid + "'", String.class);
		// Newlines become <br/> so the log shows line by line in HTML; a null log is written as an
		// empty string.
		if (log != null)
			log = log.replaceAll("\n", "<br/>");

		out.write(log == null ? "" : log);
		out.flush();
		out.close();
	}
	
}
