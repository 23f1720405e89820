package com.jalnovia.dacp.dps.util;

import java.io.File;
import java.io.IOException;

/**
 * Runs operating-system commands through Hadoop's Shell.
 */
public class Shell {

	public static class ShellCommandExecutor {

		private File dir;

		private org.apache.hadoop.util.Shell.ShellCommandExecutor executor;

		public ShellCommandExecutor(String[] execString) {
			// With no directory given, the command runs in the JVM's current working directory.
			this(execString, null);
		}

		public ShellCommandExecutor(String[] execString, File dir) {
			this.dir = dir;
			this.executor = new org.apache.hadoop.util.Shell.ShellCommandExecutor(execString, dir);
		}

		/**
		 * Runs the command given at construction; a non-zero exit code throws.
		 */
		public void execute() throws IOException {
			executor.execute();
		}

		/**
		 * Runs a command line, split into words at white space (no shell: a word such as the DB2
		 * load's "coldel|" stays a word); the exit code and output are read afterwards.
		 */
		public void runCmd(String command) throws IOException {
			// This replaces the executor, so a later execute() runs this command rather than the
			// one given at construction.
			executor = new org.apache.hadoop.util.Shell.ShellCommandExecutor(command.trim().split("\\s+"), dir);
			try {
				executor.execute();
			} catch (org.apache.hadoop.util.Shell.ExitCodeException e) {
				// the exit code is kept by the executor
			}
		}

		public String getOutput() {
			return executor.getOutput();
		}

		public int getExitCode() {
			return executor.getExitCode();
		}
	}
}
