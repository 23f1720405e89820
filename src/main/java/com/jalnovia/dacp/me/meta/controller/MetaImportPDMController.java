/*
 * Handles metadata import: manual entry of one transformation mapping, upload of PDM or Excel
 * files, confirmation of parsed items, and file download. importPDM stores the upload under a UUID
 * name and sends Excel files to the parser chosen by the type parameter. It reads the parser's
 * comma-separated summary into a FileUpload, writes a dag_import row and redirects to a review
 * page keyed by type and that UUID. /confirm takes the same type and impid with the selected items
 * and calls the matching service's import method.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.meta.excel.DataflowExcelImportService;
import com.jalnovia.dacp.me.meta.excel.ExcelImportService;
import com.jalnovia.dacp.me.meta.excel.ProcExcelImportService;
import com.jalnovia.dacp.me.meta.excel.TransDataExcelImportService;
import com.jalnovia.dacp.me.meta.excel.TransMap;
import com.jalnovia.dacp.me.meta.pdm.PdmParser;
import com.jalnovia.dacp.web.controllers.FileController;
import com.jalnovia.dacp.web.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/meta")
public class MetaImportPDMController {
	private String defaultPath = Configuration.getInstance().getProperty(
			"com.jalnovia.dacp.web.controllers.FileController.defaultPath");
	private static Logger LOG = LoggerFactory.getLogger(MetaImportCSVController.class);
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Builds a TransMap in state "DATA" with blank source and target types from the request, and
	 * adds it only when the service reports no existing match; the message reports added, failed
	 * (count of 0 or less) or already present.
	 */
	@RequestMapping("/save")
	@ResponseBody
	public Object save(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Output result = new Output();
		String msg = "";
		
		String transname = request.getParameter("transname");
		String targetdb = request.getParameter("targetdb");
		String targetname = request.getParameter("targetname");
		String targetcol = request.getParameter("targetcol");
		String sourcedb = request.getParameter("sourcedb");
		String sourcename = request.getParameter("sourcename");
		String sourcecol = request.getParameter("sourcecol");
		String remark = request.getParameter("remark");
		TransDataExcelImportService teis= TransDataExcelImportService.getInstance();
		TransMap t = new TransMap();
		t.setTransName(transname);
		t.setTargetDb(targetdb);
		t.setTarget(targetname);
		t.setTargetColName(targetcol);
		t.setTaggettype("");
		t.setSourceDb(sourcedb);
		t.setSource(sourcename);
		t.setSourceColName(sourcecol);
		t.setSourcetype("");
		t.setState("DATA");
		t.setRemark(remark);
		if(!teis.isExisted(t)){
			int n = teis.addTransmap(t);
			if(n > 0){
				msg="增加成功";
			}else{
				msg="增加失败";
			}
		}else{
			msg="该数据已存在";
		}
		
		
		result.setMessage(msg);
		return result;
	}

	@RequestMapping("/pdm")
	public String importPDM(HttpServletRequest request,
			@RequestParam(value = "file", required = false) MultipartFile multipartFile,
			@RequestParam(value = "fileType", required = false) String fileType,
			@RequestParam(value = "type", required = false) String type) throws Exception {
		String defaultPath = Configuration.getInstance().getProperty(
				"com.jalnovia.dacp.me.meta.controller.MetaImportPDMController.defaultPath");
		File pfile = new File(defaultPath);
		if (!pfile.exists()) {
			pfile.mkdirs();
		}
		String message = "";
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// The extension is the text after the last dot; with no dot the whole original name is
		// used.
		String ext = multipartFile.getOriginalFilename().substring(
				multipartFile.getOriginalFilename().lastIndexOf(".") + 1);
		String newfilename = uuid + "." + ext;
		// The two-argument File constructor joins the directory and the name with the platform
		// separator.
		File file = new File(pfile, newfilename);
		// The session's "userInfo" user supplies the uploader id for Excel imports; without one
		// imper is stored blank.
		User user = (User) request.getSession().getAttribute("userInfo");
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = FileUtils.openOutputStream(file);
		if (!file.exists()) {
			LOG.warn("文件不存在:" + file.getName());
		}
		IOUtils.copy(multipartFile.getInputStream(), fos);
		// Closing the stream before parsing makes the full upload available on disk when the
		// parser opens the file.
		fos.close();
		FileUpload fileUpload = new FileUpload();
		// PDM files are parsed without producing a message; Excel files go to the service matching
		// type, where proc, tab and dataflow also receive the UUID, and an unknown type leaves the
		// message empty.
		if ("pdm".equalsIgnoreCase(ext)) {
			PdmParser pdm = new PdmParser();
			pdm.parserPDM(file);
			fileUpload.setImper("pdm");
		} else if ("xls".equalsIgnoreCase(ext)||"xlsx".equalsIgnoreCase(ext)) {
		    if("proc".equalsIgnoreCase(type))
            {         
                ProcExcelImportService peis = ProcExcelImportService.getInstance();
                message =peis.parserExcel(file,uuid);
            }
		    else if("tab".equalsIgnoreCase(type))
            {           
                ExcelImportService eis = ExcelImportService.getInstance();
                message =eis.parserExcel(file,uuid);
            }
		    else if("dataflow".equalsIgnoreCase(type))
            {           
		        DataflowExcelImportService deis = DataflowExcelImportService.getInstance();
                message =deis.parserExcel(file,uuid);
            }
		    else if("transmap".equalsIgnoreCase(type))
            {           
                TransDataExcelImportService teis = TransDataExcelImportService.getInstance();
                message =teis.parserExcel(file);                    
            }
			//处理上传人字段
			if(user != null){
				fileUpload.setImper(String.valueOf(user.getId()));
			}else{
				fileUpload.setImper("");
			}
		} 
		
		//处理返回信息（返回信息为：标记+","+对象总数+","+导入成功数+","+失败原因）
		String[] arr=message.split(",");
		
		fileUpload.setImpid(uuid);
		fileUpload.setFilename(multipartFile.getOriginalFilename());
		fileUpload.setFilepath(file.getAbsolutePath());
		fileUpload.setImptime(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		fileUpload.setImptype(ext);
		fileUpload.setNewfilename(newfilename);
		fileUpload.setStatus("导入");
		fileUpload.setFiletype(arr[0]);
		//为失败原因赋空值，避免数组溢出
		if(arr.length>=3){
			int objnum = Integer.parseInt(arr[1]);
			fileUpload.setObjnum(objnum-1);
			int successnum = Integer.parseInt(arr[2]);
			fileUpload .setSuccessnum(successnum);
			fileUpload.setFailnum(objnum-successnum-1);
			
			if(arr.length>=4){
				fileUpload.setFailreason(arr[3]);
			}else{
	            fileUpload.setFailreason("");
			}
		}else if(arr.length==2){
		    fileUpload.setObjnum(Integer.parseInt(arr[1])-1);
		    fileUpload.setSuccessnum(0);
            fileUpload.setFailnum(Integer.parseInt(arr[1])-1);
            fileUpload.setFailreason("");
		}
		saveFileInfo(fileUpload);
		// The redirect target follows type, compared ignoring case; a missing or unknown type,
		// which includes PDM uploads without a type, returns to the plain import page.
		if("proc".equalsIgnoreCase(type)){
			return "redirect:/ftl/me/meta_imp/importToProc?type="+type+"&impid="+uuid;
		}else if("tab".equalsIgnoreCase(type)){ 
			return "redirect:/ftl/me/meta_imp/importToTable?type="+type+"&impid="+uuid;
		}else if("dataflow".equalsIgnoreCase(type)){ 
			return "redirect:/ftl/me/meta_imp/importToDf?type="+type+"&impid="+uuid;
		}else if("transmap".equalsIgnoreCase(type)){ 
			return "redirect:/ftl/me/meta_imp/importToTs?type="+type+"&impid="+uuid;
		}else {
			return "redirect:/ftl/me/meta_imp/import";
		}
	}

	
	/**
	 * Splitting store throws NullPointerException when the parameter is missing. The returned map
	 * always holds message; for proc, tab and dataflow it also holds the review page to reload.
	 */
	@RequestMapping("/confirm")
	@ResponseBody
	public Object importTab(HttpServletRequest request, HttpServletResponse response) {
		String message = "";
		String store = request.getParameter("store");
		String type = request.getParameter("type");
		String impid = request.getParameter("impid");
		Map<String, String> map=new HashMap<String, String>();
		//获取选中数量
		int num=store.split(",").length;
		if("proc".equalsIgnoreCase(type)){ 
			ProcExcelImportService peis = ProcExcelImportService.getInstance();
			message =peis.importProc(store,impid);
			map.put("page", "/ftl/me/meta_imp/importToProc?type="+type+"&impid="+impid);
		}else if("tab".equalsIgnoreCase(type)){
			ExcelImportService eis = ExcelImportService.getInstance();
			message =eis.importTable(store,impid);
			map.put("page", "/ftl/me/meta_imp/importToTable?type="+type+"&impid="+impid);
		}else if("dataflow".equalsIgnoreCase(type)){
			DataflowExcelImportService deis = DataflowExcelImportService.getInstance();
			message =deis.importDf(store,impid);
			map.put("page", "/ftl/me/meta_imp/importToDf?type="+type+"&impid="+impid);
		}else if("transmap".equalsIgnoreCase(type)){
		    TransDataExcelImportService teis = TransDataExcelImportService.getInstance();
		}
		
		map.put("message", message);
		return map;
	}
	
	
	
	/** 
     * 下载文件
     */  
    @RequestMapping("/download")
    public String download(String fileName, HttpServletRequest request,
            HttpServletResponse response)
    {
        response.setCharacterEncoding("utf-8");
        response.setContentType("multipart/form-data"); 
        response.setHeader("Content-Disposition", "attachment;fileName="+fileName);  
        try
        {
            String path=request.getServletContext().getRealPath("/")+"download";
            // Encodes the name as ISO-8859-1 URL bytes and decodes them as UTF-8, recovering a
            // UTF-8 name that was read as ISO-8859-1.
            fileName = URLDecoder.decode(URLEncoder.encode(fileName, "iso8859-1"), "utf-8");
            File file = new File(path+File.separator+fileName);
            // Uses the canonical-path check from the CSV controller; a name that resolves outside
            // the download folder returns null after the headers are already set, with no body
            // written.
            if (!MetaImportCSVController.isUnder(path, file)) {
                return null;
            }
            FileController fileController=BeanFactory.getBean(FileController.class);
            fileController.download(file, response, null,fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
	
	
	/**
	 * Thirteen values are bound in the same order as the column list, including the filetype and
	 * the counts derived from the parser message; failures are printed and swallowed.
	 */
	public void saveFileInfo(FileUpload fileUpload){
		try {
			String sql="insert into dag_import"

					+"(impid,impname,imptime,imptype,imper,filename,newfilename,filepath,filetype,objnum,successnum,failnum,failreason)"

					+"values(?,?,?,?," 

					+"? ,?,?,?,?,?, "
					+"?,?,?"
					+")"
					; 
			
			List param=new ArrayList();
			param.add(fileUpload.getImpid());
			param.add(fileUpload.getImpname());
			param.add(fileUpload.getImptime());
			param.add(fileUpload.getImptype());
			param.add(fileUpload.getImper());
			param.add(fileUpload.getFilename());
			param.add(fileUpload.getNewfilename());
			param.add(fileUpload.getFilepath());
			param.add(fileUpload.getFiletype());
			param.add(fileUpload.getObjnum());
			param.add(fileUpload.getSuccessnum());
			param.add(fileUpload.getFailnum());
			param.add(fileUpload.getFailreason());
			
			
			
			JdbcTemplate jdbc=new JdbcTemplate();
			jdbc.update(sql, param.toArray()); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 将内容写入response
	 * 
	 * @param response
	 * @param content
	 */
	private void Responseto(HttpServletResponse response, String content) {

		// Writes, flushes and closes the writer; an IOException is printed and otherwise ignored.
		PrintWriter out;
		try {
			out = response.getWriter();
			out.write(content);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


}
