/*
 * Parses log files made of records separated by lines starting with "#". Each record's lines are
 * joined with "$" and split into cycle id, procedure name, record count, start time, end time and
 * SQL text. getProcLog feeds each file, or each entry of a directory without recursion, to
 * getSqlInfo. The resulting records are batch-inserted into PROC_STEP_LOG_TMP.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcLogParsersd {
	/** 
	* 存储程序日志 
	*/
	public static void saveProcLogtoDB(List<SqlLogInfo> sqlLogs) {
	    String insert_sql = "insert into PROC_STEP_LOG_TMP(PROC_NAME,STEP_SEQ,CYCLE_ID,ROWNUM,SQL_TEXT,START_TIME,END_TIME) values(?,?,?,?,?,?,?)";
	    PreparedStatement pstmt = null;
	    try {
	      Connection conn = MainParser.getConnection("");
	      pstmt = conn.prepareStatement(insert_sql);
	      Iterator<SqlLogInfo> iter = sqlLogs.iterator();
	      // Step numbers restart at 0 on each call, so each file's records are numbered from 0.
	      Integer stepSeq = Integer.valueOf(0);
	      while (iter.hasNext()) {
		SqlLogInfo sqlInfo = iter.next();
		pstmt.setString(1, sqlInfo.getProc_name());//程序名
		pstmt.setInt(2, stepSeq.intValue());//步骤号
		stepSeq = Integer.valueOf(stepSeq.intValue() + 1);
		pstmt.setString(3, sqlInfo.getCycle_id());//数据日期
		pstmt.setString(4, sqlInfo.getRecords());//执行记录
		pstmt.setString(5, sqlInfo.getSql());//sql语句
		pstmt.setString(6, sqlInfo.getStart_time());//开始时间
		pstmt.setString(7, sqlInfo.getEnd_time());//结束时间

		pstmt.addBatch();
	      }
	      pstmt.executeBatch();
	    } catch (SQLException e) {
	      System.out.println(e.getMessage());
	      e.printStackTrace();
	      // getNextException may be null, in which case there is no chained exception to print.
	      if (e.getNextException() != null) e.getNextException().printStackTrace();
	    }finally{
			try {
  	            if (pstmt != null) {
  	                pstmt.close();
  	            }
  	        } catch (SQLException e) {
  	            e.printStackTrace();
  	        }
	    }
	}
	
	/**
	 * Only the first 1000 lines are read. Text before the first "#" line forms the first record.
	 */
	public static List<SqlLogInfo> getSqlInfo(File file) throws Exception{
		List<SqlLogInfo> list = new ArrayList<SqlLogInfo>();
		List<String> strList = new ArrayList<String>();
		
		File logFile = file;

	    FileReader fr = new FileReader(logFile);
	    BufferedReader br = new BufferedReader(fr);

	    Integer i = Integer.valueOf(0);
	    String line = "";
	    String str = "";
	    while ((line = br.readLine()) != null) {
	      line = line.trim();
	      if (line.startsWith("#")){
	    	  // The "#" line itself is discarded; lines after the last "#" line are never stored.
	    	  strList.add(str);		
	      	  str = "";
	      }else{
	    	  str += (line + "$");
	      }
		
	      i = Integer.valueOf(i.intValue() + 1);
	      if (i.intValue() >= 1000) {
			System.out.println("??????????1000??,??????????");
			break;
	      }
	    }
	    
	    //关闭读取流
	    if (br != null) br.close();
	    if (fr != null) fr.close();
	    
	    for (String recStr : strList) {
	      // Records under 30 characters are dropped before splitting.
	      if ((recStr.equalsIgnoreCase("")) || (recStr.length() < 30)) {
	    	  continue;
	      }

	      int remark1 = recStr.indexOf("$");
	      // A record with fewer than five "$" separators is skipped.
	      if (recStr.split("\\$", -1).length < 6) {
	    	  continue;
	      }
	      String cycle_id = recStr.substring(0, remark1);
	      int remark2 = recStr.indexOf("$", remark1 + 1);
	      String proc_name = recStr.substring(remark1 + 1, remark2);
	      System.out.println("proc_name=" + proc_name);
	      int remark3 = recStr.indexOf("$", remark2 + 1);
	      String records = recStr.substring(remark2 + 1, remark3);
	      int remark4 = recStr.indexOf("$", remark3 + 1);
	      String start_time = recStr.substring(remark3 + 1, remark4);
	      int remark5 = recStr.indexOf("$", remark4 + 1);
	      String end_time = recStr.substring(remark4 + 1, remark5);
	      // Later "$" separators become spaces, and runs of spaces are then collapsed to one.
	      String sql = recStr.substring(remark5 + 1).replace('$', ' ');
	      while (sql.indexOf("  ") != -1)
	        sql = sql.replaceAll("  ", " ");
	      // A record with an empty procedure name or empty SQL is skipped.
	      if ((proc_name.equals("")) || (sql.equals("")))
	        continue;
	      SqlLogInfo sqlInfo = new SqlLogInfo();
	      sqlInfo.setCycle_id(cycle_id);
	      sqlInfo.setProc_name(proc_name);
	      sqlInfo.setRecords(records);
	      sqlInfo.setStart_time(start_time);
	      sqlInfo.setEnd_time(end_time);
	      sqlInfo.setSql(sql);

	      list.add(sqlInfo);
	    }
		
		return list;
	}
	/**
	 * One try wraps the loop, so an exception from any file skips all files after it.
	 */
	public static void getProcLog(String logPath) {
		try{		
		    File file = new File(logPath);
		    if(file.isDirectory()){
		    	File[] files = file.listFiles();
		    	
			    System.out.println("log???????============="+files.length); 
		    	for(int i=0;i<files.length;i++)  
		        { 
		        	System.out.println("??????============"+files[i].getName());  
		        	List<SqlLogInfo> list = getSqlInfo(files[i]);
		        	//存储到数据库
		        	saveProcLogtoDB(list);
		        }
		    }else{//文件处理			    		    
		    	List<SqlLogInfo> list = getSqlInfo(file);
		    	//存储到数据库
		    	saveProcLogtoDB(list);
		    }
	    
		}catch(Exception e){
		      e.printStackTrace();
		}		
	}
}
