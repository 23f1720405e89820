/*
 * Accepts a multipart file for an API id and stores it on an FTP server whose host, credentials
 * and base directory come from Configuration. The id must have a non-null entry in the
 * data-exchange API cache, or a failure map is returned before any FTP work. Otherwise the
 * acfToken parameter is checked as a single path segment, the upload's base name is kept or
 * renamed with a UUID, and the file goes into a subdirectory named by the token. Each outcome is
 * reported through a map with appid, resultFlag and message, plus fileName on success.
 */
package com.jalnovia.dacp.dataex.application.controllers;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * ftp上传
 */

@Controller
@RequestMapping(value = "/proxy")
public class CustomController {
	/**
	 * One logger shared by all requests to this controller.
	 */
	private static Logger LOG = LoggerFactory.getLogger(CustomController.class);

	@RequestMapping(value = "/ftpUpload/{apiId}", produces = { "application/json" })
	@ResponseBody
	public Object ftpUpload(HttpServletRequest request, HttpServletResponse response, @PathVariable String apiId,
			@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {

		String servletPath = request.getPathInfo();
		String LOCAL_CHARSET = "gbk";
		DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, DataExApiVo> cache = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API);
		DataExApi openApi = null;
		// A missing key and a key mapped to null are treated alike, both leaving openApi null.
		if (!cache.containsKey(apiId) || cache.get(apiId) == null) {
			LOG.warn("no cache,apiID:{}", apiId);
		} else {
			openApi = cache.get(apiId).getDataExApi();
			
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("appid", apiId);

		
		// Returns before any configuration is read or any FTP connection is opened.
		if (openApi == null) {		
			result.put("resultFlag", false);
			result.put("message", "AppId不存在");
			return result;
		} 
		String adtimeFtpURL = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.controller.CustomController.adtimeFtpUrl");
		String adtimeUserName = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.controller.CustomController.adtimeFtpUserName");
		String adtimePassword = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.controller.CustomController.adtimeFtpPassword");
		String adtimeUploadDir = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.controller.CustomController.adtimeFtpUploadDir");
		String dir = request.getParameter("dir");
		String acfToken = request.getParameter("acfToken");
		// 1 表示以UUID重命名 2表示在原文件名后追加UUID
		String newFileNameFlag = request.getParameter("newFileNameFlag");
		String newFileNameRegular = request.getParameter("newFileNameRegular");

		request.setCharacterEncoding("utf-8");
		try {

			// A null token skips this check; a non-null one such as "a/b" or ".." is rejected,
			// while "abc" passes.
			if (acfToken != null && !isSinglePathSegment(acfToken)) {
				LOG.error("文件上传失败TOKEN:{}", acfToken);
				result.put("resultFlag", false);
				result.put("message", "acfToken不合法,文件上传失败");
				return result;
			}
			// Drops any client-side path, so "C:\tmp\report.pdf" becomes "report.pdf".
			String fileName = baseName(file.getOriginalFilename());
			// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so "readme"
			// yields the whole name "readme".
			String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
			// Flag "1" turns "report.pdf" into "<uuid>.pdf".
			if (newFileNameFlag != null && "1".equals(newFileNameFlag)) {
				
				String uuid = UUID.randomUUID().toString(); 
				StringBuilder newFileName = new StringBuilder();
				newFileName.append(uuid).append(".").append(fileExt);
				
				fileName = newFileName.toString();
			} else if (newFileNameFlag != null && "2".equals(newFileNameFlag)) {
				
				String uuid = UUID.randomUUID().toString(); 
				StringBuilder newFileName = new StringBuilder();
				// Flag "2" keeps the full name, so "report.pdf" becomes "report.pdf_<uuid>.pdf";
				// any other value keeps the base name unchanged.
				newFileName.append(fileName).append("_").append(uuid).append(".").append(fileExt);
				
				fileName = newFileName.toString();
			} 
			// 文件流
			InputStream is = file.getInputStream();
			// A new client is built per request, so no FTP session is shared between calls.
			FTPClient ftpClient = new FTPClient();
			FileInputStream fis = null;
			try {
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(adtimeFtpURL);
			ftpClient.enterLocalPassiveMode();
			ftpClient.login(adtimeUserName, adtimePassword);
			ftpClient.changeWorkingDirectory(adtimeUploadDir); 
			// The returned boolean is ignored, so an already existing token directory is simply
			// reused by the next change of directory.
			ftpClient.makeDirectory(acfToken);
			// 切换到新建目录
			ftpClient.changeWorkingDirectory(adtimeUploadDir + "/" + acfToken);
			ftpClient.setBufferSize(1024);
			 //程序 ftp.setAutodetectUTF8(true)这个保留意思的意思是FTPClient在建立连接后会发送"OPTS UTF8 ON"这个命令给FTP server，
			 //来验证server是否支持UTF8编码，如果支持，之后FTP传递的所有文件路径及文件列表将以UTF8的方式编码。
			ftpClient.setAutodetectUTF8(true);
			// 是否开启UTF-8服务器端支持
			if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
				LOCAL_CHARSET = "UTF-8";
			}
			// 设置文件类型为二进制数据
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			// storeFile reports failure as false rather than throwing, which leads to the error
			// branch.
			if (ftpClient.storeFile(fileName, is)) {
				LOG.info("上传文件成功,文件名{},acfTOKEN:{}", fileName, acfToken);
				result.put("fileName", fileName);
				result.put("resultFlag", true);
				result.put("message", "上传文件成功,文件名{" + fileName + "},AcfToken:{" + acfToken + "}");
			} else {
				LOG.error("文件上传失败TOKEN:{}", acfToken);
				result.put("resultFlag", false);
				result.put("message", "文件上传失败,请查看错误日志");
			}
			} finally {
				// The nested finally blocks close the input stream even if logout or disconnect
				// throws; a logout IOException is only logged, and disconnect still runs.
				try {
					if (ftpClient.isConnected()) {
						try {
							ftpClient.logout();
						} catch (IOException e) {
							LOG.warn(e.getMessage());
						} finally {
							ftpClient.disconnect();
						}
					}
				} finally {
					is.close();
				}
			}
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
			result.put("resultFlag", false);
			result.put("message", "创建目录失败,文件上传失败,请查看错误日志");
		}

		return result;
	}

	/**
	 * Cuts at whichever of '/' or '\' comes last; with neither, idx is -1 and the whole name is
	 * kept.
	 */
	private static String baseName(String name) {
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

	/**
	 * Rejects any separator and the names "." and "..", so the token names at most one directory
	 * directly below the upload directory.
	 */
	private static boolean isSinglePathSegment(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !".".equals(name) && !"..".equals(name);
	}

}
