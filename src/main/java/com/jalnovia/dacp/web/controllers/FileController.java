package com.jalnovia.dacp.web.controllers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 * Sends server files to the browser as attachments.
 */
@Controller
public class FileController {

	private static Logger LOG = LoggerFactory.getLogger(FileController.class);

	public void download(File file, HttpServletResponse resp, String fileName) {
		download(file, resp, null, fileName);
	}

	/**
	 * @param userAgent the browser kind the filter keeps in the session ("UA"); Firefox takes the
	 *            file name as RFC 5987 text, the others URL-encoded
	 */
	public void download(File file, HttpServletResponse resp, String userAgent, String fileName) {
		try (InputStream in = new FileInputStream(file)) {
			String name = URLEncoder.encode(fileName == null ? file.getName() : fileName, "UTF-8").replace("+", "%20");
			resp.reset();
			resp.setContentType("application/octet-stream");
			resp.setContentLengthLong(file.length());
			if (userAgent != null && userAgent.toLowerCase().contains("firefox")) {
				resp.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + name);
			} else {
				resp.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
			}
			IOUtils.copy(in, resp.getOutputStream());
			resp.flushBuffer();
		} catch (Exception e) {
			LOG.error("下载文件[{}]失败，{}", file, e.getMessage());
		}
	}
}
