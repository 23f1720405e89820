/*
 * Manages a tree of team objects in dps_team_obj and the grants linking them to teams in
 * dps_team_obj_permision, with one JSON endpoint per action. Each handler builds a new
 * JdbcTemplate and runs plain or batched SQL with bound parameters. success is true only if no
 * exception occurred; otherwise the handler logs the error and returns a fixed message. Reads
 * return the flat list, the list shaped into a tree, one object or a grant check. Writes insert,
 * update or delete objects and add or remove grants for a comma-separated list of object codes.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.dps.util.TreeUtil;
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

@Controller
@RequestMapping(value = "/dps/teammgr")
public class TeamMgrController
{
	
	private static Logger LOG = LoggerFactory.getLogger(TeamMgrController.class);
		
	
	@RequestMapping(value = "/getTeamObjTree")  
    public @ResponseBody Object getTeamObjTree(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   JdbcTemplate jt = new JdbcTemplate();
		   // Aliasing obj_name as name adds a name column beside obj_name. Ordering by seq hands
		   // the rows to TreeUtil.listToTree in seq order, with obj_code as the node id,
		   // parent_code as the parent link and children as the key for nested nodes.
		   List<Map<String,Object>> list = jt.queryForList("select t.*,obj_name as name from dps_team_obj t order by seq");
		   resultMap.put("data",TreeUtil.listToTree(list, "obj_code", "parent_code", "children"));
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("获取团队对象配置信息失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "获取团队对象配置信息失败");
	   }
	   return resultMap;
    }
   
	@RequestMapping(value = "/getTeamObjs")  
    public @ResponseBody Object getTeamObjs(HttpServletRequest request) throws Exception
   {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   JdbcTemplate jt = new JdbcTemplate();
		   List<Map<String,Object>> list = jt.queryForList("select * from dps_team_obj order by seq");
		   resultMap.put("success", true);
		   resultMap.put("data",list);
	   }
	   catch(Exception e)
	   {
		   LOG.error("获取团队对象配置信息失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "获取团队对象配置信息失败");
	   }
	   return resultMap;
   }
   @RequestMapping(value = "/getTeamObj")  
    public @ResponseBody Object getTeamObj(HttpServletRequest request) throws Exception
   {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   String objCode=request.getParameter("objCode");
		   JdbcTemplate jt = new JdbcTemplate();
		   // When no row matches, including when objCode is missing, the call still succeeds with
		   // data set to null.
		   List<Map<String,Object>> list = jt.queryForList("select * from dps_team_obj where obj_code = ?",new Object[]{objCode});
		   resultMap.put("success", true);
		   if(list != null && list.size()>0)
			   resultMap.put("data",list.get(0));
		   else
			   resultMap.put("data",null);
	   }
	   catch(Exception e)
	   {
		   LOG.error("获取团队对象配置信息失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "获取团队对象配置信息失败");
	   }
	   return resultMap;
  }
    @RequestMapping(value = "/grantTeamObj")  
    public @ResponseBody Object grantTeamObj(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   String teamCode=request.getParameter("teamCode");
		   // A missing objCodes parameter throws on split and is reported as failure. A value such
		   // as "a,b" with teamCode T1 becomes the pairs (a,T1) and (b,T1), inserted in one batch
		   // in obj_code, team_code column order.
		   String[]objCodes=request.getParameter("objCodes").split(",");
		   JdbcTemplate jt = new JdbcTemplate();
		   List<Object[]> datas=new ArrayList<Object[]>();
		   for(int i=0;i<objCodes.length;i++)
		   {
		       datas.add(new Object[]{objCodes[i],teamCode});
		   }
		   jt.batchUpdate("insert into dps_team_obj_permision(obj_code,team_code) values (?,?)",datas);
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("授权团队对象失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "授权团队对象失败");
	   }
	   return resultMap;
    }
    @RequestMapping(value = "/revokeTeamObj")  
    public @ResponseBody Object revokeTeamObj(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   String teamCode=request.getParameter("teamCode");
		   // Pairs are built in the same obj_code, team_code order as the WHERE clause, so each
		   // pair removes the rows for that code and team.
		   String[]objCodes=request.getParameter("objCodes").split(",");
		   JdbcTemplate jt = new JdbcTemplate();
		   List<Object[]> datas=new ArrayList<Object[]>();
		   for(int i=0;i<objCodes.length;i++)
		   {
		       datas.add(new Object[]{objCodes[i],teamCode});
		   }
		   jt.batchUpdate("delete from dps_team_obj_permision where obj_code = ? and team_code = ?",datas);
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("撤销团队对象失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "撤销团队对象失败");
	   }
	   return resultMap;
   }
  @RequestMapping(value = "/checkTeamObjGrant")  
   public @ResponseBody Object checkTeamObjGrant(HttpServletRequest request) throws Exception
   {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   String teamCode=request.getParameter("teamCode");
		   String objCode=request.getParameter("objCode");
		   JdbcTemplate jt = new JdbcTemplate();
		   List list=jt.queryForList("select obj_code from dps_team_obj_permision where team_code = ? and obj_code = ?",new Object[]{teamCode,objCode});
		   // hasGrant is true when at least one permission row exists for the team and object,
		   // false otherwise.
		   if(list != null && list.size() >0)
			   resultMap.put("hasGrant", true);
		   else
			   resultMap.put("hasGrant", false);
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("撤销团队对象失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "撤销团队对象失败");
	   }
	   return resultMap;
  }
     
   @RequestMapping(value = "/saveTeamObj")  
    public @ResponseBody Object saveTeamObj(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   String optType=request.getParameter("optType");
		   String objCode=request.getParameter("obj_code");
		   String objName=request.getParameter("obj_name");
		   String parentCode=request.getParameter("parent_code");
		   String url=request.getParameter("obj_url");
		   String icon=request.getParameter("obj_icon");
		   String type=request.getParameter("type");
		   String isaudit=request.getParameter("isaudit");
		   // Any isaudit other than yes, in any letter case, is stored as no, while a yes value
		   // keeps the case it was sent in.
		   if(!"yes".equalsIgnoreCase(isaudit))
			   isaudit="no";
		   String seq=request.getParameter("seq");
		   // A missing or empty seq is stored as "0"; the value is passed on as a string.
		   if(seq == null || seq.length() == 0)
			   seq="0";
		   JdbcTemplate jt = new JdbcTemplate();
		   // Only an optType of update, ignoring case, updates by obj_code; any other value, or
		   // none, takes the insert path. The update does not check that the row exists, so an
		   // unknown code changes nothing and still reports success.
		   if("update".equalsIgnoreCase(optType))
		    jt.update("update dps_team_obj set obj_name=?,parent_code=?,obj_url=?,obj_icon=?,type=?,isaudit=?,seq=? where obj_code = ?",new Object[]{objName,parentCode,url,icon,type,isaudit,seq,objCode});
		   else
		   {
		    //验证是否存在
			List list = jt.queryForList("select obj_code from dps_team_obj where obj_code = ?",new Object[]{objCode});
			// An existing code stops the insert and returns failure with the code in the message,
			// before success is ever set to true.
			if(list != null && list.size()>0)
			{
				resultMap.put("success", false);
			    resultMap.put("msg", "对象编号已存在:"+objCode);
			    return resultMap;
			}
			else
			{
			   jt.update("insert into dps_team_obj(obj_code,obj_name,parent_code,obj_url,obj_icon,type,isaudit,seq) values (?,?,?,?,?,?,?,?)",new Object[]{objCode,objName,parentCode,url,icon,type,isaudit,seq});
			}
		   }
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("保存团队对象失败", e);
		   resultMap.put("success", false);
		   // Unlike the other handlers, the failure message here carries the exception's own
		   // message.
		   resultMap.put("msg", "保存团队对象失败"+e.getMessage());
	   }
	   return resultMap;
    }
   
   @RequestMapping(value = "/deleteTeamObjs")  
    public @ResponseBody Object deleteTeamObjs(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   
		   // Each comma-separated code becomes its own single-parameter delete in one batch; this
		   // statement touches only dps_team_obj rows.
		   String[]objCodes=request.getParameter("objCodes").split(",");
		   JdbcTemplate jt = new JdbcTemplate();
		   List<Object[]> datas=new ArrayList<Object[]>();
		   for(int i=0;i<objCodes.length;i++)
		   {
		       datas.add(new Object[]{objCodes[i]});
		   }
		   jt.batchUpdate("delete from dps_team_obj where obj_code = ?",datas);
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   LOG.error("删除团队对象失败", e);
		   resultMap.put("success", false);
		   resultMap.put("msg", "删除团队对象失败");
	   }
	   return resultMap;
    }
}
