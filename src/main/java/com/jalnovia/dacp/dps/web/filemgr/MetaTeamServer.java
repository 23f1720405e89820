/*
 * Holds one server's connection details (address, port, login, password, working directory and
 * resource type) as text properties. A row mapper fills it through the setters, and the getters
 * hand each value back unchanged, with no checks or conversion.
 */
package com.jalnovia.dacp.dps.web.filemgr;

/**
 * A team's server, a row of meta_team_server_list (read through BeanPropertyRowMapper). The
 * password is kept in plain text; resType "0" is the production environment.
 */
public class MetaTeamServer {

	private String serverIp;

	/**
	 * The port is a String, so callers must parse it themselves; a blank or non-numeric value is
	 * not rejected here.
	 */
	private String serverPort;

	private String serverUser;

	private String serverPwd;

	private String serverWorkdir;

	/**
	 * Kept as text and compared as text by callers, so "0" and " 0" are different values.
	 */
	private String resType;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerUser() {
		return serverUser;
	}

	public void setServerUser(String serverUser) {
		this.serverUser = serverUser;
	}

	public String getServerPwd() {
		return serverPwd;
	}

	public void setServerPwd(String serverPwd) {
		this.serverPwd = serverPwd;
	}

	public String getServerWorkdir() {
		return serverWorkdir;
	}

	public void setServerWorkdir(String serverWorkdir) {
		this.serverWorkdir = serverWorkdir;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}
}
