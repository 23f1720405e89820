/*
 * Holds the host, port and login an FTP session uses, all fixed at construction, plus a charset
 * and a working directory with defaults.
 */
package com.jalnovia.dacp.util.file.ftp;

/**
 * Where and as whom an FtpHelper connects.
 */
public class FtpHelperConfig {

	private String host;
	private int port;
	private String userName;
	private String passWord;
	/**
	 * No setter exists for this or the working directory, so every config keeps utf-8 and "/".
	 */
	private String chartset = "utf-8";
	private String workingDirectory = "/";

	public FtpHelperConfig(String host, int port, String userName, String passWord) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.passWord = passWord;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getChartset() {
		return chartset;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}
}
