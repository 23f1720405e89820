package com.jalnovia.dacp.dataex.platform.application.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecShell {

	private static Logger LOG = LoggerFactory.getLogger(ExecShell.class);

	/**
	 * Returns the process exit code, or -1 when cmd is null, the command cannot start, or the wait
	 * is interrupted.
	 */
	public static int RunCmd(String cmd) {
		int exitVal = -1;
		if (cmd == null) {
			LOG.error("调用本地命令参数为空，错误:cmd=" + cmd);
			return exitVal;

		}

		LOG.debug("执行本地命令:" + cmd);

		try {
			// The string is split on whitespace without a shell, so pipes, redirects and quoting
			// are not interpreted. Stderr is merged into stdout.
			Process process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
			// 读取程序输出
			InputStream stdin = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			// 保持程序输出信息
			StringBuffer buf = new StringBuffer();
			String line = null;

			// The output is drained before waitFor so a full output pipe cannot block the child.
			while ((line = br.readLine()) != null) {
				buf.append(line).append("/n");
			}
			try {
				exitVal = process.waitFor();
				LOG.debug("Process exitValue: " + exitVal);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return exitVal;
	}

}
