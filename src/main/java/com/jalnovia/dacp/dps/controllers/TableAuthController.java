/*
 * Serves paged and searchable lookups of tables and databases for team table authorization, with
 * every value passed as a bound SQL parameter. getTable lists tables a team already holds with
 * grant-pass status, getAllTable lists the open tables of one database that the team does not hold
 * yet, and getAllDb lists database configs. Optional exclude lists and search text append clauses
 * and push their values to params in the same order, so clause order and parameter order must stay
 * in step.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.dps.jdbc.PageQuery;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/tableauth")
public class TableAuthController {

	private static Logger LOG = LoggerFactory.getLogger(TableAuthController.class);

	/**
	 * 获取团队拥有的表
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/gettable", method = RequestMethod.POST)
	@ResponseBody
	public Object getTable(HttpServletRequest request) throws Exception {
		String teamCode = request.getParameter("teamCode");
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String xmlid = request.getParameter("xmlid");
		String searchText = request.getParameter("searchText");
		List<String> params = new ArrayList<String>();
		params.add(teamCode);
		// teamCode is bound first because its placeholder is the first one in the statement.
		String sql = "select distinct a.XMLID, a.TEAM_CODE,b.dbname," + "objname,b.datacnname,read_right,apply_user,"
				+ "audit_status,read_para from META_TEAM_OBJECT a,tablefile b "
				+ "where a.XMLID=b.XMLID and a.AUDIT_STATUS='grant-pass' and a.TEAM_CODE=?";
		if (notNull(xmlid)) {
			// xmlid is a comma-separated exclude list, and each item becomes its own placeholder.
			// For example, "'t1','t2'" adds "?,?" and binds t1 and t2.
			sql += " and a.xmlid not in (" + inPlaceholders(xmlid, params) + ")";
		}
		if (notNull(searchText)) {
			// The same pattern is bound twice, once for objname and once for dbname.
			sql += " and (objname like ? or b.dbname like ?)";
			params.add("%" + searchText + "%");
			params.add("%" + searchText + "%");
		}
		// page and rows must be integers, so a missing or non-numeric value throws
		// NumberFormatException out of the handler.
		return PageQuery.queryForListWithPage(sql, params.toArray(), Integer.parseInt(page), Integer.parseInt(rows));
	}

	/**
	 * 获取所有表
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getalltable", method = RequestMethod.POST)
	@ResponseBody
	public Object getAllTable(HttpServletRequest request) throws Exception {
		String teamCode = request.getParameter("teamCode");
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String dbName = request.getParameter("dbName");
		String xmlid = request.getParameter("xmlid");
		String searchText = request.getParameter("searchText");
		List<String> params = new ArrayList<String>();
		// dbName goes before teamCode to match DBNAME=? and then the subquery's TEAM_CODE=?.
		params.add(dbName);
		params.add(teamCode);
		String sql = "SELECT * FROM TABLEFILE " + "WHERE DBNAME=?"
				+ " and OPEN_STATE = '开放' and  XMLID NOT IN ("
				+ "SELECT XMLID FROM META_TEAM_OBJECT WHERE TEAM_CODE=? AND AUDIT_STATUS='grant-pass')";
		if (notNull(xmlid)) {
			sql += " and xmlid not in (" + inPlaceholders(xmlid, params) + ")";
		}
		if (notNull(searchText)) {
			sql += " and dataname like ?";
			params.add("%" + searchText + "%");
		}
		return PageQuery.queryForListWithPage(sql, params.toArray(), Integer.parseInt(page), Integer.parseInt(rows));
	}

	/**
	 * 获取所有数据库
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getalldb", method = RequestMethod.POST)
	@ResponseBody
	public Object getAllDb(HttpServletRequest request) throws Exception {
		Map result = new HashMap();
		try {
			String searchText = request.getParameter("searchText");
			String sql = "select * from metadbcfg";
			List<Object> params = new ArrayList<Object>();
			if (notNull(searchText)) {
				sql += " where cnname like ?";
				params.add("%" + searchText + "%");
			}
			JdbcTemplate template = new JdbcTemplate();
			List<Map<String, Object>> dbList = template.queryForList(sql, params.toArray());
			result.put("data", dbList);
			result.put("success", true);
		} catch (Exception e) {
			LOG.error("获取数据库失败：", e);
			result.put("success", false);
			result.put("msg", "获取数据库失败:" + e.getMessage());
		} finally {
			// Returning from finally gives the caller a map in every case, with success false and
			// the message on failure.
			return result;
		}
	}

	/**
	 * Splits values on commas, trims each item and strips one pair of surrounding single quotes.
	 * It then appends one placeholder per item to the returned text and adds the item to params.
	 * An empty item, such as the middle of "a,,b", is still bound as an empty string.
	 */
	private String inPlaceholders(String values, List<String> params) {
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			String item = v.trim();
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			params.add(item);
		}
		return sb.toString();
	}

	/**
	 * Whitespace-only values count as absent, so a search of only spaces adds no clause.
	 */
	private boolean notNull(Object o) {
		if (o == null) {
			return false;
		} else if (o.toString().trim().length() == 0) {
			return false;
		} else
			return true;
	}
}
