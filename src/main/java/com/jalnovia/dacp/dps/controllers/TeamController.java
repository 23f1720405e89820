/*
 * Exposes team maintenance endpoints that read request parameters, delegate to the injected
 * TeamDao and return its result maps as JSON. save chooses create or update by whether the posted
 * team has an xmlid. A create checks code and name uniqueness, assigns a key from
 * SimpleKey.genUuid(64) and a start time, saves and calls synToMetaTeamRole. An update checks only
 * the name against other teams. After either step succeeds, synToMetaobj runs, and any failed step
 * sets success to false and appends its message.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.dps.dao.TeamDao;
import com.jalnovia.dacp.dps.model.MetaTeam;
import com.jalnovia.dacp.util.SimpleKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dps/team")
public class TeamController {

	private static Logger LOG = LoggerFactory.getLogger(TeamController.class);
	
	@Resource
	private TeamDao teamDao;

	/**
	 * 查询全部数据
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/findAll")
	public @ResponseBody Object findAll(HttpServletRequest request) {
		// A missing or non-numeric page or rows parameter makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		int page = Integer.parseInt(request.getParameter("page"));
		int rows = Integer.parseInt(request.getParameter("rows"));
		
		return teamDao.findAll(page, rows);
	}

	/**
	 * 按关键字分页查询
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/findByKey")
	public @ResponseBody Object findByKey(HttpServletRequest request) {
		int page = Integer.parseInt(request.getParameter("page"));
		int rows = Integer.parseInt(request.getParameter("rows"));
		String searchText = request.getParameter("searchText");
		
		return teamDao.findByKey(page, rows, searchText);
	}
	

	/**
	 * 按xmlid查询团队
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/findByXmlid")
	public @ResponseBody Object findByXmlid(HttpServletRequest request) {
		String xmlid = request.getParameter("xmlid");
		return teamDao.findByXmlid(xmlid);
	}
	
	/**
	 * 保存数据
	 * @param metaTeam
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/save")
	public @ResponseBody Object save(MetaTeam metaTeam, HttpServletRequest request) {
		String creater = request.getParameter("creater");
		Map<String, Object> returnMap = null;
		// A null or empty xmlid marks a new team; when the uniqueness check reports failure, its
		// map is returned as is and nothing is saved.
		if (StringUtils.isEmpty(metaTeam.getXmlid())) {
			returnMap = teamDao.isExist(metaTeam.getTeamCode(),metaTeam.getTeamName());
			boolean returnSuccess = (Boolean)returnMap.get("success"); 
			if (!returnSuccess) {
				return returnMap;
			}
			metaTeam.setXmlid(SimpleKey.genUuid(64));
			Date date = new Date();
			// The start date is stored as a string in yyyy-MM-dd HH:mm:ss form, taken from the
			// current time in the server's default time zone.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			String time = format.format(date); 
			metaTeam.setStartDate(time);
			returnMap = teamDao.save(metaTeam);
			// The role sync runs whatever teamDao.save reported; if it fails, success is forced to
			// false and both messages are joined with a comma.
			Map<String, Object> retSynTeamroleMap = synToMetaTeamRole(metaTeam);
			if (!(Boolean) retSynTeamroleMap.get("success")) {
				returnMap.put("success", false);
				returnMap.put("msg", (String) returnMap.get("msg") + "," + (String) retSynTeamroleMap.get("msg"));
			}
		} else {
			// On update only the name is checked, against teams other than this xmlid; the team
			// code is not checked.
			returnMap = teamDao.isExistExceptSelf(metaTeam.getXmlid(),metaTeam.getTeamName());
			boolean returnSuccess = (Boolean) returnMap.get("success"); 
			if (!returnSuccess) {
				return returnMap;
			}
			returnMap = teamDao.update(metaTeam);
		}
		
		//保存成功后，同步METADATA-MetaObj
		if ((Boolean) returnMap.get("success")) {
			// creater comes straight from the request and is used only by this sync.
			Map<String, Object> retSynMetaobjMap = synToMetaobj(metaTeam, creater);
			if (!(Boolean) retSynMetaobjMap.get("success")) {
				returnMap.put("success", false);
				returnMap.put("msg", (String) returnMap.get("msg") + "," + (String) retSynMetaobjMap.get("msg"));
			}
		}
		return returnMap;
	}
		
	/**
	 * 判断编号名称是否存在
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/isExist")
	public @ResponseBody Object isExist(HttpServletRequest request)	{
		String teamCode = request.getParameter("teamCode");
		String teamName = request.getParameter("teamName");
		
		return teamDao.isExist(teamCode, teamName);
	}
	
	/**
	 * <p>Description: [保存后同步META_OBJ] </p> 
	 * @param metaTeam
	 * @param creater
	 * @return
	 */
	public Map<String, Object> synToMetaobj(MetaTeam metaTeam, String creater) {
		return teamDao.synToMetaobj(metaTeam,creater);
	}
	
	/**
	 * <p>Description: [保存后同步META_TEAM_ROLE] </p> 
	 * @param metaTeam
	 * @return
	 */
	private Map<String, Object> synToMetaTeamRole(MetaTeam metaTeam) {
		return teamDao.synToMetaTeamRole(metaTeam);
	}
	
	@RequestMapping(value = "/getNewCode")
	public @ResponseBody Object getNewCode(HttpServletRequest request){
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Appends the result of getMaxCode() + 1 to the fixed prefix T00 with no padding. The code
		// is only computed and not stored, so repeated calls before a save return the same value.
		String newCode = "T00" + (teamDao.getMaxCode() + 1);
		returnMap.put("code", newCode);
		return returnMap;
	}

}
