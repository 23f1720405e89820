/*
 * Plain holder of one team's fields. Each field has a getter and setter pair, so binding and row
 * mapping can read and write it by property name. The setters do no checks, so null and empty
 * values pass through unchanged.
 */
package com.jalnovia.dacp.dps.model;

/**
 * A team (tenant), a row of meta_team; bound from the request parameters of /dps/team/save.
 */
public class MetaTeam {

	private String xmlid;

	private String teamCode;

	private String teamName;

	private String teamType;

	/**
	 * Start and end dates are kept as text exactly as received, with no parsing or format check
	 * here.
	 */
	private String startDate;

	private String endDate;

	private String state;

	private String remark;

	private String resCfg;

	private String teamMgr;

	private String teamFlag;

	private String iconPath;

	/**
	 * Property names follow the getters, xmlid, teamCode, teamName and so on, and binding matches
	 * request parameters against them.
	 */
	public String getXmlid() {
		return xmlid;
	}

	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}

	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamType() {
		return teamType;
	}

	public void setTeamType(String teamType) {
		this.teamType = teamType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getState() {
		return state;
	}

	/**
	 * State is free text here; no set of allowed values is enforced.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getResCfg() {
		return resCfg;
	}

	public void setResCfg(String resCfg) {
		this.resCfg = resCfg;
	}

	public String getTeamMgr() {
		return teamMgr;
	}

	public void setTeamMgr(String teamMgr) {
		this.teamMgr = teamMgr;
	}

	public String getTeamFlag() {
		return teamFlag;
	}

	public void setTeamFlag(String teamFlag) {
		this.teamFlag = teamFlag;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
