/*
 * Walks a path for log files and, for each one, derives a procedure name from the file name up to
 * ".trace" and a cycle id from the text after the first "_20". It pulls the bracketed SQL that
 * follows "#### sql is = [" from the file's first lines and batch-inserts one row per statement
 * into PROC_STEP_LOG_TMP, then records an ok or error row per file in PROC_STEP_LOGFILE_TMP.
 * getProcLogInoToDB instead lists each file's name, path, procedure name and cycle id in LOCALFILE
 * without reading its contents. The static cycleid and ProcName fields are overwritten on each
 * file, so they only hold the latest values.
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

public class ProcLogParsersh {
	/**
	 * Set by every getCycleID call, so it only holds the cycle id of the most recent file.
	 */
	public static String cycleid="";
	/**
	 * readfileToLog sets this from the file name and getProcNameByLine overwrites it on a match;
	 * writeLogToDB receives whatever value it holds.
	 */
	public static String ProcName="";
	/**
	 * Returns every non-directory path under delpath, depth-first, or delpath itself when it is
	 * not a directory (including when it does not exist); an empty result is returned as null, so
	 * callers must check.
	 */
	public static List<File> getfilePath(String delpath) throws FileNotFoundException, IOException {
		List list=new ArrayList();
        try {

            File file = new File(delpath);
            if(!file.isDirectory()) {
                list.add(file);
            }
            if (file.isDirectory()) {
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    // Names are appended directly, so delpath must end with a separator; the
                    // recursive call below adds one for subdirectories.
                    File delfile = new File(delpath + filelist[i]);

                    if (!delfile.isDirectory()) {
                    	list.add(delfile);
                    } else if (delfile.isDirectory()) {
                    	List list1=getfilePath(delpath + filelist[i] + File.separator);
                    	// A subdirectory contributes the files of its returned list, if any.
                    	if(list1!=null)
                    		list.addAll(list1);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            System.out.println("getfilePath() Exception:" + e.getMessage());
        }
        if(list.size()==0){
        	return null;
        }
		return list;
	}
	/**
	 * Deletes a file, or a directory's files and subdirectories depth-first; File.delete results
	 * are ignored and true is always returned.
	 */
	public static boolean deletefile(String delpath) throws FileNotFoundException, IOException {
        try {

            File file = new File(delpath);
            if(!file.isDirectory()) {
            	file.delete();
            }
            if (file.isDirectory()) {
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File delfile = new File(delpath + filelist[i]);

                    if (!delfile.isDirectory()) {
                        System.out.println("path=" + delfile.getPath());
                        System.out.println("absolutepath=" + delfile.getAbsolutePath());
                        System.out.println("name=" + delfile.getName());
                        delfile.delete();
                        System.out.println("?????????");
                    } else if (delfile.isDirectory()) {
                        deletefile(delpath + filelist[i] + File.separator);
                    }
                }
                // Runs after the loop because File.delete removes a directory only once it is
                // empty.
                file.delete();
            }

        } catch (FileNotFoundException e) {
            System.out.println("deletefile() Exception:" + e.getMessage());
        }
		return true;
	}
	/**
	 * Prints path details of a file or, recursively, of a directory's entries; no content is read
	 * and true is always returned.
	 */
	public static boolean readfile(String filepath) throws FileNotFoundException, IOException {
		
        try {

            File file = new File(filepath);
            if(!file.isDirectory()) {
                System.out.println("???");
                System.out.println("path=" + file.getPath());
                System.out.println("absolutepath=" + file.getAbsolutePath());
                System.out.println("name=" + file.getName());
            }
            if (file.isDirectory()) {
            	System.out.println("?????"); 
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File readfile = new File(filepath + filelist[i]);

                    if (!readfile.isDirectory()) {
                        System.out.println("path=" + readfile.getPath());
                        System.out.println("absolutepath=" + readfile.getAbsolutePath());
                        System.out.println("name=" + readfile.getName());
                    } else if (readfile.isDirectory()) {
                        readfile(filepath + filelist[i]);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            System.out.println("readfile() Exception:" + e.getMessage());
        }
		return true;
	}
	/**
	 * Returns false without touching the database unless every argument is non-null and the list
	 * has an entry; otherwise all statements go in one batch with a single commit.
	 */
	public static boolean writeLogToDB(String proc_name,String pici,
			Timestamp time, List<String> list) {
		boolean flag = false;
		if(proc_name!=null&&pici!=null&&time!=null&&list!=null&&list.size()!=0){
			String insert_sql="INSERT INTO PROC_STEP_LOG_TMP(START_TIME,STEP_SEQ,PROC_NAME,CYCLE_ID,SQL_TEXT) VALUES(?,?,?,?,?)";

			Connection conn =null;
			PreparedStatement pstmt=null;
			try{

				conn=MainParser.getConnection("");
				pstmt=conn.prepareStatement(insert_sql);
				// STEP_SEQ starts at 1 and is incremented before the length check, so a skipped
				// statement leaves a gap: if the second of three is too long, the rows get 1 and
				// 3.
				int i=1;
				for(String string:list){
					pstmt.setTimestamp(1, time);
					pstmt.setInt(2, i++);
					pstmt.setString(3, proc_name);
					// A non-numeric cycle id throws NumberFormatException here, which the catch
					// turns into false; the default "2001010" parses.
					pstmt.setInt(4, Integer.valueOf(pici));
	 				// The literal marker text and every colon are removed and the result trimmed;
	 				// e.g. "a:b" becomes "ab".
	 				string=string.replaceAll("sql脚本替换后", "").trim();
	 				string=string.replaceAll(":", "").trim();
					// Statements still over 30000 characters after cleanup are dropped, not
					// truncated.
					if(string.length()>30000)
						continue;
					pstmt.setString(5, string);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				conn.commit();
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("日志保存错误："+proc_name);
				// Any failure returns false, so callers record the file as an error.
				return false;
			}finally{
				try {
					if(pstmt != null){
						pstmt.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
		return flag;
		
	}
	/**
	 * Tries each prefix in array order; on a match the text after it is trimmed, cut at the first
	 * comma and then the first space, and stored in ProcName, so a later matching prefix replaces
	 * an earlier result.
	 */
	public static String getProcNameByLine(String lineText) {
		 String[] procNamePrefixs = new String[] {
		"prog_name=",
		"program_n===",
		"program_name:=====",
		"程序名称为"
		 };
		 String findProcName ="";
		 for(Integer i=0;i<procNamePrefixs.length;i++){
			 Integer iPos=lineText.indexOf(procNamePrefixs[i]);
			 if(iPos!=-1){
				 findProcName=lineText.substring(iPos+procNamePrefixs[i].length());
				 findProcName=findProcName.trim();
				 // A remainder shorter than five characters ends the search with "" at once; e.g.
				 // "prog_name= ABC_LOAD, x" yields "ABC_LOAD", while "prog_name=ab" yields "".
				 if(findProcName.length()<5)
					 return "";
				 if(findProcName.indexOf(",")!=-1){
					 findProcName=findProcName.substring(0,findProcName.indexOf(","));
				 }
				 if(findProcName.indexOf(" ")!=-1){
					 findProcName=findProcName.substring(0,findProcName.indexOf(" "));
				 }
				 findProcName=findProcName.trim();
				 ProcName=findProcName;
			 }
		 }
		return findProcName;
	}
	/**
	 * Keeps the file name up to the first ".trace", or the whole name when it is absent; e.g.
	 * "P_20ab.trace" gives "P_20ab".
	 */
	public static String getProcName(File logFile)
	{
		String procName = logFile.getName();
		Integer iEnd=procName.indexOf(".trace");
		if(iEnd!=-1){
			procName=procName.substring(0,iEnd);
		}
		return procName;
	}
	/**
	 * Takes the name from just after the underscore of the first "_20" and keeps at most eight
	 * characters; e.g. "P_20ab12cd34" gives "20ab12cd", and without "_20" the seven-character
	 * default is returned.
	 */
	public static String getCycleID(File logFile)
	{
		String CycleID = "2001010";
		String procName = logFile.getName();
		Integer iEnd=procName.indexOf("_20");
		if(iEnd!=-1){
			CycleID=procName.substring(iEnd+1);
		}
		if(CycleID.length()>8)
		{
			CycleID=CycleID.substring(0, 8);
		}
		cycleid=CycleID;
		return CycleID;
	}
	/**
	 * Decodes the file with charSet and never returns null; an IOException, including an
	 * unsupported charset, is printed and the statements found so far are returned.
	 */
	public static List<String> getfileLogList(File file,String charSet) {
		BufferedReader reader = null;
		List list=new ArrayList();
		Integer iPos=0;
		Integer iCount=0;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsoluteFile()),charSet));
			String lineText = reader.readLine();
			while (lineText != null) {
				String sql="";
				// A line counts only if its lowercase form names none of the three db2info tables;
				// e.g. "x #### sql is = [select a[1]] y" gives "select a[1]".
				Integer iStart=lineText.indexOf("#### sql is = [");
				Integer iEnd=lineText.lastIndexOf("]");
				if(iStart!=-1&&iEnd>=iStart+("#### sql is = [").length()&&lineText.toLowerCase().indexOf("db2info.proc_com")==-1
						&&lineText.toLowerCase().indexOf("db2info.proc_log")==-1
						&&lineText.toLowerCase().indexOf("db2info.proc_sql_log")==-1){

					// The end bracket is the last "]" on the line, and the line is skipped
					// unless it comes after the prefix.
					sql=lineText.substring(iStart+("#### sql is = [").length(),iEnd);
				}
				// Empty text, as from "[]", is not collected.
				if(!sql.equals("")){
					list.add(sql);
					System.out.println("find sql:"+sql);
				}
				lineText = reader.readLine();
				iCount++;
				// only the first 4000 lines are scanned
				if(iCount>4000)
					break;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}
	/**
	 * One START_TIME is taken per file, so all of its rows share it; GBK is tried only when UTF-8
	 * found no statement, and a file with none either way makes writeLogToDB return false.
	 */
	public static boolean readfileToLog(File file){
		boolean flag = false;
		String pici=getCycleID(file);
		ProcName=getProcName(file);
		Timestamp time=new Timestamp(System
				.currentTimeMillis());
		List list=getfileLogList(file,"UTF-8");
		if(list.size()==0)
			list=getfileLogList(file,"GBK");
		flag=writeLogToDB(ProcName,pici,time,list);
		return flag;
	}
	/**
	 * Parses every file under logPath and writes one status row per file with its byte length; a
	 * null list from getfilePath becomes empty, so only the count of zero is printed.
	 */
	public static void getProcLog(String logPath){
		try {
			System.out.println("上海日志解析");
			List<File> logList =getfilePath(logPath);
			if(logList==null)
				logList=new ArrayList<File>();
			System.out.println("日志文件个数:"+logList.size());
			for (File logFile : logList) {
				boolean flag=readfileToLog(logFile);
				// Single quotes are doubled because the name is spliced into a SQL string literal;
				// e.g. O'x becomes O''x.
				String fileName=logFile.getName().replace("'", "''");
				if(!flag){
					System.out.println("文件解析错误:"+logFile.getPath());
					MainParser.execSql("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values('"+fileName+"','error',"+logFile.length()+")");
				}
				else{
					System.out.println(logFile.getPath()+",文件解析成功,ok");
					MainParser.execSql("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values('"+fileName+"','ok',"+logFile.length()+")");
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns at once when getfilePath finds nothing; each value is quote-doubled for its SQL
	 * literal.
	 */
	public static void getProcLogInoToDB(String logPath){
		try {
			System.out.println("保存日志到数据库");
			List<File> logList =getfilePath(logPath);
			if(logList==null)
				return;
			for (File logFile : logList) {
				String filename=logFile.getName().replace("'", "''");
				String path =logFile.getPath().replace("'", "''");
				String procname = getProcName(logFile).replace("'", "''");
				// This local hides the static field, though getCycleID has already updated the
				// field.
				String cycleid=getCycleID(logFile).replace("'", "''");
				String value="'"+filename+"','"+path+"','"+procname+"','"+cycleid+"'";
				MainParser.execSql("insert into LOCALFILE(FILENAME,FILEDIR,ProcName,CYCLEID)values("+value+")");
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
