/*
 * Lets the UI read and replace which API functions a team may use, stored as team_code and
 * func_code rows in meta_team_func. getApi returns a tree of applications and functions with a
 * checked flag for the team. saveApiPermission overwrites the team's rows with the posted list.
 * Both reply with a map holding success and either data or msg.
 */
package com.jalnovia.dacp.dps.controllers;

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
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 团队api授权服务类
 */
@Controller
@RequestMapping(value = "/dps/teamapi")
public class TeamApiController {

	private static Logger LOG = LoggerFactory.getLogger(TeamApiController.class);

	@RequestMapping(value = "/getApi")
	@ResponseBody
	public Object getApi(HttpServletRequest request) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String teamCode = request.getParameter("teamCode");
			// The union builds tree nodes from two kinds of rows. Application rows get parent
			// 'root'. Function rows use MEMO as id and their APPLY as parent, or 'root' when APPLY
			// is null. CHECKED is 1 when the left join finds a row for this team. Null ids are
			// dropped, and rows are ordered by parent.
			String sql = "SELECT DISTINCT d.* FROM ( "
					+ "	SELECT DISTINCT a.APPLY id, 'root'  pId,A.APPLY NAME ,CASE WHEN B.FUNC_CODE IS NULL THEN 0 ELSE 1 END CHECKED ,'' FUNC_CODE,A.REMARK REMARK "
					+ "	FROM proc_func_def_java a " + "	LEFT JOIN meta_team_func B "
					+ " ON A.FUNC_CODE=B.FUNC_CODE AND B.TEAM_CODE=? " + "	UNION "
					+ "	SELECT  B.MEMO id, CASE WHEN B.APPLY IS NULL THEN 'root' ELSE B.APPLY END pId,b.MEMO NAME ,CASE WHEN C.FUNC_CODE IS NULL THEN 0 ELSE 1 END CHECKED ,b.func_code,b.remark REMARK"
					+ "	FROM proc_func_def_java B  "
					+ "	LEFT JOIN meta_team_func C ON B.FUNC_CODE=C.FUNC_CODE AND C.TEAM_CODE=?) D WHERE D.ID IS NOT NULL ORDER BY D.PID";
			JdbcTemplate jt = new JdbcTemplate();
			// teamCode is bound twice, once for each join.
			List<Map<String, Object>> datas = jt.queryForList(sql, new Object[] { teamCode, teamCode });
			resultMap.put("success", true);
			resultMap.put("data", datas);
		} catch (Exception e) {
			LOG.error("配置团队管理对象失败", e);
			resultMap.put("msg", e.getMessage());
			resultMap.put("success", false);
		}
		return resultMap;
	}

	@RequestMapping(value = "/saveApiPermission")
	@ResponseBody
	public Object saveApiPermission(HttpServletRequest request) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String teamCode = request.getParameter("teamCode");
			// A missing func_codes parameter throws here, before the delete runs, so the team's
			// existing rows stay.
			String[] func_codes = request.getParameter("func_codes").split(",");
			String sql = "delete from meta_team_func where team_code = ?";
			JdbcTemplate jt = new JdbcTemplate();
			// Deleting first makes the save a full replacement, so codes left out of the new list
			// lose their grant.
			jt.update(sql, new Object[] { teamCode });
			List<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; i < func_codes.length; i++) {
				// Codes are stored exactly as sent, without trimming, so "a, b" stores " b" with
				// its leading space.
				Object[] data = { teamCode, func_codes[i] };
				datas.add(data);
			}
			if (datas.size() > 0)
				jt.batchUpdate("insert into meta_team_func(team_code,func_code)values(?,?)", datas);
			resultMap.put("success", true);
		} catch (Exception e) {
			LOG.error("团队api授权失败", e);
			resultMap.put("msg", e.getMessage());
			resultMap.put("success", false);
		}
		return resultMap;
	}
}
