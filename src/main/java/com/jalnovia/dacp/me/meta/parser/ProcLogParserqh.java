/*
 * Collects regular files under a path and, for each one, pulls SQL text out of the log. The SQL
 * comes either from lines carrying one of several prefixes or from blocks between "[SQL]" and
 * "[/SQL]". Each file's statements are batch-inserted into PROC_STEP_LOG_TMP, and the file's
 * ok/error outcome goes into PROC_STEP_LOGFILE_TMP. The procedure name and cycle id come from the
 * file name, but the static field ProcName is shared state: readfileToLog sets it from the file
 * name first, then parsing may overwrite it from the log text, and the last value is what gets
 * stored.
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

public class ProcLogParserqh {
	/**
	 * Overwritten by every getCycleID call, so it holds the cycle id of the most recently examined
	 * file.
	 */
	public static String cycleid = "";

	/**
	 * Written by readfileToLog and by getProcNameByLine; after parsing it holds the last name
	 * found near the top of the log, or else the file-name-derived name.
	 */
	public static String ProcName = "";

	/**
	 * A non-directory path yields a one-element list. Child paths are built by appending the entry
	 * name directly to delpath, so a directory path needs a trailing separator; recursive calls
	 * add File.separator themselves. Returns null rather than an empty list when nothing is found.
	 */
	public static List<File> getfilePath(String delpath) throws java.io.FileNotFoundException, java.io.IOException {

		List list = new ArrayList();
		try {
			File file = new File(delpath);

			if (!file.isDirectory()) {
				list.add(file);
			}
			if (file.isDirectory()) {
				String[] filelist = file.list();

				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + filelist[i]);
					if (!delfile.isDirectory()) {
						list.add(delfile);
					} else if (delfile.isDirectory()) {
						// Recursion returns null for a subdirectory with no files, hence the
						// check.
						List list1 = getfilePath(delpath + filelist[i] + File.separator);
						if (list1 != null) {
							list.addAll(list1);
						}
					}
				}

			}

		} catch (java.io.FileNotFoundException e) {
			System.out.println("getfilePath() Exception:" + e.getMessage());
		}
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

	/**
	 * Deletes a single file, or a directory's files and subdirectories depth-first, using the same
	 * trailing-separator path convention. Results of File.delete are ignored, and the method
	 * returns true whenever it returns normally.
	 */
	public static boolean deletefile(String delpath) throws java.io.FileNotFoundException, java.io.IOException {
		try {

			File file = new File(delpath);
			if (!file.isDirectory()) {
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

				// The directory itself is deleted last, because File.delete fails on a non-empty
				// directory.
				file.delete();

			}

		} catch (java.io.FileNotFoundException e) {
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}

	/**
	 * Only prints path information for files found; no file content is read.
	 */
	public static boolean readfile(String filepath) throws java.io.FileNotFoundException, java.io.IOException {
		try {

			File file = new File(filepath);
			if (!file.isDirectory()) {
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

		} catch (java.io.FileNotFoundException e) {
			System.out.println("readfile() Exception:" + e.getMessage());
		}
		return true;
	}

	/**
	 * Returns false without touching the database when any argument is null or the list is empty.
	 * Once past those checks it returns true only if the insert succeeded.
	 */
	public static boolean writeLogToDB(String proc_name, String pici, Timestamp time, List<String> list) {
		boolean flag = false;
		if (proc_name == null) return flag;
		if (pici == null) return flag;
		if (time == null) return flag;
		if (list == null || list.size() == 0) return flag;

		String insert_sql = "INSERT INTO PROC_STEP_LOG_TMP("
				+ "START_TIME,STEP_SEQ,PROC_NAME,CYCLE_ID,SQL_TEXT) "
				+ "VALUES(?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = MainParser.getConnection("");
			pstmt = conn.prepareStatement(insert_sql);

			// Step numbers start at 1 and are taken before the length check, so a skipped
			// statement leaves a gap: with three statements where the second is too long, rows get
			// steps 1 and 3.
			int i = 1;
			for (String string : list) {
				pstmt.setTimestamp(1, time);
				pstmt.setInt(2, i++);
				pstmt.setString(3, proc_name);
				// A non-numeric cycle id throws NumberFormatException, which the catch below turns
				// into a false result.
				pstmt.setInt(4, Integer.valueOf(pici));
				// Removes the marker phrase and then every colon anywhere in the statement,
				// including colons inside SQL literals.
				string = string.replaceAll("sql脚本替换后", "").trim();
				string = string.replaceAll(":", "").trim();
				// Statements longer than 30000 characters are left out of the batch.
				if (string.length() > 30000) {
					continue;
				}
				pstmt.setString(5, string);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("日志保存错误：" + proc_name);
			return false;
		}finally{
			try {
	            if (pstmt != null) {
	                pstmt.close();
	            }
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
		}
		
		return true;
	}

	/**
	 * Tries the four prefixes in order, and each match overwrites the result, so a later prefix
	 * wins. Example: "prog_name= ABC_DEF, x" yields "ABC_DEF, x" after trimming, which is cut at
	 * the comma to "ABC_DEF".
	 */
	public static String getProcNameByLine(String lineText) {
		String procNamePrefixs[] = new String[]{
			"prog_name=",
			"program_n===",
			"program_name:=====",
			"程序名称为"			   
		};
		
		String findProcName = "";
		Integer iPos;
		Integer i;
		//获取程序名称
		for (i = 0; i < procNamePrefixs.length; i++) {
			iPos = lineText.indexOf(procNamePrefixs[i]);
			if (iPos != -1) {
				findProcName = lineText.substring(iPos+procNamePrefixs[i].length());
				findProcName = findProcName.trim();
				
				// A name shorter than five characters returns "" at once, even if an earlier
				// prefix already matched.
				if (findProcName.length() < 5) {
					return "";
				}
				
				if (findProcName.indexOf(",") != -1) {
					findProcName = findProcName.substring(0,findProcName.indexOf(","));
				}
				if (findProcName.indexOf(" ") != -1) {
					findProcName = findProcName.substring(0,findProcName.indexOf(" "));
				}
				
				findProcName = findProcName.trim();
				
				// Side effect that readfileToLog relies on to replace the file-name-derived name.
				ProcName = findProcName;
			}
		}
		
		return findProcName;
		
	}

	/**
	 * Keeps the text before the first "_20"; for example, "LOAD_X_20123456_a.log" gives "LOAD_X".
	 * Without "_20" the whole file name is returned.
	 */
	public static String getProcName(File logFile) {
		String procName = logFile.getName();
		Integer iEnd = procName.indexOf("_20");
		if (iEnd != -1) {
			procName = procName.substring(0, iEnd);
		}
		return procName;
	}
	
	/**
	 * Takes the text after the underscore of the first "_20" and keeps at most 8 characters, so
	 * "LOAD_X_20123456_a.log" gives "20123456". Without "_20" the 7-character default is kept.
	 */
	public static String getCycleID(File logFile) {
		
		String CycleID = "2001010";
		String procName = logFile.getName();
		Integer iEnd = procName.indexOf("_20");
		if (iEnd != -1) {
			CycleID = procName.substring(iEnd+1);
		}
		if (CycleID.length() > 8) {
			CycleID = CycleID.substring(0 ,8);
		}
		cycleid = CycleID;
		return CycleID;
	}


	/**
	 * Never returns null; on an IOException the statements collected so far are returned.
	 */
	public static List<String> getfileLogList(File file,String charSet) {
		String sqlPrefixs[] = new String[]{
			"结果sql===",			
			"SQL替换后：",
			"插入结果表sql："			
		};
		
		String sqlGroupStarts[] = new String[]{
			"[SQL]"			   
		};
		
		String sqlGroupEnds[] = new String[]{
			"[/SQL]"			   
		};
		
		BufferedReader reader = null;
		List<String> list = new ArrayList<String>();				
		
		Integer i;
		Integer iPos= 0;
		Integer iEnd;

		Integer iCount=0;
		
		try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsoluteFile()), charSet));
				String lineText = reader.readLine();
				
				while(lineText!=null) {
					String sql = "";
					
					// iCount counts outer iterations, and a whole [SQL] block counts as one, so
					// names are searched in the first eleven iterations only.
					if (iCount <= 10) {
						getProcNameByLine(lineText);
					}
					
					//获取SQL组
					if (lineText.indexOf("[SQL]") != -1) {
						// Text on the "[SQL]" line itself is ignored; following lines are
						// concatenated with no separator between them.
						boolean bFindSql = true;
						lineText = reader.readLine();	
						while(lineText!=null) {
							if (lineText.indexOf("[/SQL]") == -1) {
								sql += lineText;
							} else {
								iEnd = lineText.indexOf("[/SQL]");
								// Only the text before the end marker is kept.
								sql += lineText.substring(0, iEnd);
								bFindSql = false;
							}
							
							// The inner loop stops on the end marker line, so the line after
							// "[/SQL]" is read by the outer read below.
							if (bFindSql) lineText = reader.readLine();
							if (!bFindSql) break;							
						}						
					} else {		
						//获取SQL日志
						for (i = 0; i < sqlPrefixs.length; i++) {
							iPos = lineText.indexOf(sqlPrefixs[i]);
							if (iPos != -1) {
								sql = lineText.substring(iPos+sqlPrefixs[i].length());									
							}
						}						
					}
					
					//判断sql是否为空，写入list
					if (!sql.equals("")) {
						list.add(sql);
						System.out.println("find sql:" + sql);
					}
					
					iCount++;
					
					//下一行
					if (lineText==null) break;
					lineText = reader.readLine();
				}
				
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

	/*
	 * 读取单个文件存入数据库
	 */
	public static boolean readfileToLog(File file) {
		boolean flag = false;
		String pici = getCycleID(file);
		ProcName = getProcName(file);
		Timestamp time = new Timestamp(System.currentTimeMillis());
	
		List<String> list = getfileLogList(file, "UTF-8");

		// A UTF-8 pass that finds nothing is repeated as GBK; that second pass may overwrite
		// ProcName again.
		if (list.size() == 0) list = getfileLogList(file, "GBK");

		flag = writeLogToDB(ProcName, pici, time, list);
		
		return flag;
	}
	
	/**
	 * Each file is handled independently; a failed file is logged and recorded, and the loop
	 * continues.
	 */
	public static void getProcLog(String logPath){
		try {
			System.out.println("青海日志解析");
			//日志文件路径获取
			List<File> logList = getfilePath(logPath);
			// getfilePath returns null for an empty path, so an empty list is used then.
			if (logList == null) logList = new ArrayList<File>();
			System.out.println("日志文件个数:"+logList.size());
			
			//逐个处理
			for(File logFile:logList){
				boolean flag = readfileToLog(logFile);
				if(!flag){
					System.out.println("文件解析错误:"+logFile.getPath());
					//保存文件名称
					MainParser.execSql("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values('"+logFile.getName().replace("'", "''")+"','error',"+logFile.length()+")");
				}else{
					System.out.println(logFile.getPath()+",文件解析成功,ok");
					//保存文件名称
					MainParser.execSql("insert into PROC_STEP_LOGFILE_TMP(filename,result,size)values('"+logFile.getName().replace("'", "''")+"','ok',"+logFile.length()+")");
				}				
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 记录日志文件名称：路径，名称到数据库中
	 * @param logPath
	 */
	public static void getProcLogInoToDB(String logPath){
		// Records file metadata only, one LOCALFILE row per file, without parsing content. The
		// local cycleid shadows the static field, which getCycleID still updates.
		try {
			System.out.println("保存日志到数据库");
			
			//日志文件路径获取
			List<File> logList = getfilePath(logPath);
			if (logList == null) logList = new ArrayList<File>();
		
			//逐个处理
			for(File logFile:logList){
				
				//获得文件情况:文件名称,文件路径，程序名称，批次号
				String filename = logFile.getName();
				String path = logFile.getPath();
				String procname = getProcName(logFile);
				String cycleid = getCycleID(logFile);
				
				//行记录
				String value = "'"+filename.replace("'", "''")+"'"
						+",'"+path.replace("'", "''")+"'"				
						+",'"+procname.replace("'", "''")+"'"
						+",'"+cycleid.replace("'", "''")+"'";
				
				MainParser.execSql("insert into LOCALFILE(FILENAME,FILEDIR,ProcName,CYCLEID)values("+value+")");				
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
