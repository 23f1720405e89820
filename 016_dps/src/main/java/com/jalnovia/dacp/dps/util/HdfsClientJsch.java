package com.jalnovia.dacp.dps.util;

/**
 * Folders and quotas on HDFS through the hdfs command line of the name node host, reached over
 * SSH (ip, SSH port, login).
 */
public class HdfsClientJsch {

	private String ip;

	private String port;

	private String user;

	private String password;

	public HdfsClientJsch(String ip, String port, String user, String password) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public void createFolder(String path) throws Exception {
		run("hdfs dfs -mkdir -p " + quote(path));
	}

	/**
	 * Sets the folder's name quota (number of files and folders) and space quota (bytes).
	 */
	public void setQuota(String path, long nsQuota, long ssQuota) throws Exception {
		run("hdfs dfsadmin -setQuota " + nsQuota + " " + quote(path) + " && hdfs dfsadmin -setSpaceQuota " + ssQuota + " " + quote(path));
	}

	private void run(String command) throws Exception {
		new SshClientUtil().connect(ip, Integer.parseInt(port), user, password, command, 30000);
	}

	private static String quote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
