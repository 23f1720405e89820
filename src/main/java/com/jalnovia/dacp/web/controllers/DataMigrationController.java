/*
 * Exposes two endpoints that copy data between data sources, using a new DataMigration for each
 * request. One selects the rows with caller-supplied SQL; the other selects them by source table
 * name. Both report the outcome as a map with the string fields success and msg. A non-negative
 * return code from DataMigration counts as success; anything else keeps the failure defaults.
 */
package com.jalnovia.dacp.web.controllers;

import com.jalnovia.dacp.util.DataMigration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
public class DataMigrationController {
	@RequestMapping(value = "/dataMigration")
	@ResponseBody
	public Object transTable(WebRequest request) throws Exception {
		String sourceDs = request.getParameter("sourceDs"); // 源数据源
		String targetDs = request.getParameter("targetDs"); // 目标数据源
		String migDataSql = request.getParameter("migDataSql"); // 迁移sql
		String migInTabname = request.getParameter("migInTabname"); // 迁入表
		// Only the value "true", in any letter case, turns truncation on; an absent or different
		// value leaves the target table as it is.
		boolean isTruncateMigInTabname = "true".equalsIgnoreCase(request.getParameter("isTruncateMigInTabname")) ? true
				: false; // 是否清空迁入表
		String migInColumns = request.getParameter("migInColumns"); // 迁移后字段

		Map<String, String> map = new HashMap<String, String>();
		String msg = "数据迁移失败!";
		String success = "false";

		// Without migDataSql no migration runs, and the default failure response is returned.
		if (null != migDataSql) {
			DataMigration dataMigration = new DataMigration();
			int returnValue = dataMigration.migrateUseSql(migDataSql, migInTabname, sourceDs, targetDs, isTruncateMigInTabname,migInColumns);
			// A return value of 0 still counts as success; only negative values keep the failure
			// message.
			if (returnValue >= 0) {
				msg = "数据迁移成功!";
				success = "true";
			}
		}
		map.put("success", success);
		map.put("msg", msg);

		return map;
	}
	
	@RequestMapping(value = "/dataMigration4table")
	@ResponseBody
	public Object transTable4Name(WebRequest request) throws Exception	{
		String migOutTabname = request.getParameter("migOutTabname"); // 迁出表
		String migInTabname = request.getParameter("migInTabname"); // 迁入表
		String sourceDs = request.getParameter("sourceDs"); // 迁出库
		String targetDs = request.getParameter("targetDs"); // 迁入库
		boolean isTruncateMigInTabname = "true".equalsIgnoreCase(request.getParameter("isTruncateMigInTabname")) ? true
				: false; // 是否清空迁入表
		String migInColumns = request.getParameter("migInColumns"); // 迁移后字段
		
		Map<String, String> map = new HashMap<String, String>();
		String msg = "数据迁移失败!";
		String success = "false";

		// No parameter is checked here, so absent table or data source names reach
		// migrateUseTabname as null.
		DataMigration dataMigration = new DataMigration();
		int returnValue = dataMigration.migrateUseTabname(migOutTabname, migInTabname, sourceDs, targetDs,isTruncateMigInTabname,migInColumns);
		if (returnValue >= 0) {
			msg = "数据迁移成功!";
			success = "true";
		}
		map.put("success", success);
		map.put("msg", msg);

		return map;
	}
}
