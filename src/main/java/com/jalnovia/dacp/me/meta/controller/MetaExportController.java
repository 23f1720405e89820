/*
 * Handles POST /meta/export by building a metadata document for a comma-separated list of table
 * xmlids and sending it back as a download. For "excel" it creates a workbook in a fresh
 * UUID-named directory under the working directory. It writes one summary sheet of table rows and
 * then one column sheet per xmlid, with SQL templates and headers taken from Configuration. For
 * "word" it collects table and column maps as strings and hands them to MetaWordExportService.
 * downloadFile streams the file through FileController and deletes it afterwards, and any other
 * fileType sends nothing.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.meta.service.MetaWordExportService;
import com.jalnovia.dacp.util.doc.ExcelWriter;
import com.jalnovia.dacp.web.controllers.FileController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/meta")
public class MetaExportController {
	private static Logger LOG = LoggerFactory.getLogger(MetaExportController.class);
	
	@RequestMapping(value="/export",method=RequestMethod.POST)
	public void export(WebRequest request,HttpServletResponse response) {
		String objType = request.getParameter("objType");
		String xmlids = request.getParameter("xmlids");
		String fileType = request.getParameter("fileType");
		// The configured default name is replaced by the fileName parameter whenever that
		// parameter is present, even if it is empty.
		String fileName = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.fileName");
		String name = request.getParameter("fileName");
		if(name!=null) fileName = name;
		if("excel".equalsIgnoreCase(fileType)) { 
			// Slashes become "、" so the Excel file name stays a single path segment inside the
			// export directory.
			fileName = fileName.indexOf("/")!=-1?fileName.replace("/", "、"):fileName;	
			// A random directory per request keeps concurrent exports with the same file name from
			// overwriting each other.
			File dir = new File(System.getProperty("user.dir"), UUID.randomUUID().toString());
			dir.mkdirs();
			String path = dir.getPath() + "/";
			File excelFile = new File(path + fileName + ".xls");
			System.out.println(excelFile.getAbsolutePath());
			ExcelWriter writer = new ExcelWriter();
			// The book must be created before the sheets are written and closed before the file is
			// streamed. The summary sheet is written ahead of the per-table column sheets.
			writer.createBook(excelFile);
			exportTableToExcel(writer,xmlids);
			exportColumnToExcel(writer,xmlids);
			writer.closeBook();
			if(excelFile != null){
				// The user agent comes from the session attribute "UA" and is passed to
				// FileController.download.
				String userAgent = (String)request.getAttribute("UA",WebRequest.SCOPE_SESSION);
				downloadFile(excelFile, response, userAgent);
				// File.delete removes only an empty directory; downloadFile has already deleted
				// the workbook inside it.
				dir.delete();
			}
		} else if("word".equalsIgnoreCase(fileType)) {
			File docFile = exportTableToWord(objType, fileName, xmlids);
			if(docFile != null){
				downloadFile(docFile, response, (String)request.getAttribute("UA",WebRequest.SCOPE_SESSION));
			}
		}
		
	}

	/**
	 * Builds an IN clause with one placeholder per id and binds the ids as parameters. An id
	 * starting with a quote loses its first and last characters, so "'A1','B2'" binds A1 and B2.
	 * Every value is turned into a string, with null becoming "". Any exception is printed and
	 * null is returned, so export then sends nothing.
	 */
	public File exportTableToWord(String objType, String fileName, String xmlids) {	
		try {
			 // The -1 limit keeps trailing empty entries, so "A1," produces two placeholders, the
			 // second bound to "".
			 String[] inIds = xmlids.split(",", -1);
			 StringBuilder _xmlids = new StringBuilder(" (");
			 for (int p = 0; p < inIds.length; p++) {
				 if(inIds[p].startsWith("'")){
					 inIds[p] = inIds[p].substring(1, inIds[p].length()-1);
				 }
				 _xmlids.append(p > 0 ? ",?" : "?");
			 }
			 _xmlids.append(")");
			 List<Map> data = new ArrayList<Map>();
			 List<Map<String,Object>> _data = new JdbcTemplate().queryForList("select dbname, dataname, datacnname from tablefile where xmlid in "+_xmlids, (Object[]) inIds);
			 for (Map<String, Object> m : _data) {	
				 Map<String,String> _m = new HashMap<String,String>();		
				 for (String k : m.keySet()) {		  																															
					 _m.put(k, m.get(k) == null ? "" : m.get(k).toString());			 	
				 }	 
			     data.add(_m);
			 }		
			 List<List<Map>> data1 = new ArrayList<List<Map>>();  //字段属性
			 // Unlike the split above, this one drops trailing empty strings.
			 String[] xmlidArr =  xmlids.split(",");		
			 String xmlid = null;	
			 //循环组装字段的值
			 for (int i = 0; i < xmlidArr.length; i++) { 				
				 xmlid = xmlidArr[i];
				 if(xmlid.startsWith("'")){
					 xmlid = xmlid.substring(1, xmlid.length()-1);
			     }
				 List<Map<String,Object>> _data1 = new JdbcTemplate().queryForList("select dataname,colname,colcnname,datatype,length from column_val where xmlid = ?", xmlid);
				 List<Map> data2 = new ArrayList<Map>();	
				 //对列表进行循环
				 for (Map<String, Object> a : _data1) {
					 Map<String,String> a1 = new HashMap<String,String>();
					 for(String k: a.keySet()) {		 
						 a1.put(k, a.get(k) == null ? "" : a.get(k).toString());
					 }
					 data2.add(a1);				
				 }
				  // data1 gets one list per id in request order, including an empty list for an id
				  // with no column rows.
				  data1.add(data2);				  
			 }	   	   
		return new MetaWordExportService().export(objType, fileName, data, data1);
		} catch (Exception e){
		   e.printStackTrace();
		   return null;
		}
		
	}

	/**
	 * tabSql is a template whose "xxxxx" text is replaced by the unquoted xmlid. Ids not present
	 * in tablefile are skipped. Each row's cells are taken in the order the returned map yields
	 * them and are paired by position with the configured tableHeader columns.
	 */
	public void exportTableToExcel(ExcelWriter writer,String xmlids) {
		String sheetName = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.sheetName");
		String tableHeader = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.tableHeader");
		//使用配置的方式
		String tabSql = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.tabSql");
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		List<List<Object>> data = new ArrayList<List<Object>>(); 
		String[] xmlidArr =  xmlids.split(",");
		String[][] header = new String[1][];
		// The header is a single row made by splitting the configured text on commas.
		header[0] = tableHeader.split(",");
		String xmlid = null;
		//循环组装字段的值
		for (int i = 0; i < xmlidArr.length; i++) { 
			xmlid = xmlidArr[i];
			if(xmlid.startsWith("'")){
				xmlid = xmlid.substring(1, xmlid.length()-1);
			}
			if(jdbcTemplate.queryForList("select xmlid from tablefile where xmlid = ?", xmlid).isEmpty()){
				continue;
			}
			Map<String, Object> map = jdbcTemplate.queryForMap(tabSql.replace("xxxxx", xmlid));
			List<Object> row = new ArrayList<Object>();
			for(Object v:map.values()){
				 row.add(v);	
			}
			if(row==null||row.size()==0){
				continue;
			}
			data.add(row);
		}
		// Every table row goes onto this one sheet, which is written before the column sheets.
		writer.writerSheet(sheetName, data, header, null, null, true);
		}
	
	/**
	 * Writes one sheet per xmlid, in request order, named after that table's dataname. colSql is a
	 * template whose "xxxxx" text is replaced by the unquoted xmlid. data is rebuilt for each id
	 * so sheets do not share rows, and the same comma-split columnHeader heads every sheet.
	 */
	public void exportColumnToExcel(ExcelWriter writer,String xmlids) {
		String columnHeader = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.columnHeader");
		//使用配置的方式
		String colSql = Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.export.colSql");
		List<List<Object>> data = null;
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		String[][] header = new String[1][];
		header[0] = columnHeader.split(",");
		for (String xmlid : xmlids.split(",")) {
			if(xmlid.startsWith("'")){
				xmlid = xmlid.substring(1, xmlid.length()-1);
			}
			data = new ArrayList<List<Object>>();
			List<Object> row = null;
			// The sheet takes its name from the table's dataname in tablefile.
			String sheetName = jdbcTemplate.queryForObject("select dataname from tablefile where xmlid = ?", String.class, xmlid);
			@SuppressWarnings("rawtypes")
			List colList = jdbcTemplate.queryForList(colSql.replace("xxxxx", xmlid));
			for (int i = 0; i < colList.size(); i++) {
				row = new ArrayList<Object>();
				Map m = (Map) colList.get(i);
				for (Object o : m.values()) {
					row.add(o);
				}
				if(row==null||row.size()==0){
					continue;
				}
				data.add(row);
			}
			writer.writerSheet(sheetName, data, header, null, null, true);
		}
	}
	
	/**
	 * FileController is fetched from BeanFactory for each download. The finally block deletes the
	 * file even when the download throws.
	 */
	private void downloadFile(File file,HttpServletResponse response,String userAgent) {
		FileController fileController = BeanFactory.getBean(FileController.class);
		String fileName = file.getName();
		try {		
			fileController.download(file, response, userAgent,fileName);
		}finally{
			file.delete();
		}
	}

}
