/*
 * Walks a path for log files and, for each one, takes a procedure name from the file name before
 * the first "_20" and a cycle id from the text after it. It then extracts SQL from the log and
 * inserts one row per statement into PROC_STEP_LOG_TMP through JdbcTemplate, recording an ok or
 * error row per file in PROC_STEP_LOGFILE_TMP. Lines come through getNextLine, so comments are
 * stripped before multi-line INSERT/MERGE statements are joined up to ';' and text after fixed
 * prefixes is captured. The static ProcName set from the file name is replaced when
 * getProcNameByLine matches an early log line, and that final value is stored.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ProcLogParsertd {

	/**
	 * Holds the cycle id of the last file passed to getCycleID.
	 */
	public static String cycleid="";
	/**
	 * Shared across calls; see readfileToLog for the order in which it is set.
	 */
	public static String ProcName="";
	/**
	 * Returns all non-directory paths under delpath depth-first, or delpath itself when it is not
	 * a directory (including when it does not exist); null stands for an empty result.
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
					// Child paths join the directory and the name with File.separator at every level.
					File delfile = new File(delpath + File.separator + filelist[i]);
					if (!delfile.isDirectory()) {
						list.add(delfile);
					} else if (delfile.isDirectory()) {
						List list1=getfilePath(delpath + File.separator + filelist[i]);
						if (list1 != null)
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
	 * Unlike getfilePath, names are appended without a separator, so delpath must end with one;
	 * contents go first and the directory last, since File.delete removes only empty directories,
	 * and true is always returned.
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
				file.delete();
			}

		} catch (FileNotFoundException e) {
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}
	/**
	 * Prints path details only; nothing is read from the files and true is always returned.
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
	 * Returns false without inserting when any argument is null or the list is empty.
	 */
	public static boolean writeLogToDB(String proc_name,String pici,
			Timestamp time, List<String> list) {
		boolean flag = false;
		// Each statement is inserted on its own, so a failing row is logged and skipped while the
		// rest still go in; false is returned if any row failed.
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		if(proc_name!=null&&pici!=null&&time!=null&&list!=null&&list.size()!=0){
			String insert_sql="INSERT INTO PROC_STEP_LOG_TMP(START_TIME,STEP_SEQ,PROC_NAME,CYCLE_ID,SQL_TEXT) VALUES(?,?,?,?,?)";
			flag = true;
			for(int k = 0;k<list.size();k++){
				try{
					List param = new ArrayList();
					param.add(time);
					// STEP_SEQ here is the zero-based list index, so the first statement gets 0
					// and no numbers are skipped.
					param.add(Integer.valueOf(k));
					param.add(proc_name);
					// A non-numeric cycle id makes every row fail, so the method returns false
					// with nothing inserted.
					param.add(Integer.valueOf(Integer.valueOf(pici)));
					String string = list.get(k);
					// The marker text and all colons are removed, and no length limit is applied.
					string=string.replaceAll("sql脚本替换后", "").trim();
	 				string=string.replaceAll(":", "").trim();
					param.add(string);
					jdbcTemplate.update(insert_sql,param.toArray());
				}catch(Exception e){
					e.printStackTrace();
					flag = false;
				}
			}
			return flag;
		}
		return flag;
		
	}
	/**
	 * Checks every prefix in array order; each match is trimmed, cut at the first comma and then
	 * the first space, and written to ProcName, so a later prefix overrides an earlier one.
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
				// Fewer than five characters after a prefix returns "" at once, even if a later
				// prefix would match; e.g. "prog_name= ABC_LOAD, x" yields "ABC_LOAD".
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
	 * Keeps the file name before the first "_20", or the whole name; e.g. "P_20ab12cd34.log" gives
	 * "P".
	 */
	public static String getProcName(File logFile)
	{
		String procName = logFile.getName();
		Integer iEnd=procName.indexOf("_20");
		if(iEnd!=-1){
			procName=procName.substring(0,iEnd);
		}
		return procName;
	}
	/**
	 * Takes the text after the underscore of the first "_20", capped at eight characters; e.g.
	 * "P_20ab12cd34.log" gives "20ab12cd", and without "_20" the default is kept and stored in
	 * cycleid.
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
	 * Each pass treats the line either as the start of an INSERT/MERGE block or as a line to
	 * search for prefixes, and adds any non-empty result; an IOException is printed and the
	 * statements found so far are returned.
	 */
	public static List<String> getfileLogList(File file,String charSet) {
		String[] sqlPrefixs = new String[] {
				"结果sql===",
				"SQL替换后：",
				"插入结果表sql："
		};
		BufferedReader reader = null;
		List list=new ArrayList();
		Integer iPos=0;
		Integer iCount=0;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsoluteFile()),charSet));
			String lineText = getNextLine(reader);
			while (lineText != null && lineText.trim() != null) {
				String sql="";
				boolean bReadNext = true;
				// iCount counts loop passes and a whole INSERT block counts once, so the first
				// eleven passes may span more than eleven lines.
				if(iCount<=10)
					getProcNameByLine(lineText);
				// INSERT/MERGE statements are collected up to the terminating ';'
				if (lineText.toUpperCase().indexOf("INSERT ") != -1 || lineText.indexOf("MERGE ") != -1) {
					boolean bFindSql = true;
					bReadNext = false;
					do{
						// End of file before a ';' stops the block; the partial statement is still
						// added and the outer loop then ends.
						if (lineText == null)
							break;
						if (lineText.indexOf(";") == -1) {
							sql += lineText + " ";
						} else {
							Integer iEnd = lineText.indexOf(";");
							sql = sql + " " + lineText.substring(0, iEnd);
							bFindSql = false;
						}
						lineText = getNextLine(reader);
					}while (bFindSql);
				}else{
					// Every prefix is tried, so when several occur the last one in the array
					// decides the text.
					for(Integer i=0;i<sqlPrefixs.length;i++){
						iPos=lineText.indexOf(sqlPrefixs[i]);
						if(iPos!=-1){
							sql=lineText.substring(iPos+sqlPrefixs[i].length());
						}
					}
				}

				if(!sql.equals("")){
					list.add(sql);
					System.out.println("find sql:"+sql);
				}
				iCount++;
				// Null here only when an INSERT block ran to end of file.
				if(lineText == null){
					break;
				}
				// The line following an INSERT block has already been read inside the block,
				// so it is scanned in the next pass without reading another line.
				if (bReadNext)
					lineText = getNextLine(reader);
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
	 * ProcName is set from the file name before scanning and may be replaced by a name found in
	 * the first lines; the GBK rescan, tried only when UTF-8 found no statement, can set it again
	 * before it is passed on.
	 */
	public static boolean readfileToLog(File file){
		boolean flag = false;
		String pici=getCycleID(file);
		ProcName=getProcName(file);
		Timestamp time=new Timestamp(System
				.currentTimeMillis());
		List list=new ArrayList();
		list=getfileLogList(file,"UTF-8");
		if(list.size()==0)
			list=getfileLogList(file,"GBK");
		flag=writeLogToDB(ProcName,pici,time,list);
		return flag;
	}
	/**
	 * Writes one 'ok' or 'error' row per file with its byte length; names have quotes doubled
	 * because they are spliced into SQL literals.
	 */
	public static void getProcLog(String logPath){
		try {
			System.out.println("日志解析");
			List<File> logList =getfilePath(logPath);
			if (logList == null)
				logList = new ArrayList<File>();
			System.out.println("日志文件个数:"+logList.size());
			for (File logFile : logList) {
				boolean flag=readfileToLog(logFile);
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
	 * Stores the name, path, procedure name and cycle id of each file under logPath in LOCALFILE,
	 * each quote-doubled for its SQL literal, without reading contents.
	 */
	public static void getProcLogInoToDB(String logPath){
		try {
			System.out.println("保存日志到数据库");
			List<File> logList =getfilePath(logPath);
			if (logList == null)
				logList = new ArrayList<File>();
			for (File logFile : logList) {
				String filename=logFile.getName().replace("'", "''");
				String path =logFile.getPath().replace("'", "''");
				String procname = getProcName(logFile).replace("'", "''");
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
	// Reads the next line with "--" and "/* */" comments stripped
	public static String getNextLine(BufferedReader read){
		String line = "";
		try {
			line = read.readLine();
			if (line != null) {
				if (line.indexOf("--") != -1) {
					line = line.substring(0, line.indexOf("--"));
				}
				if (line.indexOf("/*") != -1 && line.indexOf("*/") != -1) {
					String rest = line.substring(line.indexOf("*/") + 2);
					line = line.substring(0, line.indexOf("/*"));
					line = line + rest;
				} else if (line.indexOf("/*") != -1 && line.indexOf("*/") == -1) {
					line = line.substring(0, line.indexOf("/*"));
					String newLine = read.readLine();
					while (newLine != null && newLine.indexOf("*/") == -1) {
						newLine = read.readLine();
					}
					if (newLine != null) {
						line = line + newLine.substring(newLine.indexOf("*/") + 2);
					}
				}
			}
		} catch (IOException e) {
			// A read failure is printed and the value held so far is returned, which is "" if the
			// first read failed.
			e.printStackTrace();
		}
		return line;
	}
}
