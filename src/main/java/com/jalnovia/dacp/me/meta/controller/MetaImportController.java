/*
 * Stores an uploaded file under a configured directory with a random name, parses it when it is a
 * PDM file, and records the upload as a dag_import row. It also offers a download helper that
 * passes a file from the webapp's download folder to the FileController bean. None of its methods
 * carries its own request mapping.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.meta.excel.ExcelImportService;
import com.jalnovia.dacp.me.meta.pdm.PdmParser;
import com.jalnovia.dacp.web.controllers.FileController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/meta")
public class MetaImportController {
	private String defaultPath = Configuration.getInstance().getProperty(
			"com.jalnovia.dacp.web.controllers.FileController.defaultPath");
	/**
	 * The logger is named after the CSV controller class, so its messages appear under that
	 * category.
	 */
	private static Logger LOG = LoggerFactory.getLogger(MetaImportCSVController.class);
	private JdbcTemplate jdbcTemplate;

	/**
	 * Saves the upload as <UUID>.<ext> in the directory configured under the PDM controller's key,
	 * creating the directory when absent. It parses .pdm files, then writes the import record and
	 * returns the import view name.
	 */
	public String importPDM(
			@RequestParam(value = "file", required = false) MultipartFile multipartFile,
			@RequestParam(value = "fileType", required = false) String fileType) throws Exception {
		String defaultPath=Configuration.getInstance().getProperty("com.jalnovia.dacp.me.meta.controller.MetaImportPDMController.defaultPath"); 
		File pfile=new File(defaultPath);
		if(!pfile.exists())
		{
			pfile.mkdirs();
		}
		// A random UUID with its dashes removed and uppercased gives a 32-character id, used both
		// as the stored file name and as impid.
		String uuid=UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// The extension is the text after the last dot, e.g. "model.PDM" gives "PDM"; a name
		// without a dot gets lastIndexOf -1, so the whole name becomes the extension.
		String ext=multipartFile.getOriginalFilename().substring(multipartFile.getOriginalFilename().lastIndexOf(".")+1);
		String newfilename=uuid+"."+ext;
		File file=new File(pfile+"\\"+newfilename);
		if (!file.exists())
		{
			file.createNewFile();
		}
		// Commons IO openOutputStream creates missing parent directories and opens the file for
		// writing.
		FileOutputStream fos=FileUtils.openOutputStream(file);
		if (!file.exists())
		{
			LOG.warn("文件不存在:"+file.getName());						
		}
		// Copies the whole upload into the stored file, which is the copy the PDM parser reads.
		IOUtils.copy(multipartFile.getInputStream(),fos);
		FileUpload fileUpload=new FileUpload();
        // The comparison ignores case; only "pdm" is parsed, "xls" only records the importer type,
        // and other extensions leave imper unset.
        if ("pdm".equalsIgnoreCase(ext))
        {
            PdmParser pdm=new PdmParser();
            pdm.parserPDM(file);
            fileUpload.setImper("pdm");
        }
        else if ("xls".equalsIgnoreCase(ext))
        {            
            ExcelImportService eis= ExcelImportService.getInstance();
            fileUpload.setImper("xls");
        }
        else if ("metadbstruct".equalsIgnoreCase(ext))
        {            
        }
        fileUpload.setImpid(uuid);
        fileUpload.setFilename(multipartFile.getOriginalFilename());
        fileUpload.setFilepath(file.getAbsolutePath());
        // Time is stored as text in "yyyy-MM-dd HH:mm:ss" form.
        fileUpload.setImptime(DateHelper.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));  
        fileUpload.setImptype(ext);
        fileUpload.setNewfilename(newfilename);
        fileUpload.setStatus("导入");
        saveFileInfo(fileUpload);
		return "me/meta_imp/import";
	}
	

	
	
	/**
	 * Sets attachment headers with the given name and lets FileController write the file from the
	 * webapp's download folder; exceptions are printed and swallowed, and null is returned in
	 * every case.
	 */
	public String download(String fileName, HttpServletRequest request,
            HttpServletResponse response)
    {
        response.setCharacterEncoding("utf-8");
        response.setContentType("multipart/form-data"); 
        response.setHeader("Content-Disposition", "attachment;fileName="+fileName);  
        try
        {
            String path=request.getServletContext().getRealPath("/")+"download";
            File file = new File(path+File.separator+fileName);
            FileController fileController=BeanFactory.getBean(FileController.class);
            fileController.download(file, response, fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
	
	
	/**
	 * Binds eight values in the same order as the column list; status and the count fields of
	 * FileUpload are not written. Any failure is printed and swallowed, so callers cannot tell
	 * whether the row was stored.
	 */
	public void saveFileInfo(FileUpload fileUpload){
		try {
			String sql="insert into dag_import"

					+"(impid,impname,imptime,imptype,imper,filename,newfilename,filepath)"

					+"values(?,?,?,?," 

					+"? ,?,?,?)"; 
			
			List param=new ArrayList();
			param.add(fileUpload.getImpid());
			param.add(fileUpload.getImpname());
			param.add(fileUpload.getImptime());
			param.add(fileUpload.getImptype());
			param.add(fileUpload.getImper());
			param.add(fileUpload.getFilename());
			param.add(fileUpload.getNewfilename());
			param.add(fileUpload.getFilepath());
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
