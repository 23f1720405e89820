/*
 * Exposes HTTP endpoints under /meta that run SQL and procedure parsing through MainParser and
 * ParserProcService. Most endpoints open a "defaultDB" connection with getConnection, register it
 * with MainParser.setConnection before any parsing, and close it in a finally block. The batch
 * paths read a JSON config and a set of rows, build a DBNAME-to-DBTYPE map from
 * data_trans_database, clear transdatamap_temp and transmap_tmp, then pass each row's SQL to
 * parserSQL. getKeyMap turns any missing or null value into "", which is why callers test with
 * "".equals rather than for null. The JSON-style endpoints answer with a map whose responseCode is
 * "200" or "999".
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.meta.parser.MainParser;
import com.jalnovia.dacp.me.meta.parser.ParserProcService;
import com.jalnovia.dacp.me.meta.rela.RelationCheckService;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping(value="/meta")
public class MetaParserController {

	/**
	 * Dispatches on the cmd parameter, ignoring case, and returns a plain string that starts as
	 * "ok". A missing cmd makes equalsIgnoreCase throw, and the outer catch turns that into an
	 * "error:" reply.
	 */
	@RequestMapping(value = "/parser")
	public @ResponseBody
	String handleRequest(WebRequest request) {
		Map paras = new HashMap();
		String result = "ok";
		String paraAll = "paras all:";
		// Keys go into paras lower-cased, so MainParser.ParserAction sees "procName" as
		// "procname". Names that differ only by case share one key, and the last one iterated
		// wins.
		for( String key:request.getParameterMap().keySet()) {
			// getParameter yields only the first value of a parameter that has several values.
			String value=request.getParameter(key);
			paraAll = paraAll+","+key+":"+value;
			paras.put(key.toLowerCase(), value);
			
		}
		System.out.println("metaparser:"+paraAll);
		String command = request.getParameter("cmd");
		
		try {
			// setdbtype only changes parser state inside MainParser, so the reply stays "ok".
			if(command.equalsIgnoreCase("setdbtype")) {
				String dbtype = request.getParameter("dbtype");
				MainParser.setDBType(dbtype);
			}else if(command.equalsIgnoreCase("PrettySql")) {
				String sqltext = request.getParameter("sqltext");
				String dbtype = request.getParameter("dbtype");
				result = MainParser.getPrettySql(sqltext,dbtype);
			}else if(command.equalsIgnoreCase("SqlXML")) {
				String sqltext = request.getParameter("sqltext");
				String dbtype = request.getParameter("dbtype");
				result = MainParser.getXML(sqltext,dbtype);
			}else if(command.equalsIgnoreCase("parserProc")) {
				// The finally block closes the connection even when parsing throws, and the
				// exception then reaches the outer catch.
				Connection conn=getConnection("defaultDB");
				try {
				MainParser.setConnection(conn,"defaultDB");
				String procName = request.getParameter("procname");
				String schema = request.getParameter("schema");
				MainParser.ParserProc(procName,schema);
				} finally {
				conn.close();
				}
			}else if(command.equalsIgnoreCase("ParserLog")) {
				Connection conn=getConnection("defaultDB");
				try {
				MainParser.setConnection(conn,"defaultDB");
				String procName = request.getParameter("procname");
				String schema = request.getParameter("schema");
				String logText = request.getParameter("logtext");
				MainParser.onLineParserLog(procName,schema,logText);
				} finally {
				conn.close();
				}
			}else if(command.equalsIgnoreCase("ParserSql")) {
				Connection conn=getConnection("defaultDB");
				try {
				// Registers the connection under an empty name, whereas parserProc and ParserLog
				// register it as "defaultDB".
				MainParser.setConnection(conn,"");
				String procName = request.getParameter("procname");
				String schema = request.getParameter("schema");
				String sqlText = request.getParameter("sqltext");
				MainParser.onLineParserSql(procName,schema,sqlText);
				} finally {
				conn.close();
				}
			}
			else if(command.equalsIgnoreCase("parserAct")) {
				Connection conn=getConnection("defaultDB");
				Connection dwconn=null;
				
				try {
				MainParser.setConnection(conn,"");

				// ParserAction receives the lower-cased parameter map. A non-null result is cast
				// to String, so any other type fails with ClassCastException and is reported by
				// the outer catch.
				Object obj=MainParser.ParserAction(paras);
				
				if(dwconn!=null) {
					conn.close();
					System.out.println("close dbconnection:"+request.getParameter("dbname"));
				}
				if(obj != null) {
					result = (String)obj;
				}
				} finally {
				conn.close();
				}
			}else if(command.equalsIgnoreCase("checkProc")) {
				result="checkProc";
			}else if(command.equalsIgnoreCase("execStep")) {
				// execStep is accepted but does nothing
			}else if(command.equalsIgnoreCase("runcmd")) {
				request.getParameter("cmdtext");
			}
			else if(command.equalsIgnoreCase("parserSelectSql")) {
			// conn starts as null and the close in finally sits in its own try, so a failed
			// getConnection does not escape this branch.
			Connection conn=null;
			try {
				conn=getConnection("defaultDB");
				MainParser.setConnection(conn,"defaultDB");
				// Reads "sqlText" in camel case, while the other branches read "sqltext". Servlet
				// parameter names are case-sensitive. A missing value throws inside this branch's
				// try and leaves the reply as "ok".
				String sqlText = request.getParameter("sqlText");
				
				// 去掉LIMIT及其后的部分
				Matcher limitMatcher = Pattern.compile("(?i)\\bLIMIT\\b").matcher(sqlText);
				// Matches LIMIT only as a whole word, ignoring case. For "select a from t limit
				// 10" the match starts at "limit", so "select a from t " is kept, while a column
				// named "limited" does not match.
				if(limitMatcher.find())
					sqlText=sqlText.substring(0, limitMatcher.start());
				String dealType = request.getParameter("dealType");
				Object obj=MainParser.GetTabSelectFeild(sqlText,dealType);
				if(obj !=null) {
					result = (String)obj;
				}
			}catch(Exception err) {
				// 解析失败时返回当前结果
			}finally {
				try {
					conn.close();
				}catch(Exception err) {}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in a branch, apart from the parserSelectSql branch, which handles its
			// own, becomes "error:" followed by the exception message.
			result = "error:" + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Builds a JdbcTemplate for the named database and takes a connection through Spring's
	 * DataSourceUtils, which reuses a connection bound to a current transaction if one exists.
	 * Callers close the returned connection themselves.
	 */
	private Connection getConnection(String dbname) {
		JdbcTemplate jdbcTemplate=new JdbcTemplate(dbname);
		return DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
	}

	/**
	 * Runs a command line through Runtime.exec and answers with a fixed string. A null cmd returns
	 * an error text before anything is run.
	 */
	public String RunCmd(String cmd) {

		if (cmd == null) {
			System.out.println("调用本地命令参数为空，错误:cmd=" + cmd);
			return "cmd is not allow null";
		}
		Runtime rt = Runtime.getRuntime();
		System.out.println("执行本地命令:" + cmd);
		Process p;
		try {
			p = rt.exec(cmd);
			InputStream stdin = p.getInputStream();
		
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;

			StringBuffer buf = new StringBuffer();
			// Reads the process output to the end before waitFor, so the child cannot block on a
			// full output pipe while this thread waits for it.
			while ((line = br.readLine()) != null) {
				buf.append(line + "/n");
			}

			try {
				int exitVal = p.waitFor();
				System.out.println("Process exitValue: " + exitVal);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		System.out.println("cmd run sucess.");
		// Reached both after a normal exit and after an IOException from exec or reading, because
		// those catches only print the stack trace.
		return "run sucess";
	}
	
	
	
	/**
	 * 解析全部程序
	 */
	@RequestMapping(value = "/parser/proc")
	public @ResponseBody Object test() throws Exception{
		// Parses every procedure through ParserProcService.service(). Any exception is reduced to
		// code "999" without its details.
		Connection conn=getConnection("defaultDB");//获取数据库连接
		MainParser.setConnection(conn,"");
		Map map=new HashMap();
		try {
			ParserProcService procService=new ParserProcService();
			procService.service();
			map.put("responseCode", "200");
			map.put("responseMessage", "执行成功");
		}catch(Exception ex) {
			map.put("responseCode", "999");
			map.put("responseMessage", "执行异常");
		}finally {
			try {
				conn.close();
			}catch(Exception err) {
				
			}
		}
		return map;	
	}
	
	/**
	 * 解析指定程序
	 * @param request
	 * @param PROCNAME
	 */
	@RequestMapping(value = "/parser/proc/{PROCNAME}")
	public @ResponseBody Object test(WebRequest request,@PathVariable String PROCNAME) throws Exception{
		Connection conn=getConnection("defaultDB");
		String dealType = request.getParameter("dealType");
		// With an empty or missing dealType, the procedure is processed with "allmaptodb".
		if("".equals(dealType) || dealType==null) {
			dealType="allmaptodb";
		}
		MainParser.setConnection(conn,"");
		Map map=new HashMap();
		try {
			ParserProcService procService=new ParserProcService();
			procService.service(PROCNAME,dealType);
			map.put("responseCode", "200");
			map.put("responseMessage", "执行成功");
		}catch(Exception ex) {
			map.put("responseCode", "999");
			map.put("responseMessage", "执行异常");
		}finally {
			try {
				conn.close();
			}catch(Exception err) {
				
			}
		}
		return map;	
	}
	
	/**
	 * 按数据库类型解析一条sql
	 * @param request
	 * @param SQL
	 * @param DBTYPE
	 */
	@RequestMapping(value="/parser/sql/{DBTYPE}/{SQL:.+}")
	public @ResponseBody Object testSql(WebRequest request,@PathVariable String SQL,@PathVariable String DBTYPE) throws Exception{
		// The {SQL:.+} pattern keeps the whole SQL text, dots included, as the path variable, so
		// Spring does not cut off a trailing ".xxx" as a file extension. dealType defaults to
		// "tabmaptodb".
		Connection conn=getConnection("defaultDB");
		String dealType = request.getParameter("dealType");
		if(dealType==null || "".equalsIgnoreCase(dealType)) {
			dealType="tabmaptodb";
		}
		MainParser.setConnection(conn,"");
		Map map=new HashMap();
		try {
			ParserProcService procService=new ParserProcService();
			// Called with an empty object name and an empty default database name, so only the SQL
			// text, the database type and dealType drive the parse.
			Map result = procService.parserSQL("",SQL,DBTYPE,"",dealType);
			map.put("responseCode", "200");
			map.put("responseMessage", result);
			// The result is stored under responseMessage and also merged into the top level. A
			// result key named responseCode or responseMessage would overwrite those entries.
			map.putAll(result);
		}catch(Exception ex) {
			map.put("responseCode", "999");
			map.put("responseMessage", "执行异常");
		}finally {
			// Unlike the other endpoints, the close here is not wrapped, so a failure while
			// closing leaves the method as its declared exception.
			conn.close();
		}
		return map;	
	}
	
	/**
	 * 按dag_parser_cfg中的配置批量解析sql
	 * @param parserCode
	 */
	@RequestMapping(value="/batchParser/{parserCode}")
	public @ResponseBody Object batchParser(@PathVariable String parserCode)throws Exception{
		Connection conn=getConnection("defaultDB");
		MainParser.setConnection(conn,"");
		Map map=new HashMap();
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			Map pmap=jdbcTemplate.queryForMap("select parser_code,parser_name,parser_params from dag_parser_cfg where parser_code=?", new Object[]{parserCode});
			// A null parser_params makes toString throw, and the outer catch reports "999".
			String cfg = pmap.get("parser_params").toString();
			Map cfgMap=JsonHelper.getInstance().read(cfg, Map.class);
			if(cfgMap!=null && !cfgMap.isEmpty()) {
				//dacp_proc_log,zb,api_query_service
				String parser_type = getKeyMap("parser_type",cfgMap);
				//查询待解析记录的sql
				String in_sql = getKeyMap("in_sql",cfgMap);
				//text,json
				String in_type = getKeyMap("in_type",cfgMap);
				//json中的sql字段中存储sql值，sql_value，格式（段名与json中的位置组合）
				String sql_location = getKeyMap("sql_location",cfgMap);
				// db_location is used only when in_type is "json". Its form is "column.key", the
				// same as sql_location.
				String db_location = getKeyMap("db_location",cfgMap);
				//对应in_sql中关联条件为平台的表名,proc_code，transdatamap_code
				String objname = getKeyMap("objname",cfgMap);
				//in_sql中目标表名所在的列
				String target_name = getKeyMap("target_name",cfgMap);
				String target_dbname = getKeyMap("target_dbname",cfgMap);
				String source_dbname = getKeyMap("source_dbname",cfgMap);
				String dealType = getKeyMap("dealType",cfgMap);
				if(dealType==null || "".equalsIgnoreCase(dealType)) {
					dealType="tabmaptodb";
				}
				// in_sql comes from the config row and runs exactly as stored. Its column names
				// are the values of objname, target_name, target_dbname, source_dbname and
				// sql_location.
				List rs = jdbcTemplate.queryForList(in_sql);
				ParserProcService procService=new ParserProcService();
				Map dbMap=new HashMap();
				List dbList=jdbcTemplate.queryForList("select distinct DBNAME,DBTYPE from data_trans_database");
				for(int i=0;i<dbList.size();i++) {
					Map dbm =(Map)dbList.get(i);
					String dbname=getKeyMap("DBNAME",dbm);
					String dbType=getKeyMap("DBTYPE",dbm);
					dbMap.put(dbname, dbType);
				}
				// Both staging tables are emptied once, before the first row is parsed.
				jdbcTemplate.execute("delete from transdatamap_temp");
				jdbcTemplate.execute("delete from transmap_tmp");
				for(int i=0;i<rs.size();i++) {
					Map sqlMap = (Map)rs.get(i);
					String sql_value = "";
					String transname="";
					String targetdbname="";
					String sourcedbname="";
					String targetname="";
					String defaultDbname="";
					transname=getKeyMap(objname,sqlMap);
					targetname=getKeyMap(target_name,sqlMap);
					targetdbname=getKeyMap(target_dbname,sqlMap);
					sourcedbname=getKeyMap(source_dbname,sqlMap);
					String dbType="";
					if("text".equals(in_type)) {
						sql_value=getKeyMap(sql_location,sqlMap);
						if("dacp_proc_log".equalsIgnoreCase(parser_type)) {
							int index=sql_value.indexOf(":");
							// A prefix is split off only when the colon sits at index 2 or later.
							// "dw:select 1" gives database "dw" and the SQL "select 1", whereas
							// "a:select 1" stays whole. parserLog uses index>0 instead.
							if(index>1) {
								defaultDbname=sql_value.substring(0, index);
								dbType=getKeyMap(defaultDbname,dbMap);
								sql_value=sql_value.substring(index+1);
							}
						}
						// For "zb", transname "t_sum" with "select * from s" becomes "insert into
						// t_sum select * from s". The default database is taken from the config
						// value target_dbname itself, not from a row column.
						if("zb".equals(parser_type)) {
							// 原库=目标库,默认是insert into 表名 select....
							targetdbname=target_dbname;defaultDbname=target_dbname;
							sql_value="insert into "+transname+" "+sql_value;
						}
					}else if("json".equals(in_type)) {
						//根据动态sql配置语句,根据位置获取sql字段值
						String[] temp = sql_location.split("\\.");
						String[] dbtemp = db_location.split("\\.");
						if(temp.length>1) {
							String result = getKeyMap(temp[0],sqlMap);
							Map resultMap =JsonHelper.getInstance().read(result, Map.class);
							sql_value=getKeyMap(temp[1],resultMap);
							if("api_query_service".equals(parser_type)) {
								targetdbname=target_dbname;sql_value="insert into "+transname+" "+sql_value;
							}
						}
						if(dbtemp.length>1) {
							String result = getKeyMap(dbtemp[0],sqlMap);
							Map resultMap =JsonHelper.getInstance().read(result, Map.class);
							sourcedbname=getKeyMap(dbtemp[1],resultMap);
							// 为null 则用原库
							if(targetdbname==null || "".equals(targetdbname)) {
								// 原库=目标库
								targetdbname=sourcedbname;
							}
						}
					}
					// In json mode dbType is never assigned, and an unknown prefix gives "" from
					// dbMap, so both cases parse as "mysql".
					if(dbType==null || "".equals(dbType)) {
						dbType="mysql";
					}
					// Only transname, the SQL, dbType and defaultDbname are passed on. An
					// exception from any row stops the loop and the whole request reports "999".
					procService.parserSQL(transname,sql_value,dbType,defaultDbname,dealType); 
				}
			}
			map.put("responseCode", "200");
			map.put("responseMessage", "解析成功");
		}catch(Exception ex) {
			ex.printStackTrace();
			map.put("responseCode", "999");
			map.put("responseMessage", "执行异常");
		}finally {
			conn.close();
		}
		return map;
	}
	
	/**
	 * Fills proc_step.dbname from each step's JSON sql_text. A "sql" step uses dsName, and a
	 * "dataMigration" step stores "sourceDs,targetDs", for example "ods,dw".
	 */
	@RequestMapping(value="/batchRefreshDBName")
	@ResponseBody
	public Map refreshDbName() {
		Map result=new HashMap();
		result.put("responseCode", "200");
		result.put("responseMessage", "执行成功");
		try {
			JdbcTemplate jdbc = new JdbcTemplate();
			List list = jdbc.queryForList("select proc_name,step_seq,sql_text,step_code from proc_step where step_code in ('sql','dataMigration') ");
			String update_sql="update proc_step set dbname=? where proc_name=? and step_seq=?";
			for(int i=0;i<list.size();i++) {
				Map m = (Map)list.get(i);
				String proc_name=getKeyMap("proc_name",m);
				String step_seq=getKeyMap("step_seq",m);
				String step_code=getKeyMap("step_code",m);
				String sql_text=getKeyMap("sql_text",m);
				String db="";String sdb="";String tdb="";
				if(!"".equals(sql_text)) {
					Map smap=JsonHelper.getInstance().read(sql_text, Map.class);
					if("sql".equalsIgnoreCase(step_code)) {
						db=getKeyMap("dsName",smap);
					}else if("dataMigration".equalsIgnoreCase(step_code)) {
						sdb=getKeyMap("sourceDs",smap);
						tdb=getKeyMap("targetDs",smap);
						db=sdb+","+tdb;
					}
				}
				// A dataMigration step always yields at least ",", so it is updated even when both
				// names are empty. A sql step without dsName is skipped.
				if(!"".equalsIgnoreCase(db)) {
					List param=new ArrayList();
					param.add(db);param.add(proc_name);param.add(step_seq);
					jdbc.update(update_sql, param.toArray());
				}
			}
		}catch(Exception ex) {
			result.put("responseCode", "999");
			result.put("responseMessage", "系统异常");
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs RelationCheckService.checkTransdatamap on the shared instance and reports "999" if it
	 * throws.
	 */
	@RequestMapping(value="/startcheckrela")
	@ResponseBody
	public Map startCheckRela() {
		Map result=new HashMap();
		result.put("responseCode", "200");
		result.put("responseMessage", "执行成功");
		try {
			RelationCheckService rcs = RelationCheckService.getInstance();
			rcs.checkTransdatamap();
		}catch(Exception ex) {
			result.put("responseCode", "999");
			result.put("responseMessage", "系统异常");
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 按配置解析日志中的sql
	 * @throws Exception 
	 */
	public void parserLog(Map cfgMap) throws Exception{
		Connection conn=getConnection("defaultDB");
		MainParser.setConnection(conn,"");
		Map map=new HashMap();
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			if(cfgMap!=null && !cfgMap.isEmpty()) {
				//log,zb
				String parser_type = getKeyMap("parser_type",cfgMap);
				//查询待解析记录的sql
				String in_sql = getKeyMap("in_sql",cfgMap);
				//text,json
				String in_type = getKeyMap("in_type",cfgMap);
				//json中的sql字段中存储sql值，sql_value，格式（段名与json中的位置组合）
				String sql_location = getKeyMap("sql_location",cfgMap);
				//对应in_sql中关联条件为平台的表名,proc_code，transdatamap_code
				String objname = getKeyMap("objname",cfgMap);
				//in_sql中目标表名所在的列
				String target_name = getKeyMap("target_name",cfgMap);
				String target_dbname = getKeyMap("target_dbname",cfgMap);
				String source_dbname = getKeyMap("source_dbname",cfgMap);
				// 处理方式，默认allmaptodb
				String dealType = getKeyMap("dealType2",cfgMap);
				// 默认库类型
				String defaultDbtype = getKeyMap("defaultdbtype",cfgMap);
				// 默认库名
				String db = getKeyMap("defaultdbname",cfgMap);
				// 默认按text处理
				if(in_type==null || "".equalsIgnoreCase(in_type)) {
					in_type="text";
				}
				if(dealType==null || "".equalsIgnoreCase(dealType)) {
					dealType="allmaptodb";
				}
				List rs = jdbcTemplate.queryForList(in_sql);
				ParserProcService procService=new ParserProcService();
				Map dbMap=new HashMap();
				List dbList=jdbcTemplate.queryForList("select distinct DBNAME,DBTYPE from data_trans_database");
				for(int i=0;i<dbList.size();i++) {
					Map dbm =(Map)dbList.get(i);
					String dbname=getKeyMap("DBNAME",dbm);
					String dbType=getKeyMap("DBTYPE",dbm);
					dbMap.put(dbname, dbType);
				}
				jdbcTemplate.execute("delete from transdatamap_temp");
				jdbcTemplate.execute("delete from transmap_tmp");
				for(int i=0;i<rs.size();i++) {
					Map sqlMap = (Map)rs.get(i);
					String sql_value = "";
					String transname="";
					String targetdbname="";
					String sourcedbname="";
					String targetname="";
					String defaultDbname="";
					transname=getKeyMap(objname,sqlMap);
					targetname=getKeyMap(target_name,sqlMap);
					targetdbname=getKeyMap(target_dbname,sqlMap);
					sourcedbname=getKeyMap(source_dbname,sqlMap);
					String dbType="";
					if("text".equals(in_type)) {
						sql_value=getKeyMap(sql_location,sqlMap);
						//dbname : sql  or  sql
						if("log".equalsIgnoreCase(parser_type)) {
							int index=sql_value.indexOf(":");
							// "dw:select 1" splits into database "dw" and "select 1". Text without
							// a colon, or with one at index 0, uses the configured defaultdbname
							// and looks up its type in dbMap.
							if(index>0) {
								defaultDbname=sql_value.substring(0, index);
								dbType=getKeyMap(defaultDbname,dbMap);
								sql_value=sql_value.substring(index+1);
							}else {
								defaultDbname=db;
								dbType=getKeyMap(defaultDbname,dbMap);
							}
							// When dbMap has no type for the chosen database, defaultdbtype is
							// used, and if that is also empty the later check falls back to
							// "mysql".
							if("".equals(dbType)) {
								dbType=defaultDbtype;
							}
						}
						if("zb".equals(parser_type)) {
							// 原库=目标库,默认是insert into 表名 select....
							targetdbname=target_dbname;defaultDbname=target_dbname;
							sql_value="insert into "+transname+" "+sql_value;
						}
					}
					if(dbType==null || "".equals(dbType)) {
						dbType="mysql";
					}
					procService.parserSQL(transname,sql_value,dbType,defaultDbname,dealType); 
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}finally {
			conn.close();
		}
	}

	public void initDatabaseTypeMap() {
		
	}
	
	/**
	 * Returns the value's toString, or "" when the map is null, the key is absent or the value is
	 * null. The lookup uses the map's own key matching, so "DBNAME" and "dbname" may differ.
	 */
	public String getKeyMap(String key,Map map) {
		if(map!=null && map.get(key)!=null) {			
			return map.get(key).toString();
		}
		return "";
	}
}
