/*
 * Exposes upload endpoints for dictionary spreadsheets under /std. The two JSON endpoints pass the
 * uploaded MultipartFile straight to TabExcelImportService and wrap either the returned batch id
 * or a generic failure in an Output. The two page endpoints first copy the upload to a uniquely
 * named file under a configured directory. They then hand that File to the service for parsing and
 * return a view name.
 */
package com.jalnovia.dacp.me.std.controller;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.std.excel.TabExcelImportService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/std")
public class TabExcelImportController {
	private static Logger LOG = LoggerFactory.getLogger(TabExcelImportController.class);

	/**
	 * A single service instance is kept for the JSON endpoints; the page endpoints call
	 * getInstance() again directly.
	 */
	private TabExcelImportService tabExcelImportService = TabExcelImportService.getInstance();

	/**
	 * 导入标准字典数据Excel模板
	 */
	@RequestMapping("/field_dict/upload/excel")
	@ResponseBody
	public Object importFieldDictByExcel(HttpServletRequest request, @RequestParam(value = "file", required = false) MultipartFile f) throws Exception {
		Output out = new Output();

		try {
			// The service reads the upload itself, and any Exception it throws is caught below, so
			// the caller gets an Output rather than an HTTP error.
			String batchXmlid = tabExcelImportService.saveFieldDict(f);
			out.setCode("200");
			out.setMessage("导入数据成功");

			Map<String, String> result = new HashMap<String, String>();
			result.put("batch_xmlid", batchXmlid);
			out.setResult(result);

		} catch (Exception e) {
			// Only the message is logged, without the stack trace, and the client sees the fixed
			// code "999" and a generic text instead of the cause.
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("导入失败");
			out.setMessage("导入失败，请联系系统管理员！");
		}

		return out;
	}

	/**
	 * 导入原子字典数据Excel模板
	 */
	@RequestMapping("/atom_dict/upload/excel")
	@ResponseBody
	public Object importAtomDictByExcel(HttpServletRequest request, @RequestParam(value = "file", required = false) MultipartFile f) throws Exception {
		Output out = new Output();

		try {
			String batchXmlid = tabExcelImportService.saveAtomDict(f);
			out.setCode("200");
			out.setMessage("导入数据成功");

			Map<String, String> result = new HashMap<String, String>();
			result.put("batch_xmlid", batchXmlid);
			out.setResult(result);

		} catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("导入失败");
			out.setMessage("导入失败，请联系系统管理员！");
		}

		return out;
	}

	/**
	 * Returns a view name, not a response body, so after storing and parsing the request is
	 * forwarded to the dictionary list page.
	 */
	@RequestMapping("/dict/upload")
	public String importTabExcel(HttpServletRequest request, @RequestParam(value = "file", required = false) MultipartFile f) throws Exception {
		String defaultPath = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.std.controller.TabExcelImportController.defaultPath");
		// 文件存储路径
		String dir = "dict";
		// The configured path is joined to "dict" with no separator added, so "/data/upload/"
		// yields "/data/upload/dict"; mkdirs also creates missing parents.
		File pfile = new File(defaultPath + dir);
		if (!pfile.exists()) {
			pfile.mkdirs();
		} // 文件随机名称
		// A hyphen-free, upper-cased UUID gives a 32-character hex name, so equal original names
		// never collide; the extension is what follows the last dot, and a name with no dot is
		// kept whole, e.g. "dict" gives "<uuid>.dict".
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// 文件扩展名
		String ext = f.getOriginalFilename().substring(f.getOriginalFilename().lastIndexOf(".") + 1);
		// 新文件名称
		String newfilename = uuid + "." + ext;
		// 文件存储全路径
		File file = new File(pfile, newfilename);
		if (!file.exists()) {
			// 创建文件
			file.createNewFile();
		}

		FileOutputStream fos = FileUtils.openOutputStream(file);
		if (!file.exists()) {
			LOG.warn("文件不存在:" + file.getName());
		}
		// The copy must finish and the stream be closed before parsing so the whole upload is on
		// disk.
		IOUtils.copy(f.getInputStream(), fos);
		fos.close();
		TabExcelImportService.getInstance().parserExcel(file);
		request.setAttribute("respData", "hello,ai");
		return "me/stdmgr/std_dict_list";
	}

	/**
	 * 导入Excel文件模板
	 */
	@RequestMapping(value = "/dict/fileupload" ,method = RequestMethod.POST)
	public String importdataTabExcel(HttpServletRequest request, @RequestParam(value = "file", required = false) MultipartFile f) throws Exception {
		// Same storage steps as importTabExcel with parserData and another view; only POST is
		// mapped here.
		String defaultPath = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.std.controller.TabExcelImportController.defaultPath");
		// 文件存储路径
		String dir = "dict";
		File pfile = new File(defaultPath + dir);
		if (!pfile.exists()) {
			pfile.mkdirs();
		} // 文件随机名称
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// 文件扩展名
		String ext = f.getOriginalFilename().substring(f.getOriginalFilename().lastIndexOf(".") + 1);
		// 新文件名称
		String newfilename = uuid + "." + ext;
		// 文件存储全路径
		File file = new File(pfile, newfilename);
		if (!file.exists()) {
			// 创建文件
			file.createNewFile();
		}

		FileOutputStream fos = FileUtils.openOutputStream(file);
		if (!file.exists()) {
			LOG.warn("文件不存在:" + file.getName());
		}
		IOUtils.copy(f.getInputStream(), fos);
		fos.close();
		TabExcelImportService.getInstance().parserData(file);
		request.setAttribute("respData", "hello,ai");
		return "me/stdmgr/std_column_rule";
	}
}
