/*
 * Loads SQL statements from procedure log files into database tables. getProcLog walks a directory
 * tree with getfilePath, and for each file readfileToLog derives a procedure name and cycle id
 * from the file name, extracts insert, update and rename statements with getfileLogList, and
 * batches them into PROC_STEP_LOG_TMP through writeLogToDB. Each file's ok or error outcome is
 * then recorded through execInsert. getProcLogInoToDB only registers each file's name, path,
 * procedure name and cycle id in LOCALFILE. The static cycleid and ProcName fields are overwritten
 * for every file processed, so they hold only the most recent values.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ProcLogParserhb{
	public static String cycleid = "";
    public static String ProcName = "";

    /**
     * Collects every regular file under delpath, recursing into subdirectories. Child paths are
     * built as delpath plus the child name, so a directory path must end with a separator. Returns
     * null rather than an empty list when nothing is found.
     */
    public static List<File> getfilePath(String delpath)  throws FileNotFoundException, IOException{
        List list = new ArrayList() ;
        try {
            File file = new File(delpath);
            if(!file.isDirectory()){
                list.add(file);
            }
            if(file.isDirectory()){
                String[] filelist = file.list();
                for(int i = 0 ; i < filelist.length; i++){
                    File delfile = new File(delpath + filelist[i]);
                    if(!delfile.isDirectory()){
                        list.add(delfile);
                    }
                    else if (delfile.isDirectory()) {
                        // The separator appended here keeps the precondition above true for the
                        // recursive call.
                        List list1 = getfilePath(delpath+filelist[i]+File.separator);
                        if (list1 != null) {
                            list.addAll(list1);
                        }
                    }
                }
            }
        }catch (FileNotFoundException e) {
            System.out.println("getfilePath() Exception:" + e.getMessage());
        }
        // Callers must handle null; the loops in getProcLog and getProcLogInoToDB replace it with
        // an empty list.
        if ( list.size()==0 ) return null;
        return list;
    }

    /**
    * 删除文件，可以是单个文件或文件夹
    * @param   delpath    文件或文件夹的路径
    * @return 总是返回true
    */
    public static boolean deletefile(String delpath)  throws FileNotFoundException, IOException{
        try {
            File file = new File(delpath);
            if(!file.isDirectory()){
                // The return value of delete is ignored, so a failed deletion is not reported.
                file.delete();
            }
            if(file.isDirectory()){
                String[] filelist = file.list();
                for(int i = 0 ; i < filelist.length; i++){
                    File delfile = new File(delpath + filelist[i]);
                    if(!delfile.isDirectory()){
                        System.out.println("path=" + delfile.getPath());
                        System.out.println("absolutepath=" + delfile.getAbsolutePath());
                        System.out.println("name=" + delfile.getName());
                        delfile.delete();
                        System.out.println("?????????");
                    }
                    else if (delfile.isDirectory()) {
                        // The recursive call empties and removes the subdirectory before the
                        // parent directory is deleted below, since a directory must be empty to be
                        // deleted.
                        deletefile(delpath+filelist[i]+File.separator);
                    }
                }

                file.delete();
            }
        }catch (FileNotFoundException e) {
            System.out.println("deletefile() Exception:" + e.getMessage());
        }
        return true;
    }
    /**
     * 读文件，可以是单个文件或文件夹，输出文件路径信息
     * @param   filepath    文件或文件夹的路径
     * @return 总是返回true
     */
     public static boolean readfile(String filepath) throws FileNotFoundException, IOException {
        try {
            File file = new File(filepath);
            if (!file.isDirectory()) {
                System.out.println("???");
                System.out.println("path=" + file.getPath());
                System.out.println("absolutepath=" + file.getAbsolutePath());
                System.out.println("name=" + file.getName());
 
            } else if (file.isDirectory()) {
                System.out.println("?????");
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File readfile = new File(filepath + filelist[i]);
                    if (!readfile.isDirectory()) {
                        System.out.println("path=" + readfile.getPath());
                        System.out.println("absolutepath="
                                + readfile.getAbsolutePath());
                        System.out.println("name=" + readfile.getName());
 
                    } else if (readfile.isDirectory()) {
                        // No separator is appended here, so children of nested directories are
                        // built from a path lacking one.
                        readfile(filepath + filelist[i]);
                    }
                }
 
            }
 
        } catch (FileNotFoundException e) {
            System.out.println("readfile() Exception:" + e.getMessage());
        } 
        return true;
    }

    //将日志中的sql批量写入 PROC_STEP_LOG_TMP
    public static boolean writeLogToDB(String proc_name, String pici, Timestamp time, List<String> list) {
        boolean flag = false;
        // Returns false without touching the database when any input is missing or the list is
        // empty.
        if (proc_name == null || pici == null || time == null || list == null || list.size() == 0)
        {
          return flag;
        }
         
        String insert_sql = "INSERT INTO PROC_STEP_LOG_TMP(START_TIME,STEP_SEQ,PROC_NAME,CYCLE_ID,SQL_TEXT) VALUES(?,?,?,?,?)";
        //调用JDBC连接数据库
        Connection conn = null;//获取连接
        PreparedStatement pstmt = null;//根据连接形成运行对象
        try {
        	conn = MainParser.getConnection("");
            pstmt = conn.prepareStatement(insert_sql);
              //循环赋值
            int i = 1;            

            for (String s:list) 
            {
            	pstmt.setTimestamp(1,time);
                pstmt.setInt(2,i);
                // The step number is advanced before the length check, so a skipped statement
                // leaves a gap in STEP_SEQ.
                i++;
                pstmt.setString(3,proc_name); 
                // A cycle id that is not numeric throws NumberFormatException, which the catch
                // below turns into a false result.
                pstmt.setInt(4,Integer.valueOf(pici));
                s = s.replaceAll("sql脚本替换后", "").trim();
                // Removes a log marker and every colon, including any colons inside the SQL text
                // itself.
                s = s.replaceAll(":", "").trim();
                 
                // Statements longer than 30000 characters are skipped rather than truncated.
                if ( s.length() > 30000 ) continue;

            	pstmt.setString(5,s);
                pstmt.addBatch();
            }
            
            pstmt.executeBatch();
            // An explicit commit is made only when auto-commit is off on this connection.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("日志保存错误："+proc_name);
            // Errors are logged and return false, so the caller records the file as 'error'. The
            // connection is not closed here, only the statement.
            flag = false;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
	/**
	 * Searches the line for each known prefix in turn; a later matching prefix overwrites an
	 * earlier result. Returns "" as soon as a match leaves fewer than five characters after its
	 * prefix.
	 */
	public static String getProcNameByLine(String lineText){
   	    String[] procNamePrefixs={"prog_name=","program_n===","program_name:=====","程序名称为"};
   	    String findProcName = "";
   		
   	    for(Integer i=0;i<procNamePrefixs.length;i++){

   		   //查找 procNamePrefixs[i] 的位置
   		   Integer iPos = lineText.indexOf(procNamePrefixs[i]);
   	       if (iPos != -1){
	   	       findProcName = lineText.substring(iPos + procNamePrefixs[i].length());
	   	       findProcName = findProcName.trim();
   	    	   if ( findProcName.length() < 5 ) return "";
	   	   
	   	       if (findProcName.indexOf(",") != -1){
	   	    	  // Cuts at the first comma, then at the first space, so "prog_name=p_sales, x"
	   	    	  // yields "p_sales".
	   	    	  findProcName = findProcName.substring(0,findProcName.indexOf(","));
	   	       }
	   	       if (findProcName.indexOf(" ") != -1){
	   	    	  findProcName = findProcName.substring(0,findProcName.indexOf(" "));
	   	       }
	   	       findProcName = findProcName.trim();
	   	       // Also stores the name in the shared static ProcName.
	   	       ProcName = findProcName;
   	       }
       }

       return findProcName;
	} 

	/**
	 * Example: "p_sales_20170101.log" becomes "p_sales". A second cut at "201" handles names
	 * without the underscore, such as "p_sales20170101.log".
	 */
	public static String getProcName(File logFile){
	   	String procName = logFile.getName();
   		Integer iEnd = procName.indexOf("_20");
        if ( iEnd != -1 ){
 		   procName = procName.substring(0,iEnd);
   		}
   		
   		iEnd = procName.indexOf("201");
        if ( iEnd != -1 ){
 		   procName = procName.substring(0,iEnd);
   		}
   		return procName;
	}

	/**
	 * Example: "p_sales_20170101.log" gives "20170101.log" after the underscore, trimmed to its
	 * first eight characters, "20170101". Without "_20" the default is used.
	 */
	public static String getCycleID(File logFile){
		   //获取 cycleid
		   String CycleID = "2001010";
		   String procName = logFile.getName();
	   		Integer iEnd = procName.indexOf("_20");
	        if ( iEnd != -1 ){
	        	CycleID = procName.substring(iEnd+1);
	   		}
	        
		    if ( CycleID.length() > 8 ){
			   CycleID = CycleID.substring(0,8);
			}
		    
		    // The shared static cycleid is updated on every call.
		    cycleid = CycleID;
	        return CycleID;
	}

	/**
	 * For each line, takes the text between ":[" and the next "]"; a later "execsql:" on the same
	 * line takes precedence and runs to the end of the line. The lookup arrays declared at the top
	 * are not consulted.
	 */
	public static List<String> getfileLogList(File file,String charSet){
	   String[] sqlPrefixs={"execsql: "};
	   String[] sqlGroupStarts={":["};
	   String[] sqlGroupEnds={"]"};
	   BufferedReader reader = null;  
       List list = new ArrayList();
       Integer iCount = 0;
	   try {  
	       //读取日志文件
	       reader = new BufferedReader(new InputStreamReader(  
                                       new FileInputStream(file.getAbsoluteFile()),charSet));   
	       String lineText = reader.readLine();  
	       while (lineText != null) {

	        	String sql="";
	        	//查找 sql 语句
	        	Integer iStart = lineText.indexOf(":[");
	        	// If ":[" is absent, iStart is -1 and this search starts at index 1; the iStart
	        	// check below then discards the result.
	        	Integer iEnd= lineText.indexOf("]", iStart + ":[".length());
	        	if (iStart != -1 && iEnd !=-1){
	        		sql = lineText.substring(iStart+":[".length(),iEnd);
	        	}

	        	iStart = lineText.indexOf("execsql:");
	        	if (iStart != -1 ){
	        		sql = lineText.substring(iStart+"execsql:".length());
	        	}
	        	
	        	// The keyword match ignores case, and each keyword must be followed by a space.
	        	if (sql.toLowerCase().indexOf("insert ") ==-1 &&
	        		sql.toLowerCase().indexOf("update ") ==-1 &&
	        		sql.toLowerCase().indexOf("rename ") ==-1){
	        		sql = "";
	        	}
	        	
	        	if ( ! sql.equals("") ) {
	        		list.add(sql);
	        		System.out.println("find sql:"+sql);
	        	}
	        	
	            // 读取下一行  
	            lineText = reader.readLine();
	            // Processing stops after 4001 lines, so statements further into a large file are
	            // not collected.
	            iCount++;
		        //大文件，防止错误处理
		        if (iCount > 4000) break;

	       }  
	       
	       // The finally block closes the reader again; closing a BufferedReader twice has no
	       // effect.
	       reader.close();
	   } catch (IOException e) {  
	       e.printStackTrace();  
	   } finally {  
	       if (reader != null) {  
	           try {  
	               reader.close();  
	           } catch (IOException e1) {  
	           }  
	       }  
	   }  
	   
	   return list;
	}


	public static boolean readfileToLog(File file)  {
		   boolean flag=false;
		   
		   String pici = getCycleID(file);
		   ProcName = getProcName(file);
		   Timestamp time=new Timestamp(System.currentTimeMillis());
		   
		   // Reading with UTF-8 may find nothing when the file is GBK-encoded, so the file is read
		   // again with GBK when the first pass returns no statements.
		   List list = getfileLogList(file,"UTF-8");
		   if ( list.size() == 0 ){
			   list = getfileLogList(file,"GBK");   
		   }
		   
		   // When both passes find nothing, writeLogToDB returns false and the file is recorded as
		   // an error.
		   flag = writeLogToDB(ProcName,pici,time,list);
		   
	       return flag;
	}
	
	public static void getProcLog(String logPath)  {
		 try {  
		        System.out.println("湖北日志解析");  
	            // getfilePath returns null for an empty directory, which is treated as an empty list.
	            List<File> logList = getfilePath(logPath);
	            if (logList == null) logList = new ArrayList<File>();
	            System.out.println("日志文件个数:"+logList.size());
	            for(File logFile : logList){
			        boolean flag = readfileToLog(logFile);
			        String logFileName = logFile.getName();
	        		if (!flag) {
	                    System.out.println("文件解析错误:"+logFile.getPath());
	                    // The file size from length() is stored alongside the name and result.
	                    execInsert("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values(?,'error',?)", logFileName, logFile.length());
	            	}
	            	else {
	                    System.out.println(logFile.getPath()+",文件解析成功,ok");
	                    execInsert("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values(?,'ok',?)", logFileName, logFile.length());
	            	}
	            	

	            }
		        
		 } catch (FileNotFoundException ex) {  
		        ex.printStackTrace();  
		    } catch (IOException ex) {  
		        ex.printStackTrace();  
		  }
	}
	
	/**
	 * The local cycleid shadows the static field, although getCycleID still updates the static
	 * one.
	 */
	public static void getProcLogInoToDB(String logPath)  {
		   try {  
			    System.out.println("保存日志到数据库");
	            List<File> logList = getfilePath(logPath);
	            if (logList == null) logList = new ArrayList<File>();
	            for(File logFile : logList){
	                String filename = logFile.getName();
	                String path = logFile.getPath();
	                String procname = getProcName(logFile);
	                String cycleid = getCycleID(logFile);
	                execInsert("insert into LOCALFILE(FILENAME,FILEDIR,ProcName,CYCLEID)values(?,?,?,?)", filename, path, procname, cycleid);
	            }
			        
			 } catch (FileNotFoundException ex) {  
			        ex.printStackTrace();  
			    } catch (IOException ex) {  
			        ex.printStackTrace();  
			  }
	}

	/**
	 * Binds each parameter by position with setObject, so the order of params must follow the
	 * placeholders. SQL errors are printed and not rethrown, so callers cannot tell whether the
	 * row was written.
	 */
	private static void execInsert(String sql, Object... params) {
		PreparedStatement pstmt = null;
		try {
			Connection conn = MainParser.getConnection("");
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
