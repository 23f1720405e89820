/*
 * Spring MVC controller under /dps/datapro for team file handling: it browses a local upload
 * directory and a remote SFTP directory, receives multipart uploads, pushes files to team servers
 * over SFTP, loads uploads into a database through ImpFileToDatabase, and serves downloads and
 * deletions. Server connection details come from meta_team_server_list via selectEntityById. Write
 * actions add rows to Meta_team_file_log through saveFileLog. Upload progress is upserted into
 * tbl_file_upload, keyed by directory in updateState and by server id in updateStateFORServerID.
 * Request-supplied local paths are checked with isInside against a configured base, mostly the
 * uploadPath entry of Config.properties, and the User comes from the userInfo session attribute.
 */
package com.jalnovia.dacp.dps.web.filemgr;

import com.jalnovia.dacp.dp.executor.utils.LogWriter;
import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.FileUtil;
import com.jalnovia.dacp.dps.util.PropertiesUtil;
import com.jalnovia.dacp.dps.util.SftpClientUtil;
import com.jalnovia.dacp.dps.web.dataprocess.ImpFileToDatabase;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.TaskDate;
import com.jalnovia.dacp.web.models.User;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/dps/datapro")
@SessionAttributes("userInfo")
public class UploadFileController {
	private static Logger LOG = LoggerFactory
			.getLogger(UploadFileController.class);
	/**
	 * Exact result text compared with the strings returned by loadFileToHIVE and sftpUpload;
	 * equality decides which state code and message are recorded.
	 */
	private String SUCCESS = "上传成功";

	//查询本地目录树
	@RequestMapping(value = "/teamFileTree", method = RequestMethod.GET)
	public @ResponseBody Object fileTree(HttpServletResponse response,
			HttpServletRequest request) {
		try {
			// The client appends "treeview" to the path, so the last 8 characters are cut off,
			// e.g. "/data/up/t1treeview" becomes "/data/up/t1"; a missing or shorter parameter
			// throws and ends in the catch, which returns an empty array.
			String filepath = request.getParameter("filepath");
			String suffix = "treeview";
			filepath = filepath.substring(0, filepath.length()
					- suffix.length());
			// A path outside the configured upload directory yields an empty tree rather than an
			// error, so the client cannot tell a refusal from an empty result.
			if (!isInside(uploadPath(), filepath)) {
				return new JSONArray();
			}
			return getFiles(filepath);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return new JSONArray();
		}
	}

	// 查询当前路径下的所有文件和文件夹
	private static JSONArray getFiles(String filePath) {
		JSONArray resultArr = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONArray arr = new JSONArray();
		if (StringUtils.isEmpty(filePath)) {
			return new JSONArray();
		}
		// A missing directory is created before it is listed, so the first visit to a team folder
		// makes that folder.
		File root = new File(filePath);
		if (root == null || !root.exists() || !root.isDirectory()) {
			root.mkdirs();
		}
		File[] files = root.listFiles();
		// For an empty directory the single node gets only a text key and no nodes key.
		if (files.length <= 0) {
			jsonObject.put("text", filePath);// 文件为空 第二层是路径名
		}
		for (File file : files) {
			JSONObject dataJson = new JSONObject();
			if (file.isDirectory()) {
				dataJson.put("nodes", new JSONArray()); // 文件不为空 第三层是空数组
				dataJson.put("text", file.getName()); // 如果是文件夹则为空数组
			} else {
				dataJson.put("text", file.getName());
			}
			// arr is declared outside the loop, so every child is appended to the same array;
			// re-putting nodes and text on each pass leaves the same final node.
			if (jsonObject.containsKey(filePath)) {
				arr = jsonObject.getJSONArray(filePath);
			}
			arr.add(dataJson);
			jsonObject.put("nodes", arr); // 第二层为所有文件或者文件夹的对象
			jsonObject.put("text", filePath); // 第二层的名称为路径名
		}
		resultArr.add(jsonObject);
		return resultArr;
	}

	// 查询服务器树
	@RequestMapping(value = "/serverTree", method = RequestMethod.GET)
	public @ResponseBody Object getServerTree(HttpServletResponse response,
			HttpServletRequest Request) {
		// The server id also arrives with a "treeview" suffix, e.g. "12treeview" becomes "12"; the
		// filepath parameter is used as sent.
		String serverID = Request.getParameter("serverId");
		String suffix = "treeview";
		String serverId = serverID.substring(0, serverID.length()
				- suffix.length());
		String path = Request.getParameter("filepath");
		ChannelSftp csftp = null;
		try {
			// An empty runEnv selects the default data source in selectEntityById; an unknown id
			// answers with a null body.
			MetaTeamServer metaTeamServer = selectEntityById(serverId, "");
			if (metaTeamServer == null) {
				return null;
			}
			csftp = SftpClientUtil.getChannel(metaTeamServer.getServerPort(),
					metaTeamServer.getServerUser(),
					metaTeamServer.getServerPwd(),
					metaTeamServer.getServerIp(), 60 * 1000);
			// If cd fails the path is assumed missing and is created; the listing below passes the
			// path explicitly, so it does not depend on the cd having worked.
			try {
				csftp.cd(path); // 进入指定路径
			} catch (Exception e) {
				csftp.mkdir(path); // 路径不存在则创建
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return "error";
		}
		Vector files = null;
		try {
			files = csftp.ls(path);
		} catch (SftpException e) {
			e.printStackTrace();
		}
		JSONArray Arr = new JSONArray();
		// An empty listing answers with the number 0 rather than an array, so the client must
		// handle both shapes.
		if (files.size() <= 0) {
			return 0;
		}
		// Each long name has the ls -l layout and is split on runs of whitespace. For "-rw-r--r--
		// 1 u g 1024 Jan 5 10:30 a.csv", token 4 is the size "1024", tokens 5 to 7 give "Jan 5
		// 10:30" and token 8 the name "a.csv".
		String req = "\\s+";
		for (Object entry : files) {
			JSONObject dataJson = new JSONObject();
			ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) entry;
			Pattern p = Pattern.compile(req);
			String[] result = p.split(e.getLongname());
			dataJson.put("fileName", result[8]);
			dataJson.put("fileSize", result[4]);
			String data = result[5] + " " + result[6] + " " + result[7];
			dataJson.put("fileTime", data);
			Arr.add(dataJson);
		}
		return Arr;
	}

	// 服务器文件下载
	@RequestMapping(value = "/teamFile/serverDownload", method = RequestMethod.GET)
	public @ResponseBody Object serverfileDownload(HttpServletRequest request,
			HttpServletResponse response) {
		// The remote file path is split at its last slash, e.g. "/home/u/a.txt" gives file "a.txt"
		// and directory "/home/u/"; with no slash the directory is empty and the whole value is
		// the file name.
		String pathfile = request.getParameter("pathFile");
		String file = pathfile.substring(pathfile.lastIndexOf('/') + 1,
				pathfile.length());
		String path = pathfile.substring(0, pathfile.lastIndexOf('/') + 1);
		String serverFilePath = pathfile.substring(1, pathfile.length());
		String serverID = request.getParameter("serverId");
		JSONObject jo = new JSONObject();
		String download = "fileDownLoad";
		// The id arrives with a "fileDownLoad" suffix of 12 characters, which is removed, e.g.
		// "7fileDownLoad" becomes "7".
		String id = serverID.substring(0, serverID.length() - download.length());
		// The remote file is copied into the server-side local directory named by uploadPath, not
		// streamed to the browser; the directory is created first because JSch get stores the file
		// under its own name inside an existing destination directory.
		String path2 = (String) PropertiesUtil.getProperties(
				"com/jalnovia/dacp/dps/util/Config.properties").get("uploadPath");
		try {
			MetaTeamServer metaTeamServer = selectEntityById(id, "");
			if (metaTeamServer == null) {
				jo.put("message", "没有对应服务器信息");
				return jo;
			}
			ChannelSftp csftp = SftpClientUtil.getChannel(metaTeamServer
					.getServerPort(), metaTeamServer.getServerUser(),
					metaTeamServer.getServerPwd(), metaTeamServer
							.getServerIp(), 60 * 1000);
			try {
				csftp.cd(path);
				new File(path2).mkdirs();
				csftp.get(file, path2);
				jo.put("message", "下载成功");
				return jo;
			} catch (Exception e) {
				csftp.mkdir(path);
			} finally {
				csftp.quit();
				csftp.getSession().disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the transfer did not succeed, whatever the actual cause was.
		jo.put("message", "本地路径" + path2 + " 不存在");
		return jo;
	}

	/**
	 * 文件上传
	 * 
	 * @param request
	 * @param user
	 * @return
	 */
	@RequestMapping(value = "/teamFileUpload", method = RequestMethod.POST)
	@ResponseBody
	public Object teamFileUpload(HttpServletRequest request,
			@ModelAttribute("userInfo") User user) {
		// Flow: read parameters, validate the upload, save it with encoding conversion, record
		// state 0 or 1, import it with ImpFileToDatabase, then record state 4 or 5. Records use
		// fileOrData 1 and are keyed by directory through updateState. The finally block removes
		// the remote and local copies once a file name is known.
		String result = "success";
		String fileName = "";
		String destDatabase = "";
		String destTable = "";
		String runEnv = "";
		String dbName = "";
		
		FileOutputStream fos = null;
		JSONObject jobj = new JSONObject();

		try {
			// 本地路径
			String uploadPath = (String) PropertiesUtil.getProperties(
					"com/jalnovia/dacp/dps/util/Config.properties").get(
					"uploadPath");
			String serverPath = request.getParameter("serverPath"); // 服务器路径
			String serverId = request.getParameter("serverId"); // 服务器ID
			String teamCode = request.getParameter("teamCode"); // 团队编码
			String serverType = request.getParameter("serverType");
			destDatabase = request.getParameter("destDatabase");
			destTable = request.getParameter("destTable");
			dbName = request.getParameter("dbName");
			String fileEncoding = request.getParameter("fileEncoding");
			String overwrite = request.getParameter("overwrite");
			runEnv = request.getParameter("runEnv");
			// When serverType is null or empty, the serverPath parameter replaces the configured
			// directory as the base, so the containment check below is made against that path
			// instead.
			if("".equals(serverType) || serverType == null){
				uploadPath = serverPath;
			}
			teamCode = request.getParameter("teamCode");
			// The base is captured before the team code is appended, so the check covers both the
			// team code and the file name. For base "/data/up", team "t1" and file "a.csv", the
			// path "/data/up/t1/a.csv" passes; a team code of ".." resolves outside the base and
			// fails.
			String basePath = uploadPath;

			uploadPath += ("/" + teamCode);
			
			// 上传文件
			MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multipartRequest
					.getFile("file");
			// 判断文件大小
			if (file.isEmpty()) {
				jobj.put("result", "文件大小为空");
				return jobj;
			} else {
				// The limit is 200 * 1024 * 1024 = 209,715,200 bytes; a file of exactly that size
				// is accepted.
				if (file.getSize() > 200 * 1024 * 1024) {
					LogWriter.addLog(new String[] { "ERROR", "文件大小不能超过200M。" });
					jobj.put("result", "文件大小不能超过200M。");
					return jobj;
				}
			}
			// Only the last path component of the client-supplied name is kept, by the platform's
			// separator rules, so a name such as "dir/a.csv" is stored as "a.csv".
			fileName = new File(file.getOriginalFilename()).getName();

			// 构建文件保存的路径
			LOG.info("----uploadPath---" + serverPath);
			String tomcatPathFile = uploadPath + "/" + fileName;
			LOG.info("----tomcatPathFile---" + tomcatPathFile);
			if (!isInside(basePath, tomcatPathFile)) {
				jobj.put("result", "文件路径不合法");
				return jobj;
			}
			// 判断文件是否存在
			File fileDir = new File(uploadPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The upload stream, its declared encoding, the target directory and name, and "utf-8"
			// are handed to FileUtil, which produces the file at uploadPath/fileName that the
			// import below reads.
			FileUtil fileUtil = new FileUtil();
			try {
				fileUtil.convertFileEncoding(file.getInputStream(),
						fileEncoding, uploadPath, fileName, "utf-8");
				// 更新日志
				updateState(0, fileName, teamCode, 1, "本地上传成功。", uploadPath, runEnv);
				// 写操作日志表
				saveFileLog("save", user, fileName, uploadPath, null, null,
						teamCode, destDatabase, destTable, runEnv);
				LogWriter.addLog(new String[] { "INFO", "本地上传成功。" });
			} catch (Exception ex) {
				updateState(1, fileName, teamCode, 1, "本地上传失败:"
						+ ex.getMessage(), uploadPath, runEnv);
				LogWriter.addLog(new String[] { "ERROR",
						"本地上传失败:" + ex.getMessage() });
				LOG.error("", ex);
				jobj.put("result", "本地上传失败:" + ex.getMessage());
				return jobj;
			}

			// The importer gets the whole request, which supplies its other parameters, plus the
			// saved file path and the overwrite flag; only an exact match with SUCCESS counts as a
			// successful load.
			ImpFileToDatabase impToDb = new ImpFileToDatabase();
			// 导入文件到数据库中
			result = impToDb.loadFileToHIVE(request, tomcatPathFile, overwrite)
					.toString();
			// 判断是否成功
			if (result.equals(SUCCESS)) {
				updateState(4, fileName, teamCode, 1, "入库成功完成。", uploadPath, runEnv);
				LogWriter.addLog(new String[] { "INFO", "入库成功完成。" });
				result = "入库成功完成";
			} else {
				updateState(5, fileName, teamCode, 1, "入库失败" + result,
						uploadPath, runEnv);
				LogWriter.addLog(new String[] { "INFO", "入库失败。" });
				result = "入库失败" + ":" + result;
			}
			jobj.put("result", result);
			return jobj;

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			LogWriter.addLog(new String[] { "ERROR",
					"文件上传发生异常：" + e.getMessage() });
			jobj.put("result", e.getMessage());
			return jobj;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LOG.error("", e);
			}
			// Removes the remote copy, using the serverId and serverPath parameters, and then the
			// local copy under the configured uploadPath and teamCode. Failures are only logged.
			if (!StringUtils.isEmpty(fileName)) {
				// 删除保存到服务器上的临时文件
				result = deletePublishFile(request, user, fileName, destDatabase,
						destTable, runEnv).toString();
				if (!result.equals("success")) {
					LogWriter.addLog(new String[] { "ERROR",
							"deletePublishFile删除服务器上文件失败:" + result });
				}
				// 删除本地保存的临时文件
				result = deleteFile(request, user, fileName, destDatabase, destTable)
						.toString();
				if (!result.equals("success")) {
					LogWriter.addLog(new String[] { "ERROR",
							"deleteFile删除临时缓存失败:" + result });
				}
			}

		}
	}

	/**
	 * 上传到服务器
	 * 
	 * @param request
	 * @param user
	 * @return
	 */
	@RequestMapping(value = "/uploadAndPublish", method = RequestMethod.POST)
	@ResponseBody
	public Object uploadAndPublish(HttpServletRequest request,
			@ModelAttribute("userInfo") User user) {
		FileOutputStream fos = null;
		String fileName = null, teamCode = null, upload = null, uploadPath = null, runEnv = null;
		// Flow: save the raw bytes under a web upload directory, record state 0 or 1 with
		// fileOrData 0 keyed by server id, then, if a server type is given, push the file with
		// publishFileToServer and return its message.
		String result = SUCCESS;
		JSONObject jobj = new JSONObject();
		String serverId = request.getParameter("serverId");
		FileUtil fileUtil = new FileUtil();
		try {
			String serverType = request.getParameter("serverType");
			String publishPath = request.getParameter("publishPath");
			// The web upload root must be configured; "/web_fileUpload" is appended, and
			// newdeleteFile rebuilds the same layout when it deletes local copies.
			upload = DpsConfig.getInstance().getProperty(
					"com.jalnovia.dacp.dps.webUploadPath");
			if (upload == null || upload.trim().length() == 0) {
				jobj.put("result", "请配置数据上传的文件存放web所在服务器路径");
				return jobj;
			}
			upload = upload + "/web_fileUpload";
			// root keeps the configured directory even when publishPath replaces upload below, so
			// a caller-supplied publishPath must still lie inside web_fileUpload to pass the
			// check.
			String root = upload;
			serverId = request.getParameter("serverId");
			teamCode = request.getParameter("teamCode"); // 团队编码
			runEnv = request.getParameter("runEnv"); // 环境变量

			if("".equals(serverType) || serverType == null){
				upload = publishPath;
			}

			uploadPath = upload + "/" + teamCode;
			MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multipartRequest
					.getFile("file");
			// 判断文件大小
			if (file.isEmpty()) {
				jobj.put("result", "文件大小为空");
				return jobj;
			} else {
				if (file.getSize() > 200 * 1024 * 1024) {
					LogWriter.addLog(new String[] { "ERROR", "文件大小不能超过200M。" });
					jobj.put("result", "文件大小不能超过200M。");
					return jobj;
				}
			}
			fileName = new File(file.getOriginalFilename()).getName();
			if (!isInside(root, uploadPath + "/" + fileName)) {
				jobj.put("result", "文件路径不合法");
				return jobj;
			}

			LOG.info("Local.path: " + uploadPath);
			if (!file.isEmpty()) {
				try {
					File fileDir = new File(uploadPath);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// The bytes are written unchanged, with no encoding conversion; if the write
					// throws, the close in the finally block still releases the stream.
					byte[] bytes = file.getBytes();
					fos = new FileOutputStream(uploadPath + "/" + fileName);
					fos.write(bytes);
					fos.close();

					
					String filePath = uploadPath + "/" + fileName;
					// Empty database and table names mark this as a plain file record in the log.
					saveFileLog("save", user, fileName, uploadPath, null, null,
							teamCode, "", "", runEnv); // 写操作日志表
					// 更新日志
					updateStateFORServerID(0, fileName, teamCode, 0, "本地上传成功。",
							serverId, runEnv);
					LogWriter.addLog(new String[] { "INFO", "本地上传成功。" });
				} catch (Exception ex) {
					updateStateFORServerID(1, fileName, teamCode, 0, "本地上传失败:"
							+ ex.getMessage(), serverId, runEnv);
					LogWriter.addLog(new String[] { "ERROR",
							"本地上传失败:" + ex.getMessage() });
					LOG.error("", ex);
					jobj.put("result", ex.getMessage());
					return jobj;
				}

				// Only a non-empty serverType sends the file to the remote server; otherwise it
				// stays local and the method ends with SUCCESS.
				if (!("".equals(serverType)) && serverType != null ) {
					result = publishFileToServer(serverId, runEnv,
							uploadPath, fileName, user, teamCode, 0, "", "");
					jobj.put("result", result);
					return jobj;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			jobj.put("result", e.getMessage());
			// Any other exception records local-upload failure state 1 for this file and server
			// before answering.
			updateStateFORServerID(1, fileName, teamCode, 0, "本地上传发生异常"
					+ e.getMessage(), serverId, runEnv);
			return jobj;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LOG.error("", e);
			}
		}
		jobj.put("result", SUCCESS);
		return jobj;
	}

	/**
	 * 将本地文件上传到系统系统目录下
	 * @param filePath
	 * @throws Exception
	 */
	public void putFileToSystem(String filePath) throws Exception {
		ChannelSftp csftp = null;

		// The server record with id "0" in the default data source supplies the connection; if
		// that record is absent the getChannel call throws a NullPointerException.
		MetaTeamServer metaTeamServer = selectEntityById("0", "");

		csftp = SftpClientUtil
				.getChannel(metaTeamServer.getServerPort(), metaTeamServer
						.getServerUser(), metaTeamServer.getServerPwd(),
						metaTeamServer.getServerIp(), 60 * 1000);
		File file = new File(filePath);
		String result = "error";
		if(file.isFile()){
		}
	}

	/**
	 * 创建路径
	 * 
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/teamCreateFilePath")
	public @ResponseBody Object createFilePath(HttpServletRequest request,
			HttpServletResponse response, @ModelAttribute("userInfo") User user) {
		// The answer is "0" when the directory exists or was created and logged, and "1" for an
		// empty path, a path outside the upload directory or any exception.
		String createPath = request.getParameter("path");
		try {
			if (StringUtils.isEmpty(createPath)) {
				return "1"; // error 2 duplicate 3 structure
			}
			File fileDir = new File(createPath);
			if (!isInside(uploadPath(), createPath)) {
				return "1";
			}
			// An already existing directory still counts as success and is still logged as a save.
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			saveFileLog("save", user, fileDir.getName(), createPath, null, null,
					request.getParameter("teamCode"), "", "", "");
			return "0";
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return "1";
		}
	}

	/**
	 * 文件发布
	 * 
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/publish")
	public @ResponseBody Object publish(HttpServletRequest request,
			HttpServletResponse response, @ModelAttribute("userInfo") User user) {

		// 本地路径
		String tomcatPath = request.getParameter("publishPath"); // 本地路径
		// The local source is tomcatPath with serPath appended by plain concatenation, so serPath
		// normally starts with a separator.
		String serverId = request.getParameter("serverId"); // 服务器ID
		String serPath = request.getParameter("serPath"); // 发布路径
		LOG.info("serPathserPathserPath====" + serPath);

		// 获取团队服务器
		ChannelSftp csftp = null;
		try {
			MetaTeamServer metaTeamServer = selectEntityById(serverId, "");
			if (metaTeamServer == null) {
				return null;
			}
			// When tomcatPath + serPath is a file, that file is checked; otherwise the directory
			// tomcatPath itself must lie inside the upload directory.
			if (!isInside(uploadPath(), new File(tomcatPath + serPath).isFile() ? tomcatPath + serPath : tomcatPath)) {
				return "error";
			}

			csftp = SftpClientUtil
					.getChannel(metaTeamServer.getServerPort(), metaTeamServer
							.getServerUser(), metaTeamServer.getServerPwd(),
							metaTeamServer.getServerIp(), 60 * 1000);
			File file = new File(tomcatPath + serPath);
			String result = "error";
			// A single file goes to the server's work directory through sftpUpload. Anything else
			// sends the whole local directory through sftpUploadAll, whose returned string is used
			// as the result.
			if (file.isFile()) {
				result = String.valueOf(SftpClientUtil.sftpUpload(csftp,
						tomcatPath, metaTeamServer.getServerWorkdir(), serPath));
			} else {
				result = SftpClientUtil.sftpUploadAll(csftp, tomcatPath, serPath);
			}

			// Either result text counts as success, because the two upload helpers may answer with
			// different strings; only then is a publish log row written.
			if (SUCCESS.equals(result) || "success".equals(result)) {
				
				saveFileLog("publish", user, file.getName(), metaTeamServer
						.getServerWorkdir()
						+ serPath, null, metaTeamServer, request
						.getParameter("teamCode"), "", "", "");
			}
			// The channel is closed only on the normal path; the result string is returned to the
			// client as is.
			csftp.quit();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return "error";
		}
	}

	/**
	 * 将文件发布到服务器
	 * @param serverId
	 * @param runEnv
	 * @param publishPath
	 * @param fileName
	 * @param user
	 * @param teamCode
	 * @param File_or_data
	 * @param dbName
	 * @param tableId
	 * @return
	 */
	public String publishFileToServer(String serverId, String runEnv,
			String publishPath, String fileName, User user, String teamCode,
			int File_or_data, String dbName, String tableId) {
		FileUtil fileUtil = new FileUtil();
		// 获取团队服务器
		MetaTeamServer metaTeamServer = selectEntityById(serverId, runEnv);
		if (metaTeamServer == null) {
			return "服务器不存在";
		}
		String servWorkdirbase = null;
		// A work directory of "/" becomes ".", so uploads go relative to the login directory:
		// workdir "/" with team "t1" gives "./t1", and "/opt/x" gives "/opt/x/t1".
		if ("/".equals(metaTeamServer.getServerWorkdir())) {
			servWorkdirbase = ".";
		} else {
			servWorkdirbase = metaTeamServer.getServerWorkdir();
		};
		LOG.info("Remote.path: " + servWorkdirbase + "/" + teamCode);
		try {
			ChannelSftp csftp = null;
			csftp = SftpClientUtil
					.getChannel(metaTeamServer.getServerPort(), metaTeamServer
							.getServerUser(), metaTeamServer.getServerPwd(),
							metaTeamServer.getServerIp(), 60 * 1000);
			String path = publishPath + "/" + fileName;
			File file = new File(path);
			String result = "error";
			// If publishPath/fileName is not a regular file, no upload is made and result stays
			// "error", which is recorded as remote failure state 2.
			if (file.isFile()) {

				result = String.valueOf(SftpClientUtil.sftpUpload(csftp,
						publishPath, servWorkdirbase + "/" + teamCode, fileName));

			}

			// 写操作日志表
			saveFileLog("publish", user, file.getName(), servWorkdirbase + "/"
					+ teamCode, null, metaTeamServer, teamCode, dbName, tableId, runEnv);
		
			csftp.quit();
			// 更新日志
			if (result.equals(SUCCESS)) {
				updateStateFORServerID(3, fileName, teamCode, File_or_data,
						"远程上传成功。", serverId, runEnv);
				LogWriter.addLog(new String[] { "INFO", "远程上传成功。" });
			} else {
				updateStateFORServerID(2, fileName, teamCode, File_or_data,
						"远程上传失败。" + result, serverId, runEnv);
				LogWriter.addLog(new String[] { "ERROR", "远程上传失败。" });
				result = "远程上传失败" + ":" + result;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			updateStateFORServerID(2, fileName, teamCode, File_or_data,
					"远程上传发生异常" + e.getMessage(), serverId, runEnv);
			return e.getMessage();
		}
	}

	/**
	 * 文件发布至其他服务器
	 * 
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/uploadOtherServer")
	public @ResponseBody Object uploadOtherServer(HttpServletRequest request,
			HttpServletResponse response, @ModelAttribute("userInfo") User user) {

		// 本地路径
		String tomcatPath = request.getParameter("publishPath"); // 本地路径
		String serverId = request.getParameter("serverId"); // 服务器ID
		String serPath = request.getParameter("serPath"); // 发布路径
		LOG.info("serPathserPathserPath====" + serPath);

		// 获取团队服务器
		ChannelSftp csftp = null;
		try {
			// Same flow as publish: the server record is looked up in the default data source, the
			// local source is checked against the upload directory, then a single file or a whole
			// directory is sent.
			MetaTeamServer metaTeamServer = selectEntityById(serverId, "");
			if (metaTeamServer == null) {
				return null;
			}
			if (!isInside(uploadPath(), new File(tomcatPath + serPath).isFile() ? tomcatPath + serPath : tomcatPath)) {
				return "error";
			}
			csftp = SftpClientUtil
					.getChannel(metaTeamServer.getServerPort(), metaTeamServer
							.getServerUser(), metaTeamServer.getServerPwd(),
							metaTeamServer.getServerIp(), 60 * 1000);
			File file = new File(tomcatPath + serPath);
			String result = "error";
			if (file.isFile()) {
				result = String.valueOf(SftpClientUtil.sftpUpload(csftp,
						tomcatPath, metaTeamServer.getServerWorkdir(), serPath));
			} else {
				result = SftpClientUtil
						.sftpUploadAll(csftp, tomcatPath, serPath);
			}

			if (SUCCESS.equals(result) || "success".equals(result)) {
				saveFileLog("publish", user, file.getName(), metaTeamServer
						.getServerWorkdir()
						+ serPath, null, metaTeamServer, request
						.getParameter("teamCode"), "", "", "");
			}
			csftp.quit();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return "error";
		}
	}

	/**
	 * 文件删除 从文件系统服务器删外还需要删除服务器上对应文件
	 * 
	 * @param request
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/deleteFile")
	public @ResponseBody Object newdeleteFile(HttpServletRequest request,
			@ModelAttribute("userInfo") User user) {

		// A runEnv of "mds" routes the lookup to the METADBS data source; any other value uses the
		// default one.
		String runEnv = request.getParameter("runEnv");
		String xmlid = request.getParameter("xmlid");
		System.err.println(runEnv);
		System.err.println(xmlid);

		String teamCode = null, fileName = null, serverIp = null, serverUser = null, serverPwd = null, serverPort = null, serverPath = null, serverType = null;
		// The upload record, found by its XMLID, is joined to its server through SERVER_ID, so one
		// row gives both the file name and the credentials. Only the first row is used.
		String pramSql = "select f.TEAM_CODE,FILE_NAME,SERVER_IP,SERVER_USER,SERVER_PWD,SERVER_PORT,SERVER_WORKDIR,SERVER_TYPE from tbl_file_upload f,META_TEAM_SERVER_LIST s where XMLID=? and f.SERVER_ID=s.SERVER_ID";
		JSONObject jobj = new JSONObject();

		JdbcTemplate fileUpload_jdbc = new JdbcTemplate("mds".equals(runEnv) ? "METADBS" : null);
		List<Map<String, Object>> file_and_serv_list = fileUpload_jdbc
				.queryForList(pramSql, new Object[] { xmlid });
		String localUploadPath = DpsConfig.getInstance().getProperty(
				"com.jalnovia.dacp.dps.webUploadPath");
		if (!file_and_serv_list.isEmpty()) {
			// result starts as "success" and becomes "fail" only on connection or exception
			// problems. Unsupported protocols and a failed rm set deleted=false and a msg instead.
			jobj.put("result", "success");
			Map<String, Object> file_and_serv = file_and_serv_list.get(0);
			// 根据传入的ID查询服务器/服务器上对应的文件路径 Map<String,Object>

			teamCode = file_and_serv.get("TEAM_CODE").toString();
			fileName = file_and_serv.get("FILE_NAME").toString();

			// The local copy is looked for at webUploadPath/web_fileUpload/teamCode/fileName, the
			// layout uploadAndPublish writes to.
			if (localUploadPath != null && !file_and_serv.isEmpty()) { // 本地路径可以通过.property文件获取
				// 本地文件路径
				localUploadPath = localUploadPath + "/web_fileUpload/"
						+ teamCode;
				System.err.println(localUploadPath);
				File file = new File(localUploadPath + "/" + fileName);
				try {
					if (file.exists() && file.isFile()) {
						file.delete();
						saveFileLog("delete", user, file.getName(),
								localUploadPath, null, null, teamCode, "", "",
								runEnv); 
					} else {
						jobj.put("msg", "本地未找到缓存文件:");
					}
				} catch (Exception e) {
					jobj.put("msg", "删除本地文件时遇到问题:" + e.toString());
				}
			}
			// 连接服务器
			serverIp = file_and_serv.get("SERVER_IP").toString();
			serverUser = file_and_serv.get("SERVER_USER").toString();
			serverPwd = file_and_serv.get("SERVER_PWD").toString();
			serverPort = file_and_serv.get("SERVER_PORT").toString();
			serverPath = file_and_serv.get("SERVER_WORKDIR").toString();
			serverType = file_and_serv.get("SERVER_TYPE").toString();
			// As in publishFileToServer, a work directory of "/" becomes "." so the remote path is
			// resolved relative to the login directory.
			serverPath = "/".equals(serverPath) ? "." : serverPath;
			// 连接服务器
			try {
				// Only SFTP servers are contacted; the type comparison ignores case, and FTP and
				// other types are answered as unsupported.
				if ("sftp".equalsIgnoreCase(serverType)) {
					ChannelSftp csftp = null;
					csftp = SftpClientUtil.getChannel(serverPort, serverUser,
							serverPwd, serverIp, 60 * 1000);
					// 删除服务器上的文件
					if (csftp.isConnected()) {
						try {
							csftp.rm(serverPath + "/" + teamCode + "/"
									+ fileName);
							saveFileLog("delete", user, fileName, serverIp + ":"
									+ serverPath + "/" + teamCode, null, null,
									teamCode, "", "", runEnv);
						} catch (SftpException e) {
							jobj.put("deleted", false);
							jobj.put("msg", "未能删除对应文件");
						}

					} else {
						jobj.put("result", "fail");
						jobj.put("msg", "删除服务器上文件时遇到问题:无法连接");
					}
					csftp.quit();
				} else if ("ftp".equalsIgnoreCase(serverType)) {
					jobj.put("deleted", false);
					jobj.put("msg", "暂不支持FTP方式");
				} else {
					jobj.put("deleted", false);
					jobj.put("msg", "暂不支持" + (serverType == null ? "的" : serverType)
							+ "方式");
				}
			} catch (Exception e) {
				jobj.put("result", "fail");
				jobj.put("msg", "删除服务器上文件时遇到问题:" + e.toString());
			}
		} else {
			jobj.put("result", "fail");
			jobj.put("msg", "文件记录无法与匹配到服务器");
		}

		return jobj;

	}

	/**
	 * 文件删除
	 * 
	 * @param request
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/OlddeleteFile")
	public @ResponseBody Object deleteFile(HttpServletRequest request,
			@ModelAttribute("userInfo") User user) {
		// The filePath parameter is used only as a file name; the private overload joins it with
		// the configured directory and the teamCode parameter.
		String fileName = request.getParameter("filePath");
		String dbName = request.getParameter("dbName");
		String tableId = request.getParameter("tableId");
		JSONObject jobj = new JSONObject();
		String result = deleteFile(request, user, fileName, dbName, tableId)
				.toString();
		if (!result.equals("success")) {
			jobj.put("result", "删除失败" + result);
			return jobj;
		}
		jobj.put("result", "删除成功");
		return jobj;
	}

	/**
	 * 删除服务器上的文件
	 * 
	 * @param request
	 * @param user
	 * @return
	 */
	@SuppressWarnings("unused")
	@ResponseBody
	@RequestMapping(value = "/deletePublishFile", method = RequestMethod.GET)
	public Object deletePublishFile(HttpServletRequest request,
			@ModelAttribute("userInfo") User user) {
		// Wraps the private remote delete, which reads serverPath and serverId from the same
		// request, into a JSON result.
		String fileName = request.getParameter("filePath");
		String dbName = request.getParameter("destDatabase");
		String tableId = request.getParameter("destTable");
		String runEnv = request.getParameter("runEnv");
		JSONObject jobj = new JSONObject();
		String result = deletePublishFile(request, user, fileName, dbName,
				tableId, runEnv).toString();
		if (!result.equals("success")) {
			jobj.put("result", "删除失败:" + result);
			return jobj;
		}
		jobj.put("result", "删除成功");
		return jobj;
	}

	/**
	 * 删除本地缓存的文件
	 * 
	 * @param request
	 * @param user
	 * @param fileName
	 * @param dbName
	 * @param tableId
	 * @return
	 */
	private String deleteFile(HttpServletRequest request, User user,
			String fileName, String dbName, String tableId) {

		System.err.println(request);
		System.err.println(user);
		System.err.println(fileName);
		System.err.println(dbName);
		System.err.println(tableId);
		
		String filePath = "";
		String teamCode = request.getParameter("teamCode");
		String deletestr = "deletefile";
		try {
			// 本地路径
			String upload = (String) PropertiesUtil.getProperties(
					"com/jalnovia/dacp/dps/util/Config.properties").get(
					"uploadPath");

			// The local target is uploadPath/teamCode/fileName, e.g. "/data/up/t1/a.csv"; the
			// check against uploadPath rejects names or team codes that climb out of it.
			filePath = upload + "/" + teamCode + "/" + fileName; // 本地路径
			if (!isInside(upload, filePath)) {
				return "error";
			}

			System.err.println(filePath);
			System.err.println(teamCode);
			
			// 删除本地缓存文件
			deleteAll(filePath, user, request.getParameter("teamCode"), dbName,
					tableId);
			
			saveFileLog("delete", user, fileName, filePath, null, null,
					teamCode, dbName, tableId, request.getParameter("runEnv"));
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return "error";
		}
	}

	/**
	 * 删除该服务器上对应文件
	 * 
	 * @param request
	 * @param user
	 * @param fileName
	 * @param dbName
	 * @param tableId
	 * @param runEnv
	 * @return
	 */
	@SuppressWarnings("unused")
	@ResponseBody
	private Object deletePublishFile(HttpServletRequest request,
			@ModelAttribute("userInfo") User user, String fileName,
			String dbName, String tableId, String runEnv) {

		// The remote directory and server id come from the request, not from arguments, so callers
		// must have sent serverPath and serverId.
		String filePath = request.getParameter("serverPath");
		String serverId = request.getParameter("serverId"); // 服务器主机ID
		String deletestr = "deletefile";

		ChannelSftp csftp = null;
		try {
			// 获取服务器主机信息
			MetaTeamServer metaTeamServer = selectEntityById(serverId, runEnv);
			if (metaTeamServer == null) {
				return "服务器不存在";
			}
			// The return value is "success", "服务器不存在" when the server id is unknown, or an
			// exception message; callers treat anything other than "success" as failure.
			csftp = SftpClientUtil.getChannel(metaTeamServer.getServerPort(),
					metaTeamServer.getServerUser(), metaTeamServer
							.getServerPwd(), metaTeamServer.getServerIp(),
					60 * 1000);
			SftpClientUtil
					.deleteFile(csftp, filePath, fileName, deletestr);
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			return e.getMessage();
		}
	}

	/**
	 * 文件删除
	 * 
	 * @param path
	 * @param user
	 */
	private void deleteAll(String path, User user, String teamCode,
			String dbName, String tableId) {
		// Deletes depth first: directory contents are removed before the directory itself, since
		// File.delete removes only empty directories. Errors are logged and not thrown.
		try {
			File file = new File(path);
			// 文件夹
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteAll(files[i].getAbsolutePath(), user, teamCode,
								dbName, tableId);
					} else {
						files[i].delete();
					}

				}
				file.delete();
			} else {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." segments, and appends a separator to both
	 * sides so that sibling prefixes do not match. With base "/data/up", "/data/up/t1/a" is
	 * inside, "/data/upload/x" is not, "/data/up/../etc" is not, and the base itself is inside.
	 */
	private static boolean isInside(String base, String path) throws IOException {
		String root = new File(base).getCanonicalPath();
		if (!root.endsWith(File.separator)) {
			root += File.separator;
		}
		return (new File(path).getCanonicalPath() + File.separator).startsWith(root);
	}

	/**
	 * The properties are read again on every call, so the value follows the file's current
	 * uploadPath entry.
	 */
	private static String uploadPath() {
		return (String) PropertiesUtil.getProperties(
				"com/jalnovia/dacp/dps/util/Config.properties").get("uploadPath");
	}

	/**
	 * 文件下载
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/teamFile/download", method = RequestMethod.GET)
	public ResponseEntity<byte[]> fileDownload(HttpServletRequest request,
			HttpServletResponse response) {
		// The path arrives with the 12-character "fileDownLoad" suffix, which is removed; paths
		// outside the upload directory get 404, and an IOException yields a null body.
		String path = request.getParameter("fileDownloadPath");
		String download = "fileDownLoad";
		path = path.substring(0, path.length() - download.length());
		try {
			if (!isInside(uploadPath(), path)) {
				return new ResponseEntity<byte[]>(HttpStatus.NOT_FOUND);
			}
			return download(new File(path), response, (String) request
					.getSession().getAttribute("UA"));
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("", e);
			return null;
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param file
	 * @param response
	 * @param userAgent
	 * @return
	 * @throws IOException
	 */
	public ResponseEntity<byte[]> download(File file,
			HttpServletResponse response, String userAgent) throws IOException {
		String fileName = file.getName(); // 保存文件名
		try {
			// For a user agent not starting with "MSIE" and not ending with "未知", the UTF-8 bytes
			// are reinterpreted as ISO-8859-1 so the header carries the raw UTF-8 bytes.
			// Otherwise, including a null agent, the name is URL-encoded, where a space becomes
			// "+".
			if (userAgent != null && !userAgent.startsWith("MSIE")
					&& !userAgent.endsWith("未知")) {
				fileName = new String(fileName.getBytes("utf-8"), "iso-8859-1");
			} else { // 特殊处理IE
				fileName = URLEncoder.encode(fileName, "UTF8");
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			LOG.error("", e1);
		}

		HttpHeaders headers = new HttpHeaders();
		headers.setContentDispositionFormData("attachment", fileName);
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		// The whole file is read into memory and answered with status 201 as an octet-stream
		// attachment.
		return new ResponseEntity<byte[]>(FileUtils.readFileToByteArray(file),
				headers, HttpStatus.CREATED);
	}

	/**
	 * 文件重命名
	 * 
	 * @param filePath
	 * @param oldName
	 * @param newName
	 * @return
	 * @throws Exception
	 */
	private String fileRename(String filePath, String oldName, String newName)
			throws Exception {
		try {
			// filePath and oldName are joined without a separator, so filePath must end with one.
			File file = new File(filePath + oldName);
			String fileName = file.getName();
			// The extension kept is the last dot-separated part, but only when splitting gives
			// more than two parts. "a.b.csv" renamed to "x" becomes "x.csv", while "a.csv" becomes
			// "x.".
			String[] fileType = fileName.split("\\.");
			file.renameTo(new File(filePath
					+ newName
					+ "."
					+ ((fileType.length > 2) ? fileType[fileType.length - 1]
							: "")));
			// "2" is returned whether or not renameTo succeeded; exceptions are wrapped and
			// rethrown.
			return "2";
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("", e);
			throw new Exception(e);
		}
	}

	/**
	 * 查询服务器
	 * 
	 * @param serverId
	 * @return
	 */
	private MetaTeamServer selectEntityById(String serverId, String runEnv) {
		// A runEnv of "mds" reads from METADBS, anything else from the default data source.
		// BeanPropertyRowMapper fills MetaTeamServer properties from columns such as server_ip
		// into serverIp.
		JdbcTemplate jdbcTemplate = new JdbcTemplate("mds".equals(runEnv) ? "METADBS" : null);
		String sql = "select * from meta_team_server_list where server_id=?";
		@SuppressWarnings("unchecked")
		List<MetaTeamServer> list = jdbcTemplate.query(sql, new Object[] { serverId },
				new BeanPropertyRowMapper(MetaTeamServer.class));
		if (list.isEmpty()) {
			return null;
		}
		// The first matching row is used when the id repeats; null means no server.
		return list.get(0);
	}

	/**
	 * 记录操作日志
	 * 
	 * @param type
	 * @param user
	 * @param fileName
	 * @param filePath
	 * @param oldName
	 * @param metaTeamServer
	 * @param teamCode
	 * @throws Exception
	 */
	private void saveFileLog(String type, User user, String fileName,
			String filePath, String oldName, MetaTeamServer metaTeamServer,
			String teamCode, String dbName, String tableId, String runEnv) throws Exception {
		// The log always goes to the default data source; runEnv is only stored as a column.
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, String> map = new HashMap<String, String>();
		// The operation text depends on type. "publish" reads resType, where "0" means the
		// production environment and anything else the test environment. An unknown type adds no
		// operation_data column.
		if (type.equals("delete")) {
			map.put("operation_data", "用户：" + user.getName() + ",删除 " + filePath
					+ " 目录下的文件：" + fileName);
		} else if (type.equals("update")) {
			map.put("operation_data", "用户：" + user.getName() + ",重命名 "
					+ filePath + " 目录下的" + oldName + "文件名为" + fileName);
		} else if (type.equals("save")) {
			map.put("operation_data", "用户：" + user.getName() + ",在 "
					+ filePath + "目录下新增文件" + fileName);
		} else if (type.equals("publish")) {
			map.put("operation_data", "用户：" + user.getName() + ",发布"
					+ filePath + "目录下文件" + fileName + "到" +

					((metaTeamServer.getResType() + "").equals("0") ? "生产环境"
							: "测试环境") + metaTeamServer.getServerIp());
		}
		map.put("operation_type", type);
		map.put("file_name", fileName);
		map.put("file_path", filePath);
		map.put("create_time", sdf.format(new Date()));
		map.put("team_code", teamCode);
		map.put("user_name", user.getName());
		map.put("USER_ID", user.getId());
		map.put("dbname",dbName);
		map.put("tableid",tableId);
		map.put("run_env", runEnv);

		// Keys and values come from one pass over the same map, so the nth column always matches
		// the nth placeholder even though HashMap order is unspecified.
		Map<String, List<String>> dataMap = getKeysAndValues(map);
		Object[] values = dataMap.get("values").toArray(
				new Object[dataMap.get("values").size()]);
		Object[] keys = dataMap.get("keys").toArray(
				new Object[dataMap.get("keys").size()]);
		String xmlid=SimpleKey.genUuid(16);
		// The generated key is placed in the SQL text and the other columns are bound. With keys a
		// and b the statement becomes "insert into Meta_team_file_log(xmlid,a,b)
		// values('<key>',?,?)".
		String insertSql = "insert into  Meta_team_file_log(xmlid{columns}) values('"+xmlid+"'{values})";
		String columns = "";
		String value = "";
		for (int i = 0; i < keys.length; i++) {
			columns += ("," + keys[i]);
			value += ",?";
		}
		insertSql = insertSql.replace("{columns}", columns);
		insertSql = insertSql.replace("{values}", value);

		jdbcTemplate.update(insertSql, values);

	}

	/**
	 * 获取一个map的keys和valus
	 * 
	 * @param map
	 * @return
	 */
	private Map<String, List<String>> getKeysAndValues(Map<String, String> map) {
		// An empty map yields null; saveFileLog always fills at least nine entries, so this branch
		// is not taken there.
		if (map.isEmpty()) {
			return null;
		}
		Map<String, List<String>> mapList = new HashMap<String, List<String>>();
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (String key : map.keySet()) {
			keys.add(key);
			values.add(map.get(key));
		}
		mapList.put("keys", keys);
		mapList.put("values", values);
		return mapList;
	}

	/**
	 * 更新 操作日志表状态
	 * 
	 * @param state
	 * @param fileName
	 * @param teamCode
	 * @param uploadPath
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String updateState(int state, String fileName, String teamCode,
			int fileOrData, String msg, String uploadPath, String runEnv) {

		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		String sql = "";
		// Upsert keyed by file name, team, fileOrData, directory and runEnv. count(*) always
		// returns one row, and max(process_message) carries the previous history into the update
		// branch.
		sql = "select count(*) as num, max(process_message) as process_message from tbl_file_upload where file_name=? and team_code=? and file_or_data=? and file_url=? and run_env=?";
		Map result = null;
		JdbcTemplate jt = new JdbcTemplate();
		try {
			result = jt.queryForMap(sql, fileName, teamCode, fileOrData, uploadPath, runEnv);
			Object[] params;
			if (result.get("num").toString().equals("0")) {
				String xmlid=SimpleKey.genUuid(16);
				// A first record stores msg as both message and process_message and does not set
				// file_state or file_time.
				sql = "insert into tbl_file_upload (xmlid,file_name,team_code,file_or_data,message,process_message,file_url,run_env) values (?,?,?,?,?,?,?,?)";
				params = new Object[] { xmlid, fileName, teamCode,
						String.valueOf(fileOrData), msg, msg, uploadPath, runEnv };
			} else {
				String processMessage = (String) result.get("process_message");
				if (processMessage == null || processMessage.equals("null")) {
					processMessage = "";
				}
				String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				sql = "update tbl_file_upload set file_state=?,file_time = ?, message=?, process_message=?"
						+ " where file_name=? and team_code=? and file_or_data=?  and file_url=? and run_env = ?";
				// The history grows by CRLF plus the new message: "本地上传成功。" followed by "入库成功完成。"
				// gives "本地上传成功。\r\n入库成功完成。". null is returned on success and an error text on a
				// result-size exception.
				params = new Object[] { state, date, msg,
						processMessage + "\r\n" + msg, fileName, teamCode,
						fileOrData, uploadPath, runEnv };
			}
			jdbcTemplate.update(sql, params);
			return null;
		} catch (IncorrectResultSizeDataAccessException e) {
			LogWriter.addLog(new String[] { "ERROR",
					"执行SQL查询出现异常:" + e.getMessage() });
			return "tbl_file_upload表中记录异常" + e.getMessage();
		}
	}

	/**
	 * 更新 操作日志表状态
	 * 
	 * @param state
	 * @param fileName
	 * @param teamCode
	 * @param serverId
	 */
	@SuppressWarnings( { "rawtypes", "unchecked" })
	public String updateStateFORServerID(int state, String fileName,
			String teamCode, int fileOrData, String msg, String serverId,
			String runEnv) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		String sql = "";
		// Same upsert as updateState, but keyed by server_id instead of file_url. This query
		// selects no process_message, so the local processMessage is always "" and the bound value
		// is CRLF plus msg.
		sql = "select count(*) as num from tbl_file_upload where file_name=? and team_code=? and server_id=? and file_or_data=? and run_env=?";
		Map result = null;
		JdbcTemplate jt = new JdbcTemplate();
		try {
			result = jt.queryForMap(sql, fileName, teamCode, serverId, fileOrData, runEnv);
			Object[] params;
			if (result.get("num").toString().equals("0")) {
				String xmlid=SimpleKey.genUuid(16); 
				sql = "insert into tbl_file_upload (xmlid,file_name,team_code,file_or_data,message,process_message,server_id,run_env) values (?,?,?,?,?,?,?,?)";
				params = new Object[] { xmlid, fileName, teamCode,
						String.valueOf(fileOrData), msg, msg, serverId, runEnv };
			} else {
				String processMessage = (String) result.get("process_message");
				if (processMessage == null || processMessage.equals("null")) {
					processMessage = "";
				}
				String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				// The appending is done in SQL against the stored column: "||" on Oracle and
				// concat() on other databases, chosen by the meta database type.
				if ("oracle".equalsIgnoreCase(DBUtil.getMetaDbType())) {
					sql = "update tbl_file_upload set file_state=?,file_time = ?, message=?"
							+ ", process_message=process_message||?"
							+ " where file_name=? and team_code=? and file_or_data=?"
							+ "  and server_id=? and run_env = ?";
				} else {
					sql = "update tbl_file_upload set file_state=?,file_time = ?, message=?"
							+ ", process_message=concat(process_message,?)"
							+ " where file_name=? and team_code=? and file_or_data=?"
							+ "  and server_id=? and run_env = ?";
				}
				params = new Object[] { state, date, msg,
						processMessage + "\r\n" + msg, fileName, teamCode,
						fileOrData, serverId, runEnv };
			}
			jdbcTemplate.update(sql, params);
			return null;
		} catch (IncorrectResultSizeDataAccessException e) {
			LogWriter.addLog(new String[] { "ERROR",
					"执行SQL查询出现异常:" + e.getMessage() });
			return "tbl_file_upload表中记录异常" + e.getMessage();
		}
	}
}
