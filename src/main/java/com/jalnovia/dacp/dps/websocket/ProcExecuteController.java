/*
 * Serves two HTTP endpoints for runs started by the console handlers. One kills matching Java
 * processes through a shell pipeline, and the other returns the stored output text for a program
 * name from pro_exec_log. Both answer with a map holding one msg entry.
 */
package com.jalnovia.dacp.dps.websocket;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

/**
 * Procedure控制器类
 * 
 */

@Controller
@RequestMapping("/dps/Proc")
public class ProcExecuteController
{

	/**
	 * 停止可执行程序
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/procExecStop")
	@ResponseBody
	public Object procExecStop(WebRequest request, HttpSession session) throws Exception
	{
		Map map = new HashMap();
		String result = "已停止";
		String procname = request.getParameter("procname");
		String taskid = request.getParameter("taskid");
		if (procname == null || procname.trim().isEmpty() || taskid == null || taskid.trim().isEmpty())
		{
			map.put("msg", "停止失败");
			return map;
		}
		String os = System.getProperty("os.name");

		// Keeps process-list lines that mention java and both quoted values, drops the grep
		// commands themselves, takes the second column as the PID and kills each with signal 9.
		String command = "ps -eaf|grep java|grep "+shellQuote(procname)+"|grep "+shellQuote(taskid)+"|grep -v grep|awk -F\" \" '{print $2}'|xargs kill -9";
		
		
		// The pipes need a shell, so the whole string goes to /bin/sh -c.
		String[] commands = new String[] { "/bin/sh", "-c", command };

		if (os != null && os.startsWith("Windows"))
		{
			map.put("msg", "windows暂不支持");
			return map;
		}
		InputStream in = null;
		try
		{
			Process process = Runtime.getRuntime().exec(commands);
			// Waits for the pipeline to end before reading its output; any output lines are
			// appended after the stopped text.
			process.waitFor();

			in = process.getInputStream();
			BufferedReader read = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = read.readLine()) != null)
			{
				result += line;
			}
		}
		catch (Exception e)
		{
			result = "停止失败";
			e.printStackTrace();
		}

		map.put("msg", result);
		return map;
	}

	/**
	 * 查看Procedure运行日志
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/procExecLog")
	@ResponseBody
	public Object procExecLog(WebRequest request, HttpSession session) throws Exception
	{
		Map map = new HashMap();
		String result = "";
		String procname = request.getParameter("procname");
		try
		{
			JdbcTemplate jt = new JdbcTemplate();
			List<Map<String, Object>> list = jt.queryForList("select log_content from pro_exec_log where pro_name=?",
					new Object[] { procname });
			if (list != null && list.size() > 0)
			{
				// Only the first row is read; the handlers delete before inserting, so there is
				// one row per name.
				result = list.get(0).get("log_content").toString();
			}
		}
		catch (Exception e)
		{
			result = e.getMessage();
		}

		map.put("msg", result);
		return map;
	}

	// 将参数包在单引号中，避免被 shell 解释
	private static String shellQuote(String value)
	{
		// Closes the quote, adds an escaped quote and reopens it, so ab'c becomes 'ab'\''c'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
