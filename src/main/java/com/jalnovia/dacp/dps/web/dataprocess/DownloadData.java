/*
 * Exports rows of a Hive table, filtered by a caller-supplied where clause, into a text file on a
 * team server over SSH, then moves that file by SFTP to another server. dataDownload sends the
 * file to a second team server; dataDownloadTo4A sends it to a per-user 4A host, optionally
 * compressing it first and staging it through a configured file server. Both endpoints follow the
 * same order: validate the table name, look up the database and server rows, check the row count,
 * insert a data_download_log row, export, transfer, then delete temp files. The log state moves
 * from "1" at start to "2" while uploading, "3" on success and "4" on failure. get4AInfo keeps
 * user records in static fields shared by all requests.
 */
package com.jalnovia.dacp.dps.web.dataprocess;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.SftpClientUtil;
import com.jalnovia.dacp.dps.util.SshClientUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.TaskDate;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
* 数据导出下载
*/
@Controller
@RequestMapping(value = "/dps/datapro")
public class DownloadData {
	/**
	 * Each error path logs only the exception message; the stack trace appears only where an
	 * exception object is passed.
	 */
	private static Logger LOG = LoggerFactory.getLogger(DownloadData.class);
	/**
	 * Cache of 4A user records keyed by lower-cased user id; it is read and replaced only inside
	 * the synchronized get4AInfo.
	 */
	private static Map<String, Map<String, String>> map4A;
	/**
	 * Time of the last 4A reload attempt, set even when the reload failed; it is only dereferenced
	 * once map4A is non-null.
	 */
	private static Date refreshTime;
	
	/**
	 * Returns a JSON map with "success" and, on failure, "msg"; every early return leaves success
	 * false because it is set first.
	 */
	@RequestMapping("/dataDownload")
	@ResponseBody
	public Object dataDownload(HttpServletResponse response,HttpServletRequest request){
		// Temp files are deleted unless this property is "false" in any case, so an unset property
		// means delete.
		String isDelete = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.deleteTempFile");
		Map<String,Object> resultMap = new HashMap<String,Object>();

		try {
			// Put first so every early return below reports failure without setting it again.
			resultMap.put("success", false);
			String teamCode = request.getParameter("teamCode");
			String runEnv = request.getParameter("runEnv");
			String username = request.getParameter("username");
			String dbname = request.getParameter("dbname");
			String tablename = request.getParameter("tablename");
			String serverCode = request.getParameter("serverCode");
			String targetServerCode = request.getParameter("targetServerCode");
			String whereStr = request.getParameter("whereStr");
			String xmlid = SimpleKey.genUuid(16);
			// Any runEnv other than "mds", including null, becomes "md" and uses the default
			// JdbcTemplate rather than METADBS.
			if(!"mds".equals(runEnv)){
				runEnv = "md";
			}
			JdbcTemplate template = null;
			if("mds".equals(runEnv)){
				template = new JdbcTemplate("METADBS");
			}else{
				template = new JdbcTemplate();
			}

			// The table name is checked before it is concatenated into the count and export
			// queries.
			if(!UploadData.isValidTableName(tablename)){
				resultMap.put("msg", "表名不合法："+tablename);
				return resultMap;
			}
			//获取数据库信息
			Map dbmap = getDbInfo(template, teamCode, dbname);
			if(dbmap == null){
				resultMap.put("msg", "未找到该团队数据库："+dbname);
				return resultMap;
			}
			String url = (String) (dbmap).get("url");
			String[] urls = url.split("\\?")[0].split("/");
			String groupname = "default";
			if(urls.length>3){
				groupname = urls[3];
			}
			
			Map<String, Object> serverMap = getServerInfo(template, teamCode, serverCode);
			if(serverMap == null){
				resultMap.put("msg", "未找到该团队服务器："+serverCode);
				return resultMap;
			}
			
			String date = TaskDate.getCurrentDate("yyyyMMdd-HHmmss");
			
			// Export lands in the source server's workdir/teamCode/temp as
			// "<yyyyMMdd-HHmmss>@<user>@<table>.txt", so two requests by one user for one table in
			// the same second share a name.
			String path = serverMap.get("workdir")+"/"+ teamCode +"/temp";
			String filename = date+"@"+username+"@"+tablename+".txt";
			
			//获取上传服务器信息
			Map<String,Object> targetServerMap = getServerInfo(template, teamCode, targetServerCode);
			if(targetServerMap == null){
				resultMap.put("msg", "获取上传服务器信息失败");
				return resultMap;
			}
			
			//检查数据
			LOG.debug("数据下载--检查数据量");
			// A non-empty message means the count check rejected the request or failed; null means
			// proceed.
			String msg = checkDataCount(runEnv, teamCode, dbname,dbmap.get("username")+"",dbmap.get("password")+"","select count(1) from "+groupname+"."+tablename+" "+whereStr);
			if(msg != null && msg.length()>0){
				resultMap.put("msg", msg);
				return resultMap;
			}
			
			//数据导出到SFTP服务器
			String targetPath = targetServerMap.get("WORKDIR")+"/"+teamCode+"/datadownload";
			
			// Type "1" marks a server-to-server download; dataDownloadTo4A logs type "2" with
			// target server code "4A".
			saveLog(xmlid, teamCode, runEnv, username, filename, path, targetPath, 0 , "1" , serverCode ,dbname , tablename,"UTF-8","开始导出数据", targetServerCode,"1");
			
			// This command text is only stored in the failure remark; the export itself runs
			// through sshDownloadData with the sql below.
			String commond = "hive -e \"select * from "+groupname+"."+tablename+" "+whereStr+"\" > "+path+"/"+filename +" &";
			String sql = "select * from "+groupname+"."+tablename+" "+whereStr;
			
			//获取导出文件的大小
			long fileSize = 0;
			LOG.debug("数据下载--导出数据");
			try {
				fileSize = sshDownloadData((String) serverMap.get("ip"), (String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",serverMap.get("workdir")+"",path,filename,sql);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
				updateLog(xmlid, 0, "4", "导出数据失败:"+commond);
				resultMap.put("msg", "导出数据失败");
				return resultMap;
			}
			// The size recorded is the exported file size returned by sshDownloadData.
			updateLog(xmlid, fileSize , "2", "正在上传文件到4A");

			//数据上传到安全文件服务器
			LOG.debug("数据下载--上传文件");
			try {
				scpFile(serverMap, targetServerMap, path, targetPath, filename);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
				ex.printStackTrace();
				updateLog(xmlid, 0, "4", "文件上传到指定服务器失败");
				resultMap.put("msg", "文件上传到指定服务器失败");
				return resultMap;
			} finally{
				if(!"false".equalsIgnoreCase(isDelete)){
					deleteSftpTempFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",path,filename);
				}
			}
			LOG.debug("数据下载--完成");
			updateLog(xmlid, fileSize , "3", "成功");
			resultMap.put("success", true);
			return resultMap;
		} catch (Exception e) {
			LOG.error(e.getMessage());
			resultMap.put("success", false);
			resultMap.put("msg", "系统异常");
		}
		return resultMap;
	}

	/**
	 * Same flow as dataDownload, but the target is the caller's 4A host from get4AInfo, with
	 * optional compression, optional staging on a file server and a final chown of the delivered
	 * file.
	 */
	@RequestMapping("/dataDownloadTo4A")
	@ResponseBody
	public Object dataDownloadTo4A(HttpServletResponse response,HttpServletRequest request) {
		String isDelete = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.deleteTempFile");
		// Compression is on unless the property is "false" in any case; any other value is
		// normalised to "true".
		String isCompress = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.4A.compressFile");
		if(!"false".equalsIgnoreCase(isCompress)){
			isCompress = "true";
		}
		Map<String,Object> resultMap = new HashMap<String,Object>();
		//获取文件服务器
		String fileSystem = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.FileSystem");
		Map<String,Object> fileSystemMap = new HashMap<String, Object>();
		// Expected format ip&port&username&password&dir, with the staging directory set to
		// dir/hivedata; a short value returns before "success" is put into the map.
		if(fileSystem != null && fileSystem.trim().length()>0){
			fileSystem = fileSystem.trim();
			String[] filesysInfos = fileSystem.split("&");
			if(filesysInfos.length<5){
				resultMap.put("msg", "文件服务器配置错误，请检查com.jalnovia.dacp.dps.FileSystem参数格式是否为ip&port&username&password&dir");
				return resultMap;
			}
			fileSystemMap.put("ip", filesysInfos[0]);
			fileSystemMap.put("port", filesysInfos[1]);
			fileSystemMap.put("username", filesysInfos[2]);
			fileSystemMap.put("password", filesysInfos[3]);
			fileSystemMap.put("workdir", filesysInfos[4]+"/hivedata");
		}
		
		try {
			resultMap.put("success", false);
			String teamCode = request.getParameter("teamCode");
			String runEnv = request.getParameter("runEnv");
			String username = request.getParameter("username");
			String dbname = request.getParameter("dbname");
			String tablename = request.getParameter("tablename");
			String serverCode = request.getParameter("serverCode");
			String whereStr = request.getParameter("whereStr");
			String xmlid = SimpleKey.genUuid(16);
			if(!"mds".equals(runEnv)){
				runEnv = "md";
			}
			JdbcTemplate template = null;
			if("mds".equals(runEnv)){
				template = new JdbcTemplate("METADBS");
			}else{
				template = new JdbcTemplate();
			}

			if(!UploadData.isValidTableName(tablename)){
				resultMap.put("msg", "表名不合法："+tablename);
				return resultMap;
			}
			//获取数据库信息
			Map dbmap = getDbInfo(template, teamCode, dbname);
			if(dbmap == null){
				resultMap.put("msg", "未找到该团队数据库："+dbname);
				return resultMap;
			}
			String url = (String) (dbmap).get("url");
			String[] urls = url.split("\\?")[0].split("/");
			String groupname = "default";
			if (urls.length > 3) {
				groupname = urls[3];
			}
			
			Map serverMap = getServerInfo(template, teamCode, serverCode);
			if(serverMap == null){
				resultMap.put("msg", "未找到该团队服务器："+serverCode);
				return resultMap;
			}
			
			String date = TaskDate.getCurrentDate("yyyyMMdd-HHmmss");
			// Here the export goes to workdir/teamCode/datadownload rather than the temp
			// directory.
			String path = serverMap.get("workdir")+"/"+ teamCode +"/datadownload";
			String filename = date+"@"+username+"@"+tablename+".txt";
			
			// Null covers missing 4A configuration, a failed reload and a user absent from the 4A
			// file.
			Map server4AMap = get4AInfo(username);
			if(server4AMap == null){
				resultMap.put("msg", "获取4A服务器信息失败");
				return resultMap;
			}
			
			//检查数据量
			LOG.debug("数据下载到4A--检查数据量");
			String msg = checkDataCount(runEnv, teamCode, dbname, dbmap.get("username")+"", dbmap.get("password")+"","select count(1) from "+groupname+"."+tablename+" "+whereStr);
			if(msg != null && msg.length()>0){
				resultMap.put("msg", msg);
				return resultMap;
			}
			//数据导出及上传到ftp
			String path4A = server4AMap.get("dir")+"/big-data-platform";

			saveLog(xmlid, teamCode, runEnv, username, filename, path, path4A, 0 , "1",serverCode, dbname, tablename,"UTF-8","开始导出数据", "4A","2");
			 String commond = "hive -e \"select * from "+groupname+"."+tablename+" "+whereStr+"\" > "+path+"/"+filename +" &";
			String sql = "select * from "+groupname+"."+tablename+" "+whereStr;
			
			//获取导出文件的大小
			long fileSize = 0;
			LOG.debug("数据下载到4A--开始导出数据");
			try {
				fileSize = sshDownloadData((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",serverMap.get("workdir")+"",path,filename,sql);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
				updateLog(xmlid, 0, "4", "导出数据失败:"+commond);
				resultMap.put("msg", "导出数据失败");
				return resultMap;
			}

			if("true".equalsIgnoreCase(isCompress)){
				//compress4A.sh不存在创建shell脚本文件
				String compressSh = createCompressShFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),Integer.parseInt(serverMap.get("port")+""),serverMap.get("workdir")+"");
				String targetFilename = filename.substring(0, filename.lastIndexOf(".txt"))+".tar.gz";
				try {
					fileSize = compressFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",path,filename,targetFilename,compressSh);
					updateLog(xmlid, new String[]{"file_name","file_size","remark"}, new Object[]{targetFilename,fileSize,"数据压缩成功"});
				} catch (Exception ex) {
					LOG.error("数据下载压缩失败", ex);
					updateLog(xmlid, 0, "4", "压缩数据文件失败" + ex.getMessage());
					resultMap.put("msg", "压缩数据文件失败");
					return resultMap;
				} finally{
					// Only the uncompressed .txt is deleted here; the archive stays for the upload
					// steps.
					if(!"false".equalsIgnoreCase(isDelete)){
						deleteSftpTempFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",path,filename);
					}
				}
				// From here on every step moves the archive instead of the text file.
				filename = targetFilename;
			}
			
			// With a file server configured, the file is first copied there and the source copy is
			// removed, so the 4A upload later reads from the file server.
			if(fileSystem != null && fileSystem.length()>0){
				updateLog(xmlid, fileSize, "2", "正在上传到文件服务器");
				LOG.debug("数据下载到4A--上传文件到文件服务器");
				try {
					scpFile(serverMap, fileSystemMap, path, (String) fileSystemMap.get("workdir"), filename);
				} catch (Exception ex) {
					LOG.error("上传到文件服务器失败",ex);
					updateLog(xmlid, 0, "4", "上传到文件服务器失败");
					resultMap.put("msg", "上传到文件服务器失败");
					return resultMap;
				} finally{
					if(!"false".equalsIgnoreCase(isDelete)){
						deleteSftpTempFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",path,filename);
					}
				}
			}
			
			updateLog(xmlid, fileSize, "2", "正在上传文件到4A");
			
			//数据上传到安全文件服务器
			LOG.debug("数据下载到4A--上传文件到4A服务器");
			try {
				// The 4A upload reads from the file server when one is configured, otherwise
				// straight from the source server.
				if(fileSystem != null && fileSystem.length()>0){
					scpFile(fileSystemMap, server4AMap, (String) fileSystemMap.get("workdir"), path4A, filename);
				}else{
					scpFile(serverMap, server4AMap, path, path4A, filename);
				}
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
				updateLog(xmlid, 0, "4", "文件上传到4A失败");
				resultMap.put("msg", "文件上传到4A失败");
				return resultMap;
			}finally{
				if(!"false".equalsIgnoreCase(isDelete)){
					// The source copy is deleted here only without a file server, since the
					// staging step already removed it otherwise.
					if(fileSystem == null || fileSystem.length()==0){
						deleteSftpTempFile((String) serverMap.get("ip"),(String) serverMap.get("username"),(String) serverMap.get("password"),serverMap.get("port")+"",path,filename);
					}
				}
			}
			
			
			LOG.debug("数据下载到4A--修改文件所属用户");
			//修改文件所属用户
			try {
				SshClientUtil ssh = new SshClientUtil();
				// Logs in with the shared 4A account and hands the delivered file to the user's
				// own account named in the 4A file.
				ssh.connect(server4AMap.get("ip")+"", Integer.parseInt(server4AMap.get("port")+""), server4AMap.get("username")+"", server4AMap.get("password")+"", "chown "+shellQuote(server4AMap.get("user_username")+"")+" "+shellQuote(path4A+"/"+filename), 30000);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
				updateLog(xmlid, 0, "4", "修改文件所属用户失败");
				resultMap.put("msg", "修改文件所属用户失败");
				return resultMap;
			}
			LOG.debug("数据下载到4A--完成");
			updateLog(xmlid, fileSize , "3", "成功");
			resultMap.put("success", true);
		} catch (Exception e) {
			LOG.error(e.getMessage());
			resultMap.put("success", false);
			resultMap.put("msg", "系统异常");
		}
		return resultMap;
	}
	

	/**
	 * Returns the first matching row with its password decrypted in place by DesCipher, or null
	 * when no row matches.
	 */
	public Map<String,Object> getDbInfo(JdbcTemplate template,String teamCode,String dbname){
		String sql = "select dbname,dbtype,jndiname,username,password,url from data_trans_database where team_code =? and dbname=?";
		List<Map<String,Object>> dblist = template.queryForList(sql, new String[]{teamCode,dbname}, new int[]{Types.VARCHAR,Types.VARCHAR});
		if(dblist != null && dblist.size()!=0){
			Map<String,Object> dbmap = dblist.get(0);
			String password = DesCipher.decrypt((String) dbmap.get("password"));
			dbmap.put("password", password);
			return dbmap;
		}
		return null;
	}
	public Map<String,Object> getServerInfo(JdbcTemplate template,String teamCode,String serverCode){
		// Columns are aliased so callers can read ip, username, password, port and workdir by
		// those keys.
		String sql = "select server_ip as ip,server_user as username,server_pwd as password,server_port as port,server_workdir as workdir from meta_team_server_list where team_code =? and server_code=?";
		List<Map<String,Object>> serverlist = template.queryForList(sql, new String[]{teamCode,serverCode}, new int[]{Types.VARCHAR,Types.VARCHAR});
		if(serverlist != null && serverlist.size()!=0){
			Map<String,Object> serverMap = serverlist.get(0);
			if(serverMap != null){
				String wdir = (String) serverMap.get("workdir");
				if(wdir != null){
					// A workdir of "/" becomes "." so paths built as workdir+"/team" resolve
					// relative to the login directory instead of starting with "//".
					serverMap.put("workdir", ("/".equals(wdir))? ".":wdir);
				}
			}
			System.err.println(serverMap);
			return serverMap;
		}
		return null;
	}
	
	/**
	 * Inserts the initial log row keyed by xmlid, stamping eff_date with the current time; every
	 * value, including file_size, is bound as VARCHAR.
	 */
	public void saveLog(String xmlid,String teamCode,String runEnv,String username,String file_name,String dir,String target_dir,long file_size,String state,String server_code,String dbname,String tablename,String encoding,String remark,String targetServerCode,String type){
		JdbcTemplate jt = new JdbcTemplate();
		String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		String sql = "insert into data_download_log(xmlid,team_code,run_env,username,file_name,dir,target_dir,file_size,state,server_code,dbname,tablename,encoding,remark,eff_date,target_server_code,type)"+
		             "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		jt.update(sql, new Object[]{xmlid,teamCode,runEnv,username,file_name,dir,target_dir,file_size,state,server_code,dbname,tablename,encoding,remark,date,targetServerCode,type},
				new int[]{Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,
				Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR});
	}
	
	/**
	 * Overwrites size, state and remark together; failure paths pass size 0, which replaces any
	 * size recorded earlier.
	 */
	public void updateLog(String xmlid,long file_size,String state,String remark){
		JdbcTemplate jt = new JdbcTemplate();
		String sql = "update data_download_log set file_size=?,state=?,remark=? where xmlid=?";
		jt.update(sql, new Object[]{file_size,state,remark,xmlid}, new int[]{Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR});
	}
	
	/**
	 * keys must be column names and values must have at least keys.length entries; for keys
	 * {"file_name","file_size","remark"} the statement gets three set placeholders and args holds
	 * four values, with xmlid last for the where clause.
	 */
	public void updateLog(String xmlid, String[] keys,Object[] values){
		JdbcTemplate jt = new JdbcTemplate();
		String sql = "update data_download_log set ";
		Object[] args = new Object[keys.length+1];
		for (int i = 0; i < keys.length; i++) {
			if(i==0){
				sql = sql+keys[i]+"=?";
			}else{
				sql = sql+","+keys[i]+"=?";
			}
			args[i] = values[i];
		}
		args[args.length-1] = xmlid;
		sql = sql+"where xmlid=?";
		jt.update(sql, args);
	}
	
	/**
	 * Runs the Hive export through the downloadHiveData.sh script in rootPath, creating the output
	 * directory and the script on first use, and returns the output file's size parsed from an
	 * SFTP listing.
	 */
	public long sshDownloadData(String ip, String user, String pwd, String Port, String rootPath, String path, String filename, String sql) throws Exception{
		int port = Integer.parseInt(Port);
		ChannelSftp chSftp = SftpClientUtil.getChannel(Port, user, pwd, ip,30000);
		try {
		SshClientUtil ssh = new SshClientUtil();
		//创建文件目录
		String initpath = chSftp.pwd();
		try {
			chSftp.cd(path);
		} catch (SftpException e) {
			// A failed cd is taken to mean the directory is missing; mkdir -p also creates any
			// missing parents.
			ssh.connect(ip, port, user, pwd, "mkdir -p "+shellQuote(path), 30000);
		}
		chSftp.cd(initpath);	
		
		try {
			// If listing the script throws, the script is written before the export runs.
			chSftp.ls(rootPath+"/downloadHiveData.sh");
		} catch (Exception ex) {
			createDataDownloadShFile(ip, user, pwd, port, rootPath);
		}
		
		// Both arguments are single-quoted so the SQL text and the file path reach the script as
		// exactly two arguments.
		String commond = rootPath+"/downloadHiveData.sh " + shellQuote(sql) + " " + shellQuote(path+"/"+filename) ;
		LOG.info("导出hive数据命令："+commond);
		ssh.connect(ip, port, user, pwd, commond, 30000);
		
		long fileSize = 0;
		String result = "";
		// The last listing entry's text is kept; an empty listing leaves result empty and triggers
		// the exception below.
		Vector<?> vector = chSftp.ls(path+"/"+filename);
		Iterator<?> it = vector.iterator();
		while(it.hasNext()){
			result = it.next()+"";
		}

		if(result == null || result.length()==0){
			throw new Exception("数据下载文件生成失败");
		}
		// Runs of tabs and spaces collapse to one space and the fifth field is the size, as in
		// "-rw-r--r-- 1 u g 1234 ..." giving 1234.
		fileSize = Long.parseLong(result.replaceAll("[\t ]+", " ").split(" ")[4]);
		return fileSize;
		} finally {
			// Both the SFTP channel and its session are closed on success and on failure.
			chSftp.disconnect();
			chSftp.getSession().disconnect();
		}
	}
	
	/**
	 * Runs the compress script with arguments directory, archive name and source name, then
	 * returns the archive size parsed from its listing in the same way as sshDownloadData.
	 */
	public long compressFile(String ip, String user, String pwd, String Port, String path, String filename, String targetFilename, String shell) throws Exception{
		int port = Integer.parseInt(Port);
		ChannelSftp chSftp = SftpClientUtil.getChannel(Port, user, pwd, ip,30000);
		try {
		SshClientUtil ssh = new SshClientUtil();
		String commond = shellQuote(shell)+" " +shellQuote(path)+" "+shellQuote(targetFilename)+" "+shellQuote(filename);
		ssh.connect(ip, port, user, pwd, commond, 30000);
		
		long fileSize = 0;
		String result = "";
		Vector vector = chSftp.ls(path+"/"+targetFilename);
		Iterator it = vector.iterator();
		while(it.hasNext()){
			result = it.next()+"";
		}

		if(result == null || result.length()==0){
			throw new Exception("文件压缩失败");
		}
		fileSize = Long.parseLong(result.replaceAll("[\t ]+", " ").split(" ")[4]);
		return fileSize;
		} finally {
			chSftp.disconnect();
			chSftp.getSession().disconnect();
		}
	}

	/**
	 * Streams the file from the source SFTP channel straight into the target channel, so no local
	 * copy is written.
	 */
	public void scpFile(Map<String,Object> serverMap,Map<String,Object> targetServerMap,String path,String targetPath,String filename) throws Exception{
		
		ChannelSftp ftpHost = SftpClientUtil.getChannel(serverMap.get("port")+"", serverMap.get("username")+"", serverMap.get("password")+"", serverMap.get("ip")+"",30000);
		ftpHost.cd(path);
		InputStream input = ftpHost.get(filename);
		
		ChannelSftp host4A = SftpClientUtil.getChannel(targetServerMap.get("port")+"", targetServerMap.get("username")+"", targetServerMap.get("password")+"", targetServerMap.get("ip")+"",30000);
		try {
			//判断目录是否存在
			host4A.cd(targetPath);
		} catch(Exception ex){
			SshClientUtil ssh = new SshClientUtil();
			try {
				ssh.connect(targetServerMap.get("ip")+"",Integer.parseInt(targetServerMap.get("port")+""), targetServerMap.get("username")+"", targetServerMap.get("password")+"", "mkdir -p "+shellQuote(targetPath), 30000);
			} catch (Exception e) {
				// An exception whose message is exactly "-1" is ignored and the cd below is
				// retried; any other failure propagates.
				if(!"-1".equals(e.getMessage())){
					throw e;
				}
			}
			host4A.cd(targetPath);
		}
		host4A.put(input, filename);
		
		ftpHost.disconnect();
		host4A.disconnect();
	}
	
	/**
	 * Returns null to allow the download, or a message that rejects it.
	 */
	public String checkDataCount(String runEnv,String teamCode,String dbname,String username,String password,String sql){
		String result = null;
		
		try {
			
			//根据限制条件判断是否需要检测数据量
			Pattern pattern = Pattern.compile(" limit +\\d+");
			Matcher matcher = pattern.matcher(sql.toLowerCase());
			// Without a limit, n stays above the threshold and the count query runs.
			int n = 1000000000;
			while(matcher.find()){
				n = Integer.parseInt(matcher.group().replace("limit", "").trim());
			}
			if(n <= 1000000){
				return null;
			}
			
			JdbcTemplate jt = DBUtil.getTeamJdbcTemplate(runEnv, teamCode, dbname, username, password);
			// Over 1,000,000 rows or exactly zero rows rejects the request.
			int count = jt.queryForObject(sql,Integer.class);
			if(count > 1000000){
				result = "数据量大于100W，拒绝下载";
			} else if(count == 0){
				result = "数据量为0，拒绝下载";
			}
		} catch (Exception e) {
			// Any failure, including a limit number too large for int, returns the message that
			// asks the user to check the configuration and SQL.
			LOG.error(e.getMessage());
			result = "请检查数据库配置是否正确，sql是否正确："+sql;
		}
		
		return result;
	}
	

	
	/**
	 * Writes compress4A.sh into path when listing it fails, then returns its full path; any
	 * Throwable is swallowed and the path is still returned.
	 */
	public String createCompressShFile(String ip,String username,String password,int port,String path) throws Exception{
		String charset = "UTF-8";
		Session session = null;
		ChannelExec exec = null;
		ChannelSftp sftp= null;
		JSch jsch = new JSch();
		session = jsch.getSession(username,ip,port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking","no");
		session.connect();
		sftp = (ChannelSftp)session.openChannel("sftp");
		sftp.connect();
		String filename = path+"/compress4A.sh";
		try {
			try {
				sftp.ls(filename);
			} catch(Exception ex){
				exec = (ChannelExec) session.openChannel("exec");
				// The shell receives echo cd \"\$1\", so the script's first line is cd "$1".
				exec.setCommand("echo cd "+ "\\\"" +"\\$1"+"\\\""+"  > " + filename);
				exec.connect();
				exec.run();
				while (!exec.isClosed()) Thread.sleep(50);
				exec.disconnect();
				
				exec = (ChannelExec) session.openChannel("exec");
				// Appends tar -zcf "$2" "$3", which builds the archive from inside the directory
				// given as the first argument.
				exec.setCommand("echo tar -zcf "+ "\\\"" +"\\$2"+"\\\""+" " +"\\\"" +"\\$3"+ "\\\""+"  >> " + filename);
				exec.connect();
				exec.run();
				while (!exec.isClosed()) Thread.sleep(50);
				// Mode 744 lets the owner run the script.
				sftp.chmod(Integer.parseInt("744",8),filename);
				exec.disconnect();
			}
		} catch (Throwable e) {
			sftp.disconnect();
			session.disconnect();
			return filename;
		}
		sftp.disconnect();
		session.disconnect();
		return filename;
	}
	
	
	/**
	 * 服务器上生成hive命令执行文件
	 */
	public String createDataDownloadShFile(String ip,String username,String password,int port,String path) throws Exception{
		String charset = "UTF-8";
		Session session = null;
		ChannelExec exec = null;
		ChannelSftp sftp= null;
		String filename = path+"/downloadHiveData.sh";
		try{
			JSch jsch = new JSch();
			session = jsch.getSession(username,ip,port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking","no");
			session.connect();

			exec = (ChannelExec) session.openChannel("exec");
			sftp = (ChannelSftp)session.openChannel("sftp");
			sftp.connect();
			
			String pwd = sftp.getHome();

			try {
				// If listing ~/.profile succeeds it is sourced; otherwise the script sources
				// ~/.bash_profile.
				sftp.ls(pwd+"/.profile");
				exec.setCommand("echo \"source ~/.profile\">" + filename);
				exec.connect();
				exec.run();
			} catch(Exception ex){
				LOG.error(ex.getMessage());
				exec.setCommand("echo \"source ~/.bash_profile \">" + filename);
				exec.connect();
				exec.run();
			}
			while (!exec.isClosed()) Thread.sleep(50);
			sftp.disconnect();
			exec.disconnect();
			session.disconnect();
			
			// A fresh session is opened for the second echo, which appends with >> after the first
			// has closed.
			session = jsch.getSession(username,ip,port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking","no");
			session.connect();

			exec = (ChannelExec) session.openChannel("exec");
			sftp = (ChannelSftp)session.openChannel("sftp");
			sftp.connect();
			
			// The shell echoes hive -e " $1 " >  $2 into the script, so the SQL runs as the first
			// argument and output goes to the second.
			String command = "echo \"hive -e \\\" \\$1 \\\" >  \\$2\" >> " + filename ; 
			exec.setCommand(command);
			exec.connect();
			exec.run();
			while (!exec.isClosed()) Thread.sleep(50);
			sftp.chmod(Integer.parseInt("744",8),filename);
		}catch(Exception e){
			throw new Exception(e);
		}finally{
			if(sftp != null){
				sftp.disconnect();
			}
			if(exec != null){
				exec.disconnect();
			}
			if(session != null){
				session.disconnect();
			}
			// Because this return sits in finally, the method returns the path even after the
			// catch throws, and the caller never sees that exception.
			return filename;
		}
	}
	
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
	 * it as one literal word; it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Removes one file over SSH; failures are only logged, so cleanup never changes a request's
	 * result.
	 */
	public void deleteSftpTempFile(String ip,String username,String password,String port,String path,String filename){
		Session session = null;
		ChannelExec exec = null;
		try{
			JSch jsch = new JSch();
			session = jsch.getSession(username,ip,Integer.parseInt(port));
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking","no");
			session.connect();
			
			exec = (ChannelExec) session.openChannel("exec");
			exec.setCommand("rm "+shellQuote(path+"/"+filename));
			exec.connect();
			exec.run();
			while (!exec.isClosed()) Thread.sleep(50);

		}catch(Exception e){
			LOG.error("删除服务器文件失败[ip:"+ip+",username:"+username+",file:"+path+"/"+filename+"]", e);
		}finally{
			if(exec != null){
				exec.disconnect();
			}
			if(session != null){
				session.disconnect();
			}
		}
	}
	
	/**
	 * 使用同步修改4A相关属性
	 */
	public synchronized Map<String,String> get4AInfo(String loginUser) {
		Date date = new Date();
		if (map4A == null
				|| (date.getTime() - refreshTime.getTime() > 30 * 60 * 1000)) {
			String fileFtp = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.4A.fileFtp");
			if (fileFtp == null) {
				LOG.error("请在配置表中录入4A用户信息文件");
				return null;
			}
			// fileFtp is ip&port&username&password&file path of the user list; ftpInfo is
			// ip&port&username&password of the shared 4A login.
			String[] fileFtps = fileFtp.trim().split("&");
			if (fileFtps.length < 5) {
				LOG.error("配置表中4A用户信息文件信息异常");
				return null;
			}
			String ftp4AInfo = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.4A.ftpInfo");
			if (ftp4AInfo == null) {
				LOG.error("请在配置表中录入4a ftp信息");
				return null;
			}
			String[] ftp4AInfos = ftp4AInfo.trim().split("&");
			if (ftp4AInfos.length < 4) {
				LOG.error("配置表中4a ftp信息异常");
				return null;
			}
			
			try {
				ChannelSftp ftpHost = SftpClientUtil.getChannel(fileFtps[1],
						fileFtps[2], fileFtps[3], fileFtps[0],30000);
				String absFilename = fileFtps[4];
				// Backslashes become slashes so Windows-style paths split at the last "/" into
				// directory and file name.
				absFilename = absFilename.replaceAll("\\\\", "/");
				
				String path = absFilename.substring(0,absFilename.lastIndexOf("/"));
				String filename = absFilename.substring(absFilename.lastIndexOf("/")+1);
				if (filename.matches(".+YYYY_MM_DD.*")) {
					//根据时间偏移量获取文件名
					int dateOffset = 0;
					String dateOffsetStr = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.4A.dateOffset");
					if (dateOffsetStr != null && dateOffsetStr.trim().length() > 0) {
						dateOffsetStr = dateOffsetStr.trim();
						dateOffset = Integer.parseInt(dateOffsetStr);
					}
					
					// The 24L keeps the millisecond arithmetic in long; with offset 1 the name
					// uses yesterday's date in place of YYYY_MM_DD.
					Date date1 = new Date(date.getTime() - dateOffset * 24L * 60 * 60 * 1000);
					DateFormat format = new SimpleDateFormat("yyyy_MM_dd");
					String filename1 = filename.replaceAll("YYYY_MM_DD",format.format(date1));
					
					try {
						ftpHost.cd(path);
						ftpHost.ls(filename1);
					} catch (Exception e) {
						try {
							LOG.error("未找到4a用户配置文件:" + filename1);
							// If that file is missing, the day before is tried once before giving
							// up.
							date1 = new Date(date.getTime()- (dateOffset + 1) * 24L * 60 * 60 * 1000);
							filename1 = filename.replaceAll("YYYY_MM_DD",format.format(date1));
							ftpHost.ls(filename1);
						} catch (Exception e1) {
							LOG.error("未找到4a用户配置文件:" + filename1);
							return null;
						}
					}
					filename = filename1;
				} else {
					try {
						ftpHost.cd(path);
						ftpHost.ls(filename);
					} catch (Exception e) {
						LOG.error("未找到4a用户配置文件:" + filename);
						return null;
					}
				}
				InputStream input = ftpHost.get(filename);
				BufferedReader br = new BufferedReader(new InputStreamReader(input,"utf-8"));
				String s = null;
				String[] ss = null;
				// The cache is replaced before parsing, so a failure partway leaves it null and
				// the next call reloads.
				map4A = new HashMap<String,Map<String,String>>();
				while((s=br.readLine())!=null){
					// Each line is userId&ip&port&username&…&dir; field index 4 is not read, and a
					// line with fewer than six fields throws and discards the cache.
					ss = s.split("&");
					Map<String,String> userMap = new HashMap<String,String>();
					String userId = ss[0].toLowerCase();
					userMap.put("user_ip", ss[1]);
					userMap.put("user_port", ss[2]);
					userMap.put("user_username", ss[3]);
					userMap.put("dir", ss[5]);
					
					// Every user record carries the same shared 4A login from ftpInfo.
					userMap.put("ip", ftp4AInfos[0]);
					userMap.put("port", ftp4AInfos[1]);
					userMap.put("username", ftp4AInfos[2]);
					userMap.put("password", ftp4AInfos[3]);
					map4A.put(userId, userMap);
				}
			} catch (Exception e) {
				map4A = null;
				LOG.error("获取4a用户配置文件失败",e);
			}
			// Set after successful and failed reloads alike, but not on the early configuration
			// returns above.
			refreshTime = new Date();
		}
		return map4A == null ? null : map4A.get(loginUser.toLowerCase());
	}
}
