/*
 * Serves the POST endpoints of an SQL editor under /sqleditor: running submitted SQL through
 * SqlEditorService, saving, listing and deleting saved SQL entries in dev_sqleditor_sqlcomment,
 * listing a team's databases, and formatting SQL text with Hibernate's formatters. Handlers read
 * request parameters and, where a user is needed, take the User from the session attribute
 * "userInfo". Each returns a Map as the response body, with a success flag ("result" for
 * formatsql). All handlers except the query endpoint catch failures, log them and report them
 * through "msg". Formatting relies on appendCommaOrLine to rejoin statements, and the query
 * endpoint relies on notNull to choose its filters.
 */
package com.jalnovia.dacp.dps.controller;

import com.jalnovia.dacp.dps.jdbc.PageQuery;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.web.models.User;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.engine.jdbc.internal.BasicFormatterImpl;
import org.hibernate.engine.jdbc.internal.DDLFormatterImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sqleditor")
public class SqlEditorAction {
	
	/**
	 * Shared by every handler to log failures before they are turned into response messages.
	 */
	private static Logger LOG = LoggerFactory.getLogger(SqlEditorAction.class);
	
	@RequestMapping(value="/runsqls",method=RequestMethod.POST)
	@ResponseBody
	public Object runsqls(HttpServletRequest request , HttpServletResponse response){
		// The top-level success stays true even when execution fails; failures are reported as
		// entries in the "results" list.
		Map result = new HashMap();
		result.put("success", true);
		Map resultTmp = new HashMap();
		List resultsList = null;
		
		 
		String teamcode = request.getParameter("teamcode");
		String runEnv=request.getParameter("runEnv");
		// Any runEnv other than exactly "mds", including a missing one, is treated as "md".
		if("mds".equals(runEnv)==false){
			runEnv="md";
		}
		String sqltext = request.getParameter("sqltext");
		String dbname = request.getParameter("dbname");
		String strLimit = request.getParameter("limit");
		String strIsBoss = request.getParameter("isBoss");
		
		String curPage = request.getParameter("curPage");
		
		try{
			User user = (User)request.getSession().getAttribute("userInfo");
			
			// The limit defaults to 1000 and is clamped to 1..1000: "5000" becomes 1000 and "-3"
			// becomes 1. A non-numeric value throws NumberFormatException, which is reported as an
			// error entry, and this happens before the session check.
			if(strLimit==null || strLimit.isEmpty()){
				strLimit="1000";//默认查询：1000
			}
			int limit = Integer.parseInt(strLimit);
			if(limit>1000){
				limit = 1000;//最大查询：1000
			}
			if(limit<1){
				limit = 1;//最小查询：1
			}
			boolean isBoss = false;
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// text leaves isBoss false.
			if(strIsBoss != null && !strIsBoss.isEmpty()){
				isBoss = Boolean.parseBoolean(strIsBoss);
			}
			
			if(user==null){
				
				throw new Exception("session已失效，请重新登录！");
			}
			
			resultsList  = SqlEditorService.getInstense().runSqls(teamcode,runEnv, dbname, user.getId(), sqltext,limit,isBoss);
			
			// A null or empty outcome is replaced by a single entry that echoes the SQL with
			// success false.
			if(resultsList==null || resultsList.size()==0){
				resultsList = new ArrayList();
				resultTmp.put("sql", sqltext);
				resultTmp.put("success", false);
				resultTmp.put("msg", "查询结果为空");
				resultsList.add(resultTmp);
			}
		}catch(Exception e){
			LOG.error("执行自定义sql失败:",e);
			// If runSqls threw, resultsList is still null here, so a new list holding only the
			// error entry is built.
			resultsList = resultsList==null?new ArrayList():resultsList;
			resultTmp.put("sql", sqltext);
			resultTmp.put("success", false);
			resultTmp.put("msg", "执行自定义sql失败:"+e.getMessage());
			resultsList.add(resultTmp);
		}finally{
			// Runs on both paths, so the response always carries "results"; curPage is echoed back
			// unchanged for the client.
			result.put("results", resultsList);
			result.put("curPage", curPage);
		}
		return result;
	}
	
	
	@RequestMapping(value="/saveSqltext",method=RequestMethod.POST)
	@ResponseBody
	public Object saveSqltext(HttpServletRequest request , HttpServletResponse response){
		Map result = new HashMap();
		
		String teamcode = request.getParameter("teamcode");
		String dbname = request.getParameter("dbname");
		String sqltext = request.getParameter("sqltext");
		String sqlcomment=request. getParameter("sqlcomment");
		String isCover = request.getParameter("isCover");
		User user = (User)request.getSession().getAttribute("userInfo");
		
		
		try{
			if(user==null){
				throw new Exception("session已失效，请重新登录！");
			}
			// Overwriting is requested only when isCover is exactly "true"; the count the service
			// returns is passed back as "num".
			int num = SqlEditorService.getInstense().saveSqltext(teamcode, 
					dbname, 
					user.getId(), 
					sqlcomment, 
					sqltext,isCover!=null&&isCover.equals("true"));
			result.put("success", true);
			result.put("num", num);
		}catch(Exception e){
			LOG.error("保存自定义sql失败:",e);
			result.put("success", false);
			result.put("msg", "保存自定义sql失败:"+e.getMessage());
		}
		return result;
	}
	
	
	
	/**
	 * 判断是否是增删改查语句
	 * @param sql
	 * @return true 是增删改查语句  false 否
	 */
	public boolean idCrudSql(String sql){
		// Matches only the leading keyword after trimming, so "  select 1" returns true and "WITH
		// x AS (...)" returns false; a null sql throws NullPointerException.
		sql = sql.trim().toUpperCase();
		if( sql.indexOf("SELECT")==0
			||	sql.indexOf("UPDATE")==0
			||	sql.indexOf("INSERT")==0
			||	sql.indexOf("DELETE")==0){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	@RequestMapping(value="/getDBInfo" , method=RequestMethod.POST)
	@ResponseBody
	public  Object getDBInfoWithTeamCode(HttpServletRequest request ){
		Map result = new HashMap();
		
		String teamcode = request.getParameter("teamcode");
		String runEnv=request.getParameter("runEnv");
		
		// A missing teamcode returns an empty map with no success key.
		if(teamcode==null || teamcode.length()==0){
			return result;
		}
		
		JdbcTemplate template = null;
		try{
			String sql ="select dbname,cnname,dbtype,team_code as teamcode FROM data_trans_database WHERE STATE='on' and team_code = ?";
			
			// "mds" selects the METADBS data source; any other value uses the default one.
			if("mds".equals(runEnv)){
				template =new JdbcTemplate("METADBS");	
			}else{
				template = new JdbcTemplate();
			}
			List<Map<String,Object>> dbList = template.queryForList(sql, new String[]{teamcode}, new int[]{Types.VARCHAR});
			result.put("dbdatas", dbList);
			result.put("success", true);
		}catch(Exception e){
			LOG.error("根据团队编码获取dbname失败：",e);
			result.put("success", false);
			result.put("msg", "根据团队编码获取dbname失败:"+e.getMessage());
		}
		return result;
	}
	

	@RequestMapping(value="/formatsql" , method=RequestMethod.POST)
	@ResponseBody
	public Object fotmatSql(HttpServletRequest request , HttpServletResponse response){
		Map result = new HashMap();
		String sql= request.getParameter("sql");
		String sqlResult="";
		// A null sql leaves the array empty, so the response is an empty msg with result true.
		String[] sqlArray={};
		if(sql!=null){
			// split drops trailing empty pieces, so "a;b;" yields two statements, while "a; "
			// keeps a blank last piece that the empty-last branch skips.
			sqlArray=sql.split(";");
		}
		
		try{
			
			for(int i=0;i<sqlArray.length;i++){
				// The lowercased, trimmed copy is used only to classify the statement; the
				// original piece is what gets formatted.
				String detailSql=sqlArray[i].toLowerCase().trim();
				if(detailSql.startsWith("select")||detailSql.startsWith("insert")||detailSql.startsWith("delete")||detailSql.startsWith("update")){
					sqlResult+=new BasicFormatterImpl().format(sqlArray[i]);
					sqlResult=appendCommaOrLine(sqlResult, sqlArray.length, i);
				}else if(detailSql.startsWith("create")||detailSql.startsWith("alter")||detailSql.startsWith("drop")||detailSql.startsWith("truncate")||detailSql.startsWith("comment on")){
					sqlResult+=new DDLFormatterImpl().format(sqlArray[i]);
					sqlResult=appendCommaOrLine(sqlResult, sqlArray.length, i);
				}else if(("".equals(detailSql))&&i!=sqlArray.length-1){
					sqlResult+=";";				
				}else if(("".equals(detailSql))&&i==sqlArray.length-1){
					// 末尾的空语句不输出
				}else{
					// Statements with an unrecognised leading keyword are kept verbatim.
					sqlResult+=sqlArray[i];
					sqlResult=appendCommaOrLine(sqlResult, sqlArray.length, i);
				}
			}	
			
			result.put("msg", sqlResult);
			result.put("result", true);
		}catch(Exception e){
			LOG.error("格式化sql失败:",e);
			result.put("result", false);
			result.put("msg", e.getMessage());
		}
		return result;
	}
	
	/**
	 * 在格式化后的sql后添加";"号，非最后一条语句再加换行
	 * 
	 * @param sqlResult 已格式化的sql
	 * @param length sql语句个数
	 * @param i 所在sql顺序
	 * @return
	 */
	private String appendCommaOrLine(String sqlResult, int length, int i) {
		// Only the last statement lacks the newline: "select 1;select 2" becomes formatted1 +
		// ";\n" + formatted2 + ";".
		if (i==length-1) {
			sqlResult+=";";
		} else {
			sqlResult+=";";
			sqlResult+="\n";
		}
		return sqlResult;
	}
	
	@RequestMapping(value="/query",method = RequestMethod.POST)
	@ResponseBody
	public Object querySqlEditor(HttpServletRequest request,HttpServletResponse response){
		// "where 1=1" lets each optional filter below be appended as " and ..."; the Oracle
		// variant also selects rownum as n.
		String sql = "select team_code,username,dbname,sqlcomment,sqltext,savetime from dev_sqleditor_sqlcomment a where 1=1";
		
		if ("oracle".equalsIgnoreCase(PageQuery.metaDbType)) {
			sql = "select rownum as n, team_code,username,dbname,sqlcomment,sqltext,savetime from dev_sqleditor_sqlcomment a where 1=1";
		}
		
		String username = request.getParameter("username");
		String team_code = request.getParameter("team_code");
		String dbname = request.getParameter("dbname");
		String sqlcomment = request.getParameter("sqlcomment");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		
		// Values are added in the same order as their placeholders are appended, which keeps the
		// bind positions aligned.
		List<String> params = new ArrayList<String>();
		
		if(notNull(username)) {
			sql += " and username = ?";
			params.add(username);
		}
		
		if(notNull(team_code)) {
			sql += " and team_code = ?";
			params.add(team_code);
		}
		
		if(notNull(dbname)){
			sql += " and dbname = ?";
			params.add(dbname);
		}
		
		if(notNull(sqlcomment)){
			// Wrapping the comment in % makes the match a substring search.
			sqlcomment = "%"+sqlcomment+"%";
			sql += " and sqlcomment like ?";
			params.add(sqlcomment);
		}
		
		if(notNull(startTime)){
			sql +=" and savetime >= ?";
			params.add(startTime);
		}
		
		if(notNull(endTime)){
			sql +=" and savetime <= ?";
			// Appending " 23:59:59" makes a date-only end value cover that whole day.
			endTime += " 23:59:59";
			params.add(endTime);
		}
		
		// page and rows are parsed without a check, so a missing or non-numeric value throws out
		// of this handler uncaught.
		return PageQuery.queryForListWithPage(sql, params.toArray(), Integer.parseInt(page), Integer.parseInt(rows));
	}
	
	@RequestMapping(value="/update",method = RequestMethod.POST)
	@ResponseBody
	public Object updateSqlEditor(HttpServletRequest request,HttpServletResponse response){
		
		Map<String , Object> result = new HashMap<String , Object>();
		
		User user = (User)request.getSession().getAttribute("userInfo");
		String team_code = request.getParameter("team_code");
		String dbname = request.getParameter("dbname");
		String sqlcomment = request.getParameter("sqlcomment");
		String sqltype = request.getParameter("sqltype");
		
		JdbcTemplate jt = new JdbcTemplate();
		
		// Only sqltype "delete" is handled; any other value returns an empty map.
		if("delete".equalsIgnoreCase(sqltype)){
			try {
				if(user==null){
					throw new Exception("session已失效，请重新登录！");
				}
				String username = user.getId();
				// The session user's id is bound as username, so only that user's rows that also
				// match all three other columns are removed.
				String sql = "delete from dev_sqleditor_sqlcomment where username=? and team_code=? and dbname=? and sqlcomment=?";
				
					jt.update(sql, new String[]{username,team_code,dbname,sqlcomment});
					result.put("success", true);
				
			} catch (Exception e) {
				LOG.error("删除自定义查询日志失败",e);
				result.put("success", false);
				result.put("msg","删除sql记录失败:"+sqlcomment);
			}
		}
		return result;
	}
	/*检查一个对象是否非空
	 *@param o 要检查的对象
	 **/
	private boolean notNull(Object o) {
		// Blank or whitespace-only text counts as absent, just like null.
		if(o==null)return false;
		if(o.toString().trim().length() == 0)return false;
		return true;
	}
	
}
