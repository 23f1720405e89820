package com.jalnovia.dacp.dps.test;

import com.jalnovia.dacp.util.ProcessHelper;

import java.io.IOException;

/**
 * Runs the processor command with its parameters for a test.
 */
public class ProcessTestHelper {

	/**
	 * @param para the parameters in one line, e.g. "-f proc -t 20240101", split at blanks
	 */
	public static void executor(ProcessTestCallback callback, String cmdPath, String para) throws IOException, InterruptedException {
		// Trimming first keeps a leading blank from becoming an empty first argument, and runs of
		// blanks count as one separator. An empty para still gives one empty argument.
		String[] args = para.trim().split("\\s+");
		String[] cmd = new String[args.length + 1];
		cmd[0] = cmdPath;
		System.arraycopy(args, 0, cmd, 1, args.length);
		ProcessHelper.executor(callback, cmd);
	}
}
