/*
 * Holds the name of the per-day request log table, made from a configured template name, "_" and
 * the current time in a configured pattern, and creates that table as a copy of the template. The
 * name is refreshed when the singleton is built and at each later refreshTableName call. On a
 * month's last day the next month's summary table is also created.
 */
package com.jalnovia.dacp.dataex.application.services;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.utils.DateUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志表名包装类(按天)
 *
 */
public class DataExCdrTableName {

	private String tableName = null;

	private String currentDate = "";
	
	private String logTemplateTabName = "dacp_dataex_cdr";
	
	
	private static Logger LOG = LoggerFactory.getLogger(DataExCdrTableName.class);

	private static DataExCdrTableName instance = new DataExCdrTableName();

	// Singleton, no one can create it!
	private DataExCdrTableName() {
		// tableName is always null during construction, so building the singleton always runs a
		// refresh.
		if(tableName == null){
			refreshTableName();
		}
		
	}

	/**
	 * 刷新表名称
	 */
	public void refreshTableName() {

		logTemplateTabName = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTemplateTabName");
		String logTabNamePostfix = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTabNamePostfix");

		// Without a postfix pattern it stops and leaves tableName unchanged, which is null if no
		// refresh has succeeded.
		if (StringUtils.isBlank(logTabNamePostfix)) {
			// 配置文件未配置
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(logTabNamePostfix);
		String postfix = sdf.format(System.currentTimeMillis());
		if (StringUtils.isBlank(postfix)) {
			// 表名后缀加不上
			return;
		}
		this.tableName = logTemplateTabName + "_" + postfix;
		LOG.info("开始创建当日日志表:{}...", tableName);

		new JdbcTemplate().execute("create table IF NOT EXISTS " + tableName + " like "
				+ logTemplateTabName);
		
		// On the month's last day the next month's summary table is prepared.
		if(DateUtil.isLastDayOfMonth(new Date())){
			new JdbcTemplate().execute("create table IF NOT EXISTS "
					+ getMonthTable() + " like dacp_dataex_cdr_sum");
		}
	}
	
	/**
	 * Adding 24 hours before formatting yyyyMM means a call on a month's last day names the
	 * following month.
	 */
	private String getMonthTable() {
		SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMM");
		String logTemplateTabName = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTemplateTabName");
		StringBuilder sb = new StringBuilder();
		sb.append(logTemplateTabName).append("_").append(sdfm.format(System.currentTimeMillis() + 24L * 3600 * 1000));
		return sb.toString();
	}

	public String getLogTableName() {
		return this.tableName;
	}
	
	/**
	 * 获取表后缀产生的时间
	 */
	public String getCurrentDate() {
		
		// Formats the clock at each call with its own pattern, so the value follows the current
		// time rather than the last table refresh; null when no pattern is set.
		String logTabNameHdfsPostfix = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTabNameHdfsPostfix");
		if (logTabNameHdfsPostfix == null) {
			// 配置文件未配置
			return null;
		}
		SimpleDateFormat hdfsSdf = new SimpleDateFormat(logTabNameHdfsPostfix);
		
		return hdfsSdf.format(System.currentTimeMillis());
	}
	
	public static DataExCdrTableName getInstance() {
		return instance;
	}
}
