/*
 * Imports a comma-separated file from the server disk into a database table over HTTP. The request
 * names a directory, a file, a table and a database. The handler builds a JdbcTemplate for that
 * database and checks that the file lies under its base directory. getInsertSQL then reads the
 * table's column count and builds a placeholder insert, and the parsed rows are batched into it.
 * The request values, column count and template live in instance fields shared across calls, so
 * getInsertSQL must run after jdbcTemplate and tableName are set, and the handler holds the
 * instance lock for the whole import.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/csv")
public class MetaImportCSVController 
{
    /**
     * Base directory read from configuration when the controller is built; it becomes the root
     * whenever a filepath parameter is present.
     */
    private String defaultPath=Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.FileController.defaultPath");   
    private  static Logger LOG =LoggerFactory.getLogger(MetaImportCSVController.class);
    /**
     * Per-request values are kept as fields: each importCVS call overwrites them and getInsertSQL
     * reads them, so they are only consistent while the synchronized handler runs.
     */
    private String filePath;
    private String fileName;
    private String tableName;
    private String  dbName;
    /**
     * Filled by getInsertSQL; every CSV line is padded or cut to this many values.
     */
    private int columnCount;
    private JdbcTemplate jdbcTemplate;
    
    
    @RequestMapping("/import")
    @ResponseBody
    public synchronized void importCVS(HttpServletResponse response, HttpServletRequest request)
    {
        filePath = request.getParameter("filepath");
        fileName = request.getParameter("filename");
        tableName = request.getParameter("tablename");
        dbName = request.getParameter("dbname");
        jdbcTemplate = new JdbcTemplate(dbName);
        // This servlet-context path is kept only when filepath is absent; otherwise it is replaced
        // by defaultPath joined to filepath, e.g. base "/data/" and "/up" give "/data" plus
        // separator plus "up".
        String path = request.getSession().getServletContext().getRealPath(filePath);
        if (filePath != null)
        {
            path = spellRightUrl(defaultPath, filePath);
        }
        
        File file = new File(path + File.separatorChar + fileName);
        // With a filepath the file must resolve inside defaultPath, otherwise inside the computed
        // path; because isUnder compares canonical paths, a fileName like "../x.csv" that climbs
        // out is refused before anything is read.
        if (!isUnder(filePath != null ? defaultPath : path, file))
        {
            Responseto(response, "路径不合法:" + fileName);
            return;
        }
        if (!file.exists())
        {
            LOG.warn("文件不存在:" + path + File.separatorChar + fileName + ",请检查pst_web.propertites配置com.jalnovia.pst.controllers.defaultPath");
            try
            {
                response.getWriter().write("文件不存在:" + path + File.separatorChar + fileName);
                response.flushBuffer();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            Responseto(response, "文件不存在:" + path + File.separatorChar + fileName);
        }
        // Must follow the jdbcTemplate and tableName assignments because it queries the table and
        // sets columnCount for the parse loop; an invalid table name throws
        // IllegalArgumentException out of the handler.
        String insertSQL =getInsertSQL();
        @SuppressWarnings("unused")
        ArrayList<Object[]> list  = new ArrayList<Object[]>();
       
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String tmpString = null;           
            ArrayList<Object[]> list2  = new ArrayList<Object[]>();
            while((tmpString = reader.readLine())!=null)
            {               
               String[] columnVal= new String[columnCount];
               // Plain comma split with no quoting, and split drops trailing empty strings; the
               // loop pads missing fields with "" and ignores extra ones, e.g. columnCount 3 and
               // line "1,x,," give {"1","x",""}.
               String[] readerStr = tmpString.split(",");
               for (int i = 0; i < columnCount; i++)
               {  
                   if(i < readerStr.length){
                       
                       columnVal[i] = readerStr[i];
                   }else{
                       columnVal[i] = "";
                   }
               }
               list2.add(columnVal);
               
            }            
          
            // The whole file is collected before this single batch runs, so memory use grows with
            // file size.
            jdbcTemplate.batchUpdate(insertSQL,list2); 
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            Responseto(response, "import failed");
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Responseto(response, "import failed");
            return;
        }
  
        Responseto(response,"import " + "sucess");
        
    }
    
    /**
     * Accepts one or more dot-separated parts made of word characters, $ and #, such as
     * "schema.tab_1"; spaces, quotes and other characters are rejected before the name is
     * concatenated into SQL.
     */
    private static Pattern tableNamePattern = Pattern.compile("[\\w$#]+(\\.[\\w$#]+)*"); // 表名格式

    /**
     * True only when the canonical target starts with the canonical base plus a separator, so the
     * base itself and siblings sharing a prefix ("/data2" against "/data") fail; a null base or an
     * IOException also gives false.
     */
    static boolean isUnder(String basePath, File file)
    {
        if (basePath == null)
        {
            return false;
        }
        try
        {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private String getInsertSQL()
    {
        if (tableName == null || !tableNamePattern.matcher(tableName).matches())
        {
            throw new IllegalArgumentException("表名不合法:" + tableName);
        }
        // The always-false condition returns no rows, so the query only serves to obtain column
        // metadata.
        SqlRowSet rs = jdbcTemplate.queryForRowSet("select * from " + tableName + " where 1=2");
        SqlRowSetMetaData metaData = rs.getMetaData();
        columnCount = metaData.getColumnCount();
        
        StringBuilder  sb = new StringBuilder();     
        // No column list, so values bind in the table's column order; with columnCount 3 this
        // yields "insert into T values (?,?,?)" after deleteCharAt drops the last comma.
        sb.append("insert into " + tableName + " values (");
        for (int i = 0; i < columnCount; i++)
        {           
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length()-1);  
        sb.append(")");

        return sb.toString();
    }
    
   
    
    /**
     * 处理路径前导和后置反或正斜杠。 将这两个目录和其下的文件路径，组合成一个合理的路径。
     * 
     * @param basePath
     *            前导路径
     * @param relativePath
     *            相对路径
     * @return String 合成后路径
     */
    private static Pattern leadingSeparator = Pattern.compile("(^/|^\\\\)"); // 前导字符
    private static Pattern trailingSeparator = Pattern.compile("/$|\\\\$"); // 后置字符

    /**
     * Removes at most one trailing slash or backslash from the base and one leading one from the
     * relative path, then joins them with the platform separator: "a/" and "/b" give "a" +
     * separator + "b".
     */
    public String spellRightUrl(String basePath, String relativePath)
    {
        return trailingSeparator.matcher(basePath).replaceFirst("") +
                File.separator + leadingSeparator.matcher(relativePath).replaceFirst("");
    }
    
   

    /**
     * 将内容写入response
     * @param response
     * @param content
     */
    private void Responseto(HttpServletResponse response, String content)
    {

        // The writer is closed after writing, so nothing more can be written to this response
        // after a call.
        PrintWriter out;
        try
        {
            out = response.getWriter();
            out.write(content);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }
    
   
}
