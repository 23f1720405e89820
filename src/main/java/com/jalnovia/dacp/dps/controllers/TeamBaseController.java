/*
 * Serves two read-only JSON lookups for one team, keyed by the teamCode request parameter.
 * getBaseInfo reads the team's META_TEAM row plus the display names of its managers, picking SQL
 * by PageQuery.metaDbType. getGeneralInfo reads the team's dps_team_dev_detail entries and groups
 * them by title. Both echo their inputs, start with success false, query through
 * PageQuery.queryForListWithPage and turn any exception into a msg entry.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.dps.jdbc.PageQuery;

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
@RequestMapping(value = "/dps/teamBaseInfo")
public class TeamBaseController
{
	
	private static Logger LOG = LoggerFactory.getLogger(TeamBaseController.class);
		
	@RequestMapping(value = "/getBaseInfo")  
    public @ResponseBody Object getBaseInfo(HttpServletRequest request) throws Exception
    {
	   // success is preset to false, so every path except a single matching row reports failure.
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   String teamCode=request.getParameter("teamCode");
	   resultMap.put("teamCode", teamCode);
	   resultMap.put("success", false);
	   String sql;
	   // The two statements differ only in dialect: wm_concat with || on Oracle, GROUP_CONCAT with
	   // CONCAT elsewhere. TEAM_MGR holds comma-separated user names, and wrapping it in commas
	   // and turning each comma into $ lets LIKE match whole names only: "ann,bob" becomes
	   // "$ann$bob$", which matches USERNAME bob but not bo.
	   if("oracle".equalsIgnoreCase(PageQuery.metaDbType)){
		   sql="SELECT"
					+"\t\tTEAM_CODE,"
					+"\t\tTEAM_NAME,"
					+"\t\tSTART_DATE,"
					+"\t\tREMARK,"
					+"\t\t("
					+"\t\t\tSELECT"
					+"\t\t\t\twm_concat (USECNNAME)"
					+"\t\t\tFROM"
					+"\t\t\t\tMETAUSER"
					+"\t\t\tWHERE"
					+"\t\t\t\tREPLACE (',' || TEAM_MGR || ',', ',', '$') LIKE '%$' || USERNAME || '$%'"
					+"\t\t) MGR_USERS"
					+"\tFROM"
					+"\t\tMETA_TEAM"
					+"\tWHERE"
					+"\t\tteam_code =?";
	   }else{
		   sql="SELECT "
				+"\tTEAM_CODE, "
				+"\tTEAM_NAME, "
				+"\tSTART_DATE, "
				+"\tREMARK, "
				+"\t("
				+"\t\tSELECT "
				+"\t\t\tGROUP_CONCAT(USECNNAME) "
				+"\t\tFROM "
				+"\t\t\tMETAUSER "
				+"\t\tWHERE "
				+"\t\t\tREPLACE (CONCAT(',',TEAM_MGR,','), ',', '$') LIKE CONCAT('%$',USERNAME,'$%') "
				+"\t) MGR_USERS "
				+"FROM "
				+"\tMETA_TEAM "
				+"\tWHERE "
				+"\t\tteam_code =? ";   
	   } 
	   try {
		   // The query asks for page 1 with up to 1000 rows and keeps only the rows entry of the
		   // returned map; a null list throws and ends up in msg.
		   List<Map<String,Object>> tmplist= (List<Map<String, Object>>) PageQuery.queryForListWithPage(sql,new Object[] {teamCode},1,1000).get("rows");
	   	   // Zero rows and more than one row both get the fixed error message; only an exact
	   	   // single match fills the team fields, read back under lower-case column keys.
	   	   if(tmplist.size()==1){
		   Map<String,Object> teamtmp=tmplist.get(0);
			resultMap.put("success", true);
			resultMap.put("teamname", teamtmp.get("team_name"));
			resultMap.put("startdate", teamtmp.get("start_date"));
		   	resultMap.put("remark", teamtmp.get("remark"));
		   	resultMap.put("mgrusers", teamtmp.get("mgr_users"));
		   }else{
			   resultMap.put("msg", "团队信息异常");   
		   } 
	    }catch (Exception e) {
			resultMap.put("msg", e.getMessage());
	      }
	   return resultMap;
    }
   
	@RequestMapping(value = "/getGeneralInfo")  
    public @ResponseBody Object getGeneralInfo(HttpServletRequest request) throws Exception{
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   Map<String,HashMap<String,Object>> dataMap = new HashMap<String,HashMap<String,Object>>();
	   String teamCode = request.getParameter("teamCode");
	   String title = request.getParameter("title");
	   resultMap.put("teamCode", teamCode);
	   resultMap.put("title", title);
	   resultMap.put("success", false);
	   String sql = "SELECT title,obj,obj_content FROM dps_team_dev_detail WHERE location = 'Team' and team_code =? {role}"; 
	   String role = "";
	   // The {role} slot gets "AND title=?" only when a title is given, and params gains the
	   // matching second value, so placeholders and arguments always agree in count.
	   role+=(title==null?"":"AND title=?");
	   Object[] params = title==null?new Object[] {teamCode}:new Object[] {teamCode,title};
	   try {
		   List<Map<String,Object>> tmplist= (List<Map<String, Object>>) PageQuery.queryForListWithPage(sql.replace("{role}", role),params,1,1000).get("rows");
		   if(tmplist!=null &&tmplist.size()>0){
			   // Rows are grouped by title: (A,x,1), (A,y,2), (B,x,3) give {A:{title:A,x:1,y:2},
			   // B:{title:B,x:3}} and datasize 2. A later row with the same title and obj
			   // overwrites the earlier value, and a null title or obj throws and lands in msg.
			   for(Map<String,Object> m:tmplist){
				   String titletmp = m.get("title").toString();
				   if(!dataMap.containsKey(titletmp)){
					   dataMap.put(titletmp, new HashMap<String,Object>());
					   dataMap.get(titletmp).put("title",m.get("title"));
				   }
				   dataMap.get(titletmp).put(m.get("obj").toString(), m.get("obj_content"));
			   }
		   }
		   // An empty result still counts as success, with an empty data map and datasize 0.
		   resultMap.put("success", true);
		   resultMap.put("data", dataMap);
		   resultMap.put("datasize", dataMap.size());
	    }catch (Exception e) {
			resultMap.put("msg", e.getMessage());
	      }
	   return resultMap;
   }
  
}
