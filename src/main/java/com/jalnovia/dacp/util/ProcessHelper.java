package com.jalnovia.dacp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs an operating-system command and hands each line it prints, then its exit code, to a callback.
 */
public class ProcessHelper {

	public static void executor(ProcessCallback callback, String... cmd) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		// Standard error is merged into output, so one reader drains both streams and neither pipe
		// can fill and stall the child.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		callback.setProcessId(String.valueOf(process.pid()));
		// Output is decoded as UTF-8.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				callback.handle(line);
			}
		}
		// The wait starts only after output reaches end of stream. The return code is therefore
		// set before finish is called.
		callback.setReturnCode(process.waitFor());
		callback.finish();
	}
}
