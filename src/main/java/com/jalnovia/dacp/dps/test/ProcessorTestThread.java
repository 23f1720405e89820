/*
 * Runs one procedure test command on its own thread and stores the outcome in proctestlog. run
 * hands cmdPath and para to ProcessTestHelper.executor with a callback. handle collects each
 * output line, and finish writes endtime, the collected text and getReturnCode() to the row
 * matched by xmlid and taskid. ProcTestAction counts that row as running until endtime is set.
 */
package com.jalnovia.dacp.dps.test;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

class ProcessorTestThread implements Runnable {
	
	String cmdPath,para,dbname,contextPath;
	String xmlid,procname,taskid;
	
	public ProcessorTestThread(String cmdPath,String para,String dbname,String contextPath,
			String xmlid,String procname,String taskid) {
		this.cmdPath = cmdPath;
		this.para = para;
		this.dbname = dbname;
		this.contextPath = contextPath;
		this.xmlid = xmlid;
		this.procname = procname;
		this.taskid = taskid;
	}

	@Override
	public void run() {
		try {

			ProcessTestHelper.executor(new ProcessTestCallback() {
				public StringBuilder logStr = new StringBuilder();

				@Override
				public void handle(String lineStr) {
					try {
						// Each line is prefixed with a newline, so the stored log starts with one.
						logStr = logStr.append("\n").append(lineStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void finish() {
					try {// update测试日志
						JdbcTemplate jt = new JdbcTemplate();
						String applog = logStr.toString();
						
						int returnCode = getReturnCode();

						String dbtype = jt.getDatabaseType();// 获取数据库类型
						if ("oracle".equalsIgnoreCase(dbtype)) {
							jt.update("update proctestlog set endtime = to_char(sysdate,'YYYY-MM-dd hh24:mi:ss'),log=?,returncode=? where xmlid=? and taskid=?", applog,returnCode,xmlid,taskid);
						}else{
							jt.update("update proctestlog set endtime = now(),log=?,returncode=? where xmlid=? and taskid=?", applog,returnCode,xmlid,taskid);
						}
					} catch (Exception e) {
						// If this update fails, endtime stays null and ProcTestAction keeps
						// counting the row among running ones.
						System.out.println("记录测试日志异常");

						e.printStackTrace();
					}
				}
			}, cmdPath, para);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
