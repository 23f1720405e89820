/*
 * Renders table and column metadata through the FreeMarker template table.ftl, loaded from
 * /conf/template on the classpath. The result is written as UTF-8 to a file whose path is read
 * from the core Configuration. The caller passes one list of table maps and one list of column
 * lists, and both go into the template model under fixed keys. The class carries no Spring
 * annotation, so it is created with new, as main does with a two-table sample.
 */
package com.jalnovia.dacp.me.meta.service;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaWordExportService{
	
	/**
	 * objType and fileName are not read; output always goes to the file the setting
	 * com.jalnovia.dacp.me.meta.service.MetaWordExportService.outFile names.
	 */
	public File export(String objType,String fileName,List<Map> data,List<List<Map>> data1) {
	
		//创建配置实例
    	Configuration configuration = new Configuration();
    	//设置编码
    	configuration.setDefaultEncoding("utf-8");
    	//ftl 模板文件统一放置在模板文件夹中
    	configuration.setClassForTemplateLoading(this.getClass(),"/conf/template");
    	//获取模板
    	Template t = null;
		// If the template cannot be loaded, the error is only printed and t stays null. The later
		// process call then fails with NullPointerException, which the catches below do not wrap.
		try {
			t = configuration.getTemplate("table.ftl");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	
    	
        //输出文档路径及名称
        File outFile = new File(com.jalnovia.dacp.core.Configuration.getInstance().getProperty(
                "com.jalnovia.dacp.me.meta.service.MetaWordExportService.outFile"));
        // Creates missing parent directories. A configured path with no directory part makes
        // getParentFile return null, and this call then throws NullPointerException.
        outFile.getParentFile().mkdirs();
        Writer out = null;
        FileOutputStream fos = null;
        // An open failure is only printed, and out stays null for the rendering step.
        try {
        	fos = new FileOutputStream(outFile);
        	OutputStreamWriter oWriter = new OutputStreamWriter(fos,"UTF-8");
        	out = new BufferedWriter(oWriter);
        } catch (Exception e1) {
			e1.printStackTrace();
		}
        
        try {
            Map map = new HashMap();
            
            // The template reads these two keys. In main, data1 holds one column list per table,
            // in the same order as data.
            map.put("columns", data1); //列信息
            map.put("tables", data);   //表信息
            t.process(map, out);
            // Closing the BufferedWriter flushes buffered output and closes the underlying stream.
            // Without it the file may be left empty or truncated.
            out.close();
            fos.close();
        } catch (TemplateException e) {
            // Checked template and I/O errors are rethrown unchecked, so export declares no
            // exceptions.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
        return outFile;
    }
	
	public static void main(String[] args) {
		
		// Sample tables use the keys dbname, dataname and datacnname.
		List<Map> data = new ArrayList<Map>();
        
		Map m1 = new HashMap();
		m1.put("dbname", "元数据库");
		m1.put("dataname", "TABLE_ONE");
		m1.put("datacnname", "第一张表");
		
		data.add(m1);
		
		Map m2 = new HashMap();
		m2.put("dbname", "元数据库");
		m2.put("dataname", "TABLE_TWO");
		m2.put("datacnname", "第二张表");
		
		data.add(m2);
		
		List<List<Map>> data1 = new ArrayList<List<Map>>();
        
        List<Map> column1 = new ArrayList<Map>();
        List<Map> column2 = new ArrayList<Map>();
        
        // Column maps use the keys dataname, colname, colcnname, type and length. Here dataname is
        // set to the owning table's datacnname value, and length is given as a string.
        Map m3 = new HashMap();
        m3.put("dataname", "第一张表");
        m3.put("colname", "test1");
        m3.put("colcnname", "测试");
        m3.put("type", "int");
        m3.put("length", "8");
        
        column1.add(m3);
        
        data1.add(column1);
        
        Map m4 = new HashMap();
        m4.put("dataname", "第二张表");
        m4.put("colname", "test2");
        m4.put("colcnname", "测试2");
        m4.put("type", "char");
        m4.put("length", "20");
        
        column2.add(m4);
        
        Map m5 = new HashMap();
        m5.put("dataname", "第二张表");
        m5.put("colname", "test3");
        m5.put("colcnname", "测试3");
        m5.put("type", "varchar");
        m5.put("length", "20");
        
        column2.add(m5);
        
        Map m6 = new HashMap();
        m6.put("dataname", "第二张表");
        m6.put("colname", "test4");
        m6.put("colcnname", "测试4");
        m6.put("type", "char");
        m6.put("length", "20");
        
        column2.add(m6);
        
        data1.add(column2);
        
        //保存文件
        new MetaWordExportService().export("TAB","",data,data1);
	}
}
