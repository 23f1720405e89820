/*
 * Handles batch import of table definitions over HTTP: a spreadsheet upload passed to
 * BatchImportModelService, download of an import template per database, and removal of an import's
 * log rows or of the tables it created. Upload, log deletion and table deletion require a User in
 * the session attribute userInfo. Each answers with a map of success and msg that Spring writes as
 * the response body. Table deletion finds the tables of one import via tab_batchimport_detail_log,
 * removes those not PUBLISHED or VALID, and records each removal in tab_batchimport_delete_log.
 */
package com.jalnovia.dacp.dps.web;

import com.jalnovia.dacp.dps.excel.BatchImportModelService;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.TaskDate;
import com.jalnovia.dacp.web.models.User;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping(value = "/dps/batchtab")
public class BatchImportModelController {

	private static Logger LOG = LoggerFactory.getLogger(BatchImportModelController.class);

	/**
	 * 批量导入建表信息
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/import")
	@ResponseBody
	public Object batchImport(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// 目标团队
		String teamCode = request.getParameter("team_code");
		// 库名
		String dbname = request.getParameter("dbname");
		// 主题
		String topiccode = request.getParameter("topiccode");

		// 登录信息
		User user = (User) request.getSession().getAttribute("userInfo");
		if (user == null) {
			resultMap.put("success", false);
			resultMap.put("msg", "请登录");
			return resultMap;
		}
		String loginUser = user.getName();

		try {
			// A non-multipart request fails this cast, and a missing file part makes file null;
			// both land in the catch below as a failed import.
			MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multipartRequest.getFile("file");
			// An empty file returns only msg, with no success key.
			if (file.isEmpty()) {
				resultMap.put("msg", "请选择上传文件");
				return resultMap;
			}

			// 上传文件的大小上限
			int maxFileSize = 200;
			long fileSize = file.getSize();
			// The limit works out to 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in
			// int arithmetic.
			if (fileSize > maxFileSize * 1024 * 1024) {
				resultMap.put("msg", "文件大小不得超过" + maxFileSize + "M");
				return resultMap;
			}
			String fileName = file.getOriginalFilename();
			// On success the service's own map replaces resultMap, so its keys decide what the
			// client sees.
			resultMap = new BatchImportModelService().batchImport(file.getInputStream(), fileName, fileSize + "", teamCode, dbname,
					topiccode, loginUser);
		} catch (Exception e) {
			LOG.error("批量导入建表信息失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "批量导入建表信息失败");
		}
		return resultMap;
	}

	/**
	 * 获取导入模版
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/getExcelModel")
	public void getExcelModel(HttpServletRequest request, HttpServletResponse response) {
		try {
			// 库名
			String dbname = request.getParameter("dbname");

			// Reset clears any buffered output and headers before the attachment headers are set;
			// dbname is placed as given in the download file name.
			response.reset();
			response.setContentType("application/octet-stream;charset=utf-8"); // 定义输出类型
			response.addHeader("Content-Disposition", "attachment;filename=tablemodel-" + dbname + ".xls"); // 下载文件名

			OutputStream os = response.getOutputStream();

			// Only IOException is caught here; other exceptions propagate to the framework.
			new BatchImportModelService().getExcelModel(os, dbname);

			os.flush();

		} catch (IOException e) {
			LOG.error("获取导入建表模版失败", e);
		}
	}

	/***
	 * 删除导入日志
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/deleteLog")
	@ResponseBody
	public Object deleteLog(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		User user = (User) request.getSession().getAttribute("userInfo");
		if (user == null) {
			resultMap.put("success", false);
			resultMap.put("msg", "请登录");
			return resultMap;
		}
		try {
			String xmlid = request.getParameter("xmlid");
			JdbcTemplate jt = new JdbcTemplate();

			// Both deletes run even when no row matches, and success is reported either way.
			jt.update("delete from tab_batchimport_log where xmlid = ?", xmlid);
			jt.update("delete from tab_batchimport_detail_log where xmlid =?", xmlid);

			resultMap.put("success", true);
		} catch (Exception e) {
			LOG.error("删除日志失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "删除日志失败");
		}
		return resultMap;
	}

	@RequestMapping(value = "/deleteTable")
	@ResponseBody
	public Object deleteTable(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		User user = (User) request.getSession().getAttribute("userInfo");
		if (user == null) {
			resultMap.put("success", false);
			resultMap.put("msg", "请登录");
			return resultMap;
		}
		String loginUser = user.getName();

		try {

			String log_xmlid = request.getParameter("xmlid");
			JdbcTemplate jt = new JdbcTemplate();

			List<Map<String, Object>> logs = jt.queryForList("select * from tab_batchimport_log where xmlid = ?", log_xmlid);

			if (logs == null || logs.size() == 0) {
				resultMap.put("success", false);
				resultMap.put("msg", "未找到日志信息");
				return resultMap;
			}
			// The import header supplies tab_num, the number of tables the import created; a null
			// or non-numeric value makes parseInt below throw into the catch.
			String delete_num = (String) logs.get(0).get("delete_num");
			String tab_num = (String) logs.get(0).get("tab_num");
			if (delete_num == null || delete_num.trim().length() == 0)
				delete_num = "0";

			// Only tables that still exist in tablefile and are linked to this import are
			// returned.
			List<Map<String, Object>> tabs = jt
					.queryForList(
							"select * from tablefile a where exists(select 1 from tab_batchimport_detail_log where xmlid = ? and tab_xmlid = a.xmlid)",
							log_xmlid);

			if (tabs == null)
				tabs = new ArrayList<Map<String, Object>>();

			int size = tabs.size();
			// Tables already gone count as deleted. For example, with tab_num 10 and 7 remaining,
			// of which 2 are published, deleteCount starts at 3, rises by 5 in the loop and is
			// stored as 8.
			int deleteCount = Integer.parseInt(tab_num) - size;

			int notDeleteCount = 0;

			String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");

			List<Object[]> xmlids = new ArrayList<Object[]>();
			List<Object[]> deleteTabs = new ArrayList<Object[]>();

			for (int i = 0; i < size; i++) {
				Map<String, Object> map = tabs.get(i);

				String state = (String) map.get("state");

				if ("PUBLISHED".equals(state) || "VALID".equals(state))// 已发布的表不可删除
				{
					notDeleteCount++;
					continue;
				}

				String tab_xmlid = (String) map.get("xmlid");
				xmlids.add(new Object[] { tab_xmlid });
				deleteTabs.add(new Object[] { log_xmlid, tab_xmlid, loginUser, date });
				deleteCount++;
			}

			// Each deletable table's xmlid removes its rows from column_val, tablefile and metaobj
			// in turn, then one audit row per table is added.
			jt.batchUpdate("delete from column_val where xmlid = ?", xmlids);
			jt.batchUpdate("delete from tablefile where xmlid = ?", xmlids);
			jt.batchUpdate("delete from metaobj where xmlid = ?", xmlids);
			jt.batchUpdate("insert into tab_batchimport_delete_log(xmlid,tab_xmlid,username,eff_time)values(?,?,?,?)",
					deleteTabs);

			jt.update("update tab_batchimport_log set delete_num = ? where xmlid = ?", deleteCount, log_xmlid);

			resultMap.put("success", true);

			// Published tables are counted and left in place, so success is still true and the
			// message reports how many were kept.
			if (notDeleteCount > 0) {
				resultMap.put("msg", "删除成功；其中" + notDeleteCount + "条数据已发布，不可删除");
				return resultMap;
			}

			resultMap.put("msg", "删除成功");
		} catch (Exception e) {
			LOG.error("删除表信息失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "删除表信息失败");
		}
		return resultMap;
	}
}
