/*
 * Two POST endpoints under /distribute answer with a map: cfgOracle lists dis_id and dis_code from
 * distribute_cfg_oracle for a team_code, and logOracle adds a row to distribute_log_oracle. Each
 * uses a fresh JdbcTemplate and sets "success", plus "msg" with the exception message on failure.
 */
package com.jalnovia.dacp.dps.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>ClassName handDistributeAction.java</p>
 */
@Controller
@RequestMapping("/distribute")
public class handDistributeAction{

	private static Logger LOG = LoggerFactory.getLogger(handDistributeAction.class);
	
	@RequestMapping(value = "/cfgOracle",method = RequestMethod.POST)
	@ResponseBody
	public Object cfgOracle(HttpServletRequest request, HttpServletResponse response){
		Map<String, Object> result = new HashMap<String, Object>();
		String team_code = request.getParameter("team_code");
		// A missing or empty team_code returns an empty map with no "success" key.
		if(team_code==null||team_code.length()==0){
			return result;
		}
		try {
			String sql = "select dis_id,dis_code from distribute_cfg_oracle where team_code=?";
			JdbcTemplate template = new JdbcTemplate();
			// team_code is bound as a VARCHAR; the list holds one map per matching row, empty when
			// none match.
			List<Map<String, Object>> _list = template.queryForList(sql, new String[]{team_code}, new int[]{Types.VARCHAR});
			result.put("data", _list);
			result.put("success", true);
		} catch (Exception e) {
			LOG.error("获取distribute_cfg_oracle表失败", e);
			result.put("success", false);
			result.put("msg", e.getMessage());
		}finally{
			// Returning from finally hands back the map on both the success and the failure path.
			return result;
		}
	}
	
	@RequestMapping(value = "/logOracle",method = RequestMethod.POST)
	@ResponseBody
	public Object logOracle(HttpServletRequest request, HttpServletResponse response){
		Map<String, Object> result = new HashMap<String, Object>();
		String dis_cfg_id = request.getParameter("dis_cfg_id");
		String data_time = request.getParameter("data_time");
		// Only null is rejected; empty strings still reach the insert.
		if(dis_cfg_id==null||data_time==null){
			return result;
		}
		
		try {
			// The new dis_log_id is the current maximum plus one, or 1 when the table is empty;
			// e.g. max 41 gives 42.
			String sql = "insert into distribute_log_oracle(dis_log_id,dis_cfg_id,data_time,dis_status,is_tigger)"
					+"select (case when max(dis_log_id) is null then 1 else "
					+" max(dis_log_id) + 1 end)dis_log_id,?,?,?,? from distribute_log_oracle";
			JdbcTemplate template = new JdbcTemplate();
			// The row gets dis_status "0" and is_tigger "1"; _num is the inserted row count.
			int _num = template.update(sql, new String[]{dis_cfg_id,data_time,"0","1"},new int[]{Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR});
			result.put("num", _num);
			result.put("success", true);
		} catch (Exception e) {
			LOG.error("插入distribute_log_oracle表失败", e);
			result.put("success", false);
			result.put("msg", e.getMessage());
		}finally{
			return result;
		}
	}
}
