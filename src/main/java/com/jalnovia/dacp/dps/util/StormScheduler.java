/*
 * Launches external commands through Shell.ShellCommandExecutor and prints their output and exit
 * code. schedule passes bash, the script name and appName as separate arguments, run in
 * /home/admin. main runs one fixed perl command. In both, an IOException from execute is wrapped
 * in a RuntimeException.
 */
package com.jalnovia.dacp.dps.util;

import java.io.File;
import java.io.IOException;

class StormScheduler {

    private final static File workDir = new File("/home/admin");

    public static void main(String[] args) {
        Shell.ShellCommandExecutor shell = new Shell.ShellCommandExecutor(new String[] { "perl D:\\AgentTest\\EXEC_SCRIPT_DIR\\jf_dmrn_ansi_valid_hive.pl" });
        try {
            shell.execute();
        } catch (IOException e) {
            System.out.println("Shell Exception, " + e);
            throw new RuntimeException("StormScheduler error, appName= ", e);
        }
        System.out.println("Shell output: " + shell.getOutput() + shell.getExitCode());
    }

    public static void schedule(String appName) {
        System.out.println("Start to execute schedule shell: '/bin/bash storm_scheduler.sh " + appName + "'");
        // appName stays a single argument to the script because it is its own array element.
        Shell.ShellCommandExecutor shell = new Shell.ShellCommandExecutor(new String[] { "/bin/bash", "storm_scheduler.sh", appName }, workDir);
        try {
            shell.execute();
        } catch (IOException e) {
            System.out.println("Shell Exception, " + e);
            throw new RuntimeException("StormScheduler error, appName= " + appName, e);
        }
        System.out.println("Shell output: " + shell.getOutput() + shell.getExitCode());
    }
}
