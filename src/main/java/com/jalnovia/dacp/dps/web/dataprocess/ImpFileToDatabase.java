/*
 * Spring controller endpoints that load a file already on the server into a team's target database
 * and return a status message string. The DB2 endpoint looks up the team's connection details, has
 * createLoadShellParams build a shell command from a configured script and command template, runs
 * it, and reports based on the exit code. The Hive endpoint checks the table name, escapes the
 * file path and runs a LOAD DATA LOCAL INPATH statement over JDBC. Exceptions raised inside the
 * try blocks are logged and turned into an error message instead of being rethrown.
 */
package com.jalnovia.dacp.dps.web.dataprocess;

import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;
import com.jalnovia.dacp.dp.executor.utils.LogWriter;
import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DataCollectionUtils;
import com.jalnovia.dacp.dps.util.PropertiesUtil;
import com.jalnovia.dacp.dps.util.Shell;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dps/load")
public class ImpFileToDatabase {
	
	@RequestMapping("/loadFileToDB2")
	@ResponseBody
	public Object loadFileToDB2(HttpServletRequest request, String filesPath) throws Exception {
		String  teamCode = request.getParameter("teamCode");
		String  destDatabase = request.getParameter("destDatabase"); 
		String  destTable = request.getParameter("destTable");
		try {
			JdbcTemplate jt = new JdbcTemplate();
			Map<String, Object> dbInfo = null;
			dbInfo = DataCollectionUtils.fetchDBUserInfoByTeam(destDatabase, teamCode, jt);
			// This message is returned unchanged when fetchDBUserInfoByTeam finds no data source
			// for the team and database.
			String result = "入库数据源未找到";
			if(dbInfo!=null){ 
				Shell.ShellCommandExecutor executor = new Shell.ShellCommandExecutor(new String[] {});	
				// The command is the script path followed by the resolved table name, a literal 0,
				// then alias, username, password and the substituted load command, each separated
				// by spaces.
				String command = createLoadShellParams(request, dbInfo, filesPath,"db2.loadCmd","com.jalnovia.dacp.dp.executor.steps.load.db2.loadshell");
				// mask the database password before logging the command
				String password = String.valueOf(dbInfo.get("password"));
				// The empty check is needed because replacing an empty string would insert the
				// mask between every character of the command.
				LogWriter.addLog( "INFO", "执行import命令:{}"+(password.isEmpty() ? command : command.replace(password, "******")));
				executor.runCmd(command);		
				int rtnFlag = executor.getExitCode();
				String logfileString = executor.getOutput();				
				LogWriter.addLog( "INFO", "执行输出结果："+rtnFlag+"{}",logfileString);
				// Exit code 0 counts as success; any other code returns the captured script output
				// inside the failure message.
				result = rtnFlag == 0 ? "上传成功" : "执行入库命令失败:" + logfileString;
			}
			return result;
			} catch (Exception e) {
			e.printStackTrace();	
			LogWriter.addLog( "ERROR","文件入库出现异常:"+e.getMessage());
			return "执行入库命令出现异常:"+e.getMessage();
		}				
	}
	
	@RequestMapping("/loadFileToHIVE")
	@ResponseBody
	public Object loadFileToHIVE(HttpServletRequest request, String filesPath,String overwrite) throws Exception {	
		String  teamCode = request.getParameter("teamCode");
		String  dbName = request.getParameter("dbName");   //数据源名称
		String  destTable = request.getParameter("destTable");
		String  runEnv = request.getParameter("runEnv");
		// A runEnv of "mds" selects the METADBS data source; any other value, including a missing
		// one, passes null.
		JdbcTemplate jt = new JdbcTemplate("mds".equals(runEnv) ? "METADBS" : null);
		try {
		List<String> errMessList = new ArrayList<String>();
		Map<String, Object> dbInfo = null;
		dbInfo = DataCollectionUtils.fetchDBUserInfoByTeam(dbName, teamCode, jt);   //teamCode dbName
		if(dbInfo==null){
			return "入库数据源未找到";
		}
		String loadSql="";
		// destTable is concatenated unquoted into the LOAD statement, so it must pass this check
		// first.
		if(!UploadData.isValidTableName(destTable)){
			return "目标表名不合法";
		}
		String hivePath = UploadData.escapeHiveString(String.valueOf(filesPath));
		// Only the exact value "1" replaces the table's existing contents; anything else,
		// including null, appends.
		if("1".equals(overwrite))
		{
			loadSql="load data local inpath '"+hivePath+"' overwrite into table "+destTable;   //将本地文件上传到Hive表
		}else
		{
			loadSql="load data local inpath '"+hivePath+"' into table "+destTable;
		}
		
		// Only these four entries of dbInfo are passed on, under the upper-case keys USERNAME,
		// PASSWORD, url and DRIVERCLASSNAME.
		HashMap mapTables = new HashMap();
	    mapTables.put("USERNAME", dbInfo.get("USERNAME"));
	    mapTables.put("PASSWORD", dbInfo.get("PASSWORD"));
	    mapTables.put("url", dbInfo.get("url"));
	    mapTables.put("DRIVERCLASSNAME", dbInfo.get("DRIVERCLASSNAME"));
		LogWriter.addLog( "INFO", "执行execute命令:{}"+loadSql);
		DBUtil.execute(loadSql,"",mapTables);
		LogWriter.addLog( "INFO", "执行execute命令成功完成，url："+mapTables.get("url").toString());		
		return "上传成功";
		} catch (Exception e) {
		e.printStackTrace();	
		LogWriter.addLog( "ERROR","文件入库出现异常:"+e.getMessage());
		return "文件入库出现异常:"+e.getMessage();
	}	
  }
	



	/**
	 * Maps the destTable parameter, used as an XMLID, to its DATANAME in TABLEFILE; a null
	 * DATANAME makes toString throw, which the caller's catch reports.
	 */
	private  String createLoadShellParams(HttpServletRequest request,Map<String, Object> dbInfo,String filesPath,String cmdKey,String shellKey){
		
		String destTable = request.getParameter("destTable");
		String propertiesPath = "com/jalnovia/dacp/dps/util/Config.properties";	
		String loadCmd = "";
		List<String> errMessList = new ArrayList<String>();		
		//处理destTable，获取dataname						
		String sql = "select DATANAME from TABLEFILE where XMLID=?";
	    JdbcTemplate jt = new JdbcTemplate();
	    LogWriter.addLog( "INFO", "执行SQL查询："+sql);
		Map tableInfo = jt.queryForMap(sql, destTable);
		destTable = tableInfo.get("DATANAME").toString();		
		// cmdKey and shellKey name entries in Config.properties: the command template and the
		// script path relative to the system path.
		loadCmd = PropertiesUtil.getProperties(propertiesPath).get(cmdKey).toString();		
		Map<String,String> data = new HashMap<String, String>();
		StringBuilder params = new StringBuilder();
		data.put("filesPath",filesPath);
		data.put("targetTable", destTable);
		data.put("loadDelimiter", request.getParameter("fileSeparator"));
		String loadShell = DpExecutorUtils.getSystemPath()+ PropertiesUtil.getProperties(propertiesPath).get(shellKey).toString();
		// Placeholders in the template are filled from filesPath, targetTable and loadDelimiter,
		// the last taken from the fileSeparator parameter.
		String cmd = DpExecutorUtils.variableSubstitution(loadCmd, data);	
		params.append(destTable+" ").append(" 0 ").append(dbInfo.get("alias")+" "). 
		append(dbInfo.get("username")+" ").
		append(dbInfo.get("password")+" "). append(cmd+" ");
		return loadShell + " " + params.toString();
     }
  }
