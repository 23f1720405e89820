package com.jalnovia.dacp.dps.util;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A tenant's HDFS folders, worked on with the hdfs command of a namenode host reached by SSH
 * (ip, SSH port, login). The host's key must be in ~/.ssh/known_hosts of the account that runs the program.
 */
public class HdfsClientJsch {

	private String ip;

	private int port;

	private String user;

	private String password;

	public HdfsClientJsch(String ip, String port, String user, String password) {
		this.ip = ip;
		this.port = Integer.parseInt(port);
		this.user = user;
		this.password = password;
	}

	public void createFolder(String path) throws Exception {
		run("hdfs dfs -mkdir -p '" + path + "'");
	}

	public void setQuota(String path, long nsQuota, long ssQuota) throws Exception {
		run("hdfs dfsadmin -setQuota " + nsQuota + " '" + path + "' && hdfs dfsadmin -setSpaceQuota " + ssQuota + " '" + path + "'");
	}

	/**
	 * Runs the command; an exit code other than 0 throws with its error output.
	 */
	private void run(String command) throws Exception {
		JSch jsch = new JSch();
		jsch.setKnownHosts("~/.ssh/known_hosts");
		Session session = jsch.getSession(user, ip, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect();
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream out = channel.getInputStream();
			channel.connect();
			byte[] buf = new byte[4096];
			while (out.read(buf) != -1) {
				// the output is not needed
			}
			while (!channel.isClosed()) {
				Thread.sleep(50);
			}
			channel.disconnect();
			if (channel.getExitStatus() != 0) {
				throw new IOException(command + ": " + err.toString("UTF-8").trim());
			}
		} finally {
			session.disconnect();
		}
	}
}
