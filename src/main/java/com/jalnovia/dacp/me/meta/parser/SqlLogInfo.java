/*
 * Holds one SQL log record as plain strings: cycle id, procedure name, record count, start and end
 * times, and the statement text, with a getter and setter for each.
 */
package com.jalnovia.dacp.me.meta.parser;

/**
 * @see 类说明: Sql日志信息类
 */
public class SqlLogInfo {
	private String cycle_id;
	private String proc_name;
	/**
	 * The record count is kept as text, so nothing here checks that it is numeric and callers must
	 * parse it themselves.
	 */
	private String records;
	/**
	 * Start and end times are also free-form strings; no date format is enforced on set.
	 */
	private String start_time;
	private String end_time;
	private String sql;

	
	public String getCycle_id() {
		return cycle_id;
	}
	public void setCycle_id(String cycle_id) {
		this.cycle_id = cycle_id;
	}
	public String getProc_name() {
		return proc_name;
	}
	public void setProc_name(String proc_name) {
		this.proc_name = proc_name;
	}
	public String getRecords() {
		return records;
	}
	public void setRecords(String records) {
		this.records = records;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}

}
