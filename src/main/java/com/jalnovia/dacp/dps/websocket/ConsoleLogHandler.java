/*
 * Runs a configured external program for each WebSocket text message and streams its output back
 * over the session. sendConsoleMsg resolves the program path and builds option flags from the
 * payload through initPara. It then resets the program's pro_exec_log row and passes an argument
 * array and a callback to ProcessHelper.executor. The callback sends each output line to the
 * client and buffers it. saveLog appends the buffer to the row at 1000 lines and again at finish,
 * which then closes the session. Every SQL statement keys on the ThreadLocal name that initPara
 * sets, read on the calling thread.
 */
package com.jalnovia.dacp.dps.websocket;

import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.ProcessCallback;
import com.jalnovia.dacp.util.ProcessHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class ConsoleLogHandler extends TextWebSocketHandler
{
	private static Logger Log = LoggerFactory.getLogger(ConsoleLogHandler.class);

	// 每个会话在自己的线程中执行，程序名按线程保存
	private static ThreadLocal<String> procName = new ThreadLocal<String>();

	@Override
	public void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception
	{
		sendConsoleMsg(session, message);
	}

	/**
	 * 发送日志消息到客户端
	 * 
	 * @param session
	 * @param message
	 * @throws IOException
	 */
	public void sendConsoleMsg(WebSocketSession session, TextMessage message) throws IOException
	{
		try
		{
			// initCmdPath can return null, and new File(null) in isExist then throws
			// NullPointerException; the outer catch only logs it, so the client receives nothing.
			String cmdPath = initCmdPath();
			// This runs before the path check, so the ThreadLocal name is set even for a rejected
			// run; a payload with fewer than five comma fields throws here and ends in the outer
			// catch.
			String para = initPara(message);
			Log.info(para);
			if (!isExist(cmdPath))
			{
				send(session, new StringBuilder("执行程序脚本文件配置路径错误，错误路径为：").append(cmdPath)
						.append(";---------执行结束---------").toString());
				return;
			}
			JdbcTemplate jt = new JdbcTemplate();
			// The two callback methods share this buffer; the delete below keeps a single row per
			// program name, and procExecLog reads the first row.
			final List<String> lines = new ArrayList<String>();
			// 如果表中有之前执行日志记录，这里要删除
			jt.update("delete from pro_exec_log where pro_name=?", new Object[] { procName.get() });
			SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String proExecTime = timeFormater.format(new java.util.Date());
			// The row starts as a newline rather than NULL, so the append in saveLog always has a
			// value to concatenate onto.
			String sql = "insert into pro_exec_log (pro_name,pro_exec_time,log_content) values(?,?,'\n')";
			jt.update(sql, new Object[] { procName.get(), proExecTime });
			// The argument array after the callback comes from splitting on runs of spaces, so
			// "/opt/run.sh -f etl_a -t 42" becomes five elements; a space inside the path or a
			// value splits it too.
			ProcessHelper.executor(new ProcessCallback()
			{
				@Override
				public void handle(String lineStr)
				{
					if (lineStr == null)
					{
						lineStr = "";
					}
					lineStr += "\n";
					lines.add(lineStr);

					try
					{
						Log.debug(lineStr);
						if (lineStr.length() > 0 && !lineStr.isEmpty())
						{
							buildDivHtml(session, lineStr);
							// Flushing at 1000 buffered lines bounds memory on long runs; finish
							// writes whatever is left.
							if (lines.size() >= 1000)
							{
								saveLog(jt, lines);
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							session.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void finish()
				{
					try
					{
						String msg = "=======测试执行结束==========";
						Log.info(msg);
						buildDivHtml(session, msg);
						if (lines.size() > 0)
						{
							saveLog(jt, lines);
						}
						session.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						try
						{
							session.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
			},
					(cmdPath + " " + para).split(" +"));
		}
		catch (Exception e)
		{
			Log.error(e.getMessage());
		}
	}

	/**
	 * 保存日志到表中
	 * 
	 * @param jt
	 * @param lines
	 */
	public void saveLog(JdbcTemplate jt, List<String> lines)
	{
		// On failure the error is only logged and the list is not cleared, so the next flush
		// writes these lines again together with newer ones.
		try
		{
			int len = lines.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++)
			{
				sb.append(lines.get(i));
			}
			String sql = "update pro_exec_log set log_content = log_content||? where pro_name=? ";
			// mysql 使用 concat(log_content,?)
			if ("mysql".equalsIgnoreCase(DBUtil.getMetaDbType()))
			{
				sql = "update pro_exec_log set log_content =concat(log_content,?) where pro_name=? ";
			}
			jt.update(sql, new Object[] { sb.toString(), procName.get() });
			lines.clear();
		}
		catch (Exception e)
		{
			Log.error(new StringBuilder("save proc log error:").append(e.getMessage()).toString());
		}
	}

	public boolean isExist(String path)
	{
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 构建div消息发送到客户端
	 *
	 * @param lineStr
	 * @throws IOException
	 */
	public void buildDivHtml(WebSocketSession session, String lineStr) throws IOException
	{
		send(session, lineStr);
	}

	/**
	 * Null or empty text becomes a single space; send failures are logged and swallowed, so
	 * callers never get an IOException from here.
	 */
	private void send(WebSocketSession session, String lineStr)
	{
		if (lineStr == null || lineStr.length() == 0)
		{
			lineStr = " ";
		}
		TextMessage returnMessage = new TextMessage(lineStr);
		try
		{
			session.sendMessage(returnMessage);
		}
		catch (IOException e)
		{
			Log.info(e.getMessage());
		}
	}

	/**
	 * 获取执行程序的脚本文件路径
	 * 
	 * @return
	 */
	private String initCmdPath()
	{
		String cmdPath = "";
		try
		{
			cmdPath = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.web.controllers.ProcController.cmdPath");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A failed lookup leaves cmdPath empty, so it is treated like a missing setting and null
		// is returned.
		if (cmdPath == null || "".equals(cmdPath))
		{
			Log.info("无法获取可执行程序,请先在系统配置表中配置参数 :com.jalnovia.dacp.web.controllers.ProcController.cmdPath");
			return null;
		}

		return cmdPath;
	}

	private String initPara(TextMessage message)
	{
		// The -1 limit keeps trailing empty fields; "etl_a, 42, 3, , -x y" yields five trimmed
		// fields and becomes "-f etl_a -t 42 -i 3 -x y", with blank step fields skipped.
		String[] requestStrs = message.getPayload().split(",", -1);
		Log.info(new StringBuilder("from client request string is:").append(Arrays.toString(requestStrs)).toString());
		procName.set(requestStrs[0].trim());
		String taskid = requestStrs[1].trim();
		String startStep = requestStrs[2].trim();
		String endStep = requestStrs[3].trim();
		String extParam = requestStrs[4].trim();
		String para = new StringBuilder("-f ").append(procName.get()).append(" -t ").append(taskid).toString();
		if (startStep != null && !"".equals(startStep))
		{
			para = new StringBuilder(para).append(" -i ").append(startStep).toString();
		}
		if (endStep != null && !"".equals(endStep))
		{
			para = new StringBuilder(para).append(" -e ").append(endStep).toString();
		}
		if (extParam != null && !"".equals(extParam))
		{
			para = new StringBuilder(para).append(" ").append(extParam).toString();
		}
		return para;
	}

}
