/*
 * Exposes model-similarity analysis over three endpoints. One runs MetaModelAnalysis.simiGen for a
 * database scope and threshold. One reads a stored similarity detail from dag_simi_model by id,
 * choosing its direction from an optional data name. The last scores a table description sent as
 * JSON against a database. The template and the analysis instance are created with the controller
 * and shared by every request.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.alibaba.druid.support.json.JSONUtils;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.meta.dataanalysis.MetaModelAnalysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/meta")
public class MetaModelSimiAnalysController{

	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	private MetaModelAnalysis metaModelAnalysis = MetaModelAnalysis.getInstance();

	@RequestMapping(value = "/model/simi/analys")
	public void analysByDbname(@RequestParam("db_scope") String dbScope,
			@RequestParam("val") String val, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		/**
		 * db_scope 数据库名称
		 * val 阈值
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Map map = new HashMap();
		// The threshold is passed on as the raw request string under key "val"; the handler writes
		// nothing to the response.
		map.put("db_scope", dbScope);
		map.put("val", val);
		metaModelAnalysis.simiGen(map);
	}
	
	@RequestMapping(value = "/model/simi/dtl")
	@ResponseBody
	public String getSimiDtl(@RequestParam("id") String id,
			@RequestParam("dataname") String dataname, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String sql = "";
		Object[] args;
		// With a data name the direction follows which side of the pair it matches: data1 returns
		// simi_dtl_2_to_1, while data2 or no match returns simi_dtl_1_to_2; with no data name the
		// 1-to-2 detail is returned. All values are bound as parameters.
		if(dataname != null && !"".equals(dataname)){
			sql += "SELECT                                                  ";
			sql += "  (                                                     ";
			sql += "    CASE                                                ";
			sql += "      WHEN data1_dataname = ?       ";
			sql += "      THEN simi_dtl_2_to_1                              ";
			sql += "      WHEN data2_dataname = ?       ";
			sql += "      THEN simi_dtl_1_to_2                              ";
			sql += "      ELSE simi_dtl_1_to_2                              ";
			sql += "    END                                                 ";
			sql += "  ) AS simi_dtl                                         ";
			sql += "FROM                                                    ";
			sql += "  dag_simi_model                                        ";
			sql += "WHERE id = ?";
			args = new Object[] { dataname, dataname, id };
		}else{
			sql = "select simi_dtl_1_to_2 as simi_dtl from dag_simi_model where id = ?";
			args = new Object[] { id };
		}
		
		Map<String, Object> dataCol = jdbcTemplate.queryForMap(sql, args);
		// A null simi_dtl value makes toString throw NullPointerException.
		return dataCol.get("simi_dtl").toString();
	}
	
	@RequestMapping(value = "/model/simi/dtl_newtb")
	@ResponseBody
	public String getSimiDtlByNewTb(@RequestParam("new_tb") String newTb,
			@RequestParam("dbname") String dbName, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Druid's JSONUtils parses new_tb, and the result is cast without a check; JSON that is
		// not an array of objects fails with ClassCastException here or later in simiGenByNewTb.
		List<Map<String, Object>> newTbList = 
				(List<Map<String, Object>>)JSONUtils.parse(newTb);
		
		return metaModelAnalysis.simiGenByNewTb(newTbList, dbName);
	}
	
}
