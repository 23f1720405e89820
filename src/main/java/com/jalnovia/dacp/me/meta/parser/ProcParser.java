/*
 * Turns the SQL steps of stored procedures, read by a caller-supplied query, into lineage rows in
 * temporary tables, or into XML files. Init stores static settings: database vendor, ParserType,
 * work directory and project suffix. It also loads the parameter replacements that preParaSql
 * applies to every SQL text. start and startBatchProcParser dispatch on ParserType to
 * startBatchProcToXML, startBatchZBToDB or startBatchProcToDB. startBatchProcToDB splits each step
 * into statements, rewrites merge and rename into insert-select, parses them with SqlParser and
 * falls back to SqlRegexParser, then saves table, field or step maps. All state is static and
 * shared; defaultSchema is overwritten per row and read by getFullTabname inside the save methods.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.util.JsonHelper;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.stmt.TInsertSqlStatement;
import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcParser {

    /**
     * Vendor handed to every TGSqlParser built here; Init replaces it, and an unrecognised dbtype
     * leaves the previous value in place.
     */
    public static EDbVendor DbVendor = EDbVendor.dbvdb2;

    /**
     * Concatenated directly with the procedure name in saveToXML, so it must end with a path
     * separator.
     */
    public static String workdir = "d:\\temp\\";

    /**
     * Stays null until LoadPreParaMap runs, which preParaSql triggers lazily; its keys are used as
     * regular expressions.
     */
    public static Map paraMap = null;

    /**
     * Cache from table name to a Map of 0-based column position to lower-case column name, filled
     * by getTabFieldsFromDB.
     */
    public static Map tabFromFields = new HashMap();

    /**
     * Empty means getFullTabname leaves names unqualified; both batch-to-DB paths overwrite it
     * with each row's lower-cased db user, so qualification depends on the row being processed.
     */
    public static String defaultSchema = "";
    /**
     * Connection name passed to MainParser.getConnection by the save methods and execSql; other
     * reads use "" or "defaultDB".
     */
    public static String dataSource = "defaultDB";
    /**
     * Appended to TABLEFILE in findAllTable to pick the project's table list.
     */
    public static String METAPRJ = "";
    public static String CycleID = "";

    /**
     * Selects both the batch path and what is saved. The default "tabmap" matches none of the
     * dispatch branches in start or startBatchProcParser.
     */
    public static String ParserType = "tabmap";

    /**
     * Replaces every run of exactly 6 digits with yyyymm and every run of exactly 8 with yyyymmdd,
     * so dated copies map to one model name. For example, "t_20240131" becomes "t_yyyymmdd" and
     * "t_202401" becomes "t_yyyymm", while a 7-digit run is left as is. A trailing run is handled
     * by appending " end" to the scanned copy only, so the result keeps the original length. An
     * empty name throws ArrayIndexOutOfBoundsException.
     */
    public static String getModelTabName(String tabName) {
	char[] newCh = tabName.toCharArray();
	String num = "";
	if (newCh[tabName.length() - 1] <= '9' && newCh[tabName.length() - 1] >= '0') {
	    tabName = tabName + " end";
	}
	char[] oldCh = tabName.toCharArray();

	for (int i = 0; i < oldCh.length; i++) {
	    if (oldCh[i] >= '0' && oldCh[i] <= '9') {
		num += oldCh[i];
	    } else {
		// i is the first non-digit after the run, so i-6..i-1 are exactly the six digits just
		// collected.
		if (num.length() == 6) {
		    newCh[i - 6] = 'y';
		    newCh[i - 5] = 'y';
		    newCh[i - 4] = 'y';
		    newCh[i - 3] = 'y';
		    newCh[i - 2] = 'm';
		    newCh[i - 1] = 'm';
		    num = "";
		} else if (num.length() == 8) {
		    newCh[i - 8] = 'y';
		    newCh[i - 7] = 'y';
		    newCh[i - 6] = 'y';
		    newCh[i - 5] = 'y';
		    newCh[i - 4] = 'm';
		    newCh[i - 3] = 'm';
		    newCh[i - 2] = 'd';
		    newCh[i - 1] = 'd';
		    num = "";
		} else {
		    num = "";
		}
	    }
	}
	return String.valueOf(newCh);
    }

    /**
     * Returns the text after startStr and before toStr; an empty startStr means from the start and
     * an empty toStr means to the end. For example, "rename table a.t1 to b.t2" with " table " and
     * " to " gives "a.t1", and with " to " and "" gives "b.t2". When toStr is not found, the
     * result is "".
     */
    public static String getStringByRange(String strText, String startStr, String toStr) {
	Integer startPos = 0;
	Integer endPos = strText.length();
	if (!startStr.equals("")) {
	    startPos = strText.indexOf(startStr) + startStr.length();
	}
	if (!toStr.equals("")) {
	    endPos = strText.indexOf(toStr);
	}

	if (startPos != -1 && endPos != -1) {
	    return strText.substring(startPos, endPos);
	} else {
	    return "";
	}
    }

    /**
     * With defaultSchema "dw", "t1" becomes "dw.t1", while "ods.t1" or any name when defaultSchema
     * is empty comes back unchanged.
     */
    public static String getFullTabname(String tabName) {
	if (defaultSchema.equalsIgnoreCase("")) {
	    return tabName;
	} else if (tabName.indexOf(".") != -1) {
	    return tabName;
	} else {
	    return defaultSchema + "." + tabName;
	}
    }

    /**
     * Returns the text before the first dot, for example "ods" for "ods.t1", or "" for an
     * unqualified name.
     */
    public static String getTabSchemaName(String tabName) {
	int index = tabName.indexOf(".");
	if (index == -1) {
	    return "";
	} else {
	    return tabName.substring(0, tabName.indexOf("."));
	}
    }

    /**
     * Runs a fresh SqlParser in the given deal type and returns its tabSelectFieldMap serialised
     * to JSON by JsonHelper.
     */
    public static String GetTabSelectFeild(String sqlText, String dealType) {
	SqlParser sqlParser = new SqlParser();
	sqlParser.StartParser(sqlText, dealType);
	return JsonHelper.getInstance().write(sqlParser.tabSelectFieldMap);


    }

    /**
     * Reads column names from column_val in col_seq order and returns them keyed by Integer
     * position from 0. An empty result is logged to PROC_PARSER_LOG as "nofoundtabfield" but is
     * still cached and returned. On a query error, whatever was collected is returned without
     * caching.
     */
    public static Map getTabFieldsFromDB(String tabname) {
	if (tabFromFields.get(tabname) != null && tabFromFields.get(tabname) != "") {
	    return (Map) tabFromFields.get(tabname);
	}

	if (tabname == "") {
	    return null;
	}

	Map tabFields = new HashMap();

	// Normalises the name the same way the save methods do, so the lookup matches stored model
	// names such as DW.T_YYYYMMDD.
	tabname = getModelTabName(tabname);
	tabname = getModelTabName(tabname);
	tabname = getFullTabname(tabname);
	String fieldsql = "select colname,col_seq from column_val where dataname=? order by col_seq";
	Connection conn = MainParser.getConnection("");
	ResultSet rs = null;
	PreparedStatement stat = null;
	try {
	    stat = conn.prepareStatement(fieldsql);
	    // dataname is compared in upper case.
	    stat.setString(1, tabname.toUpperCase());
	    rs = stat.executeQuery();
	    Integer i = 0;
	    while (rs.next()) {
		String colname = rs.getString(1);
		String colseq = rs.getString(2);
		tabFields.put(i, colname.toLowerCase());
		i++;
	    }
	    if (tabFields.size() == 0) {
		writeLog("tabfield", "-1", tabname + "," + fieldsql, "nofoundtabfield");
	    }
	    tabFromFields.put(tabname, tabFields);

	} catch (Exception e) {
	    System.out.println("!!!get tab field from db:" + tabname + ",sql=" + fieldsql);
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException e) {

		e.printStackTrace();
	    }
	}

	return tabFields;
    }


    /**
     * Parses a log file in which each record is a group of lines closed by a line starting with
     * '#'. Lines are joined with '$', and the first five parts are cycle id, procedure name,
     * record count, start and end time; the rest is SQL. For example, lines
     * "C1","p_load","120","t1","t2","insert into a","select * from b","#" yield SQL "insert into a
     * select * from b ". Text after the last '#' line is dropped.
     */
    public static List<SqlLogInfo> getSqlInfo(File file) throws Exception {
	List<SqlLogInfo> list = new ArrayList<SqlLogInfo>();
	List<String> strList = new ArrayList<String>();
	File logFile = file;
	FileReader fr = new FileReader(logFile);
	BufferedReader br = new BufferedReader(fr);
	Integer i = 0;
	String line = "";
	String str = "";
	while ((line = br.readLine()) != null) {
	    line = line.trim();
	    // A '#' line closes the current record; a '#' before any text adds an empty string that
	    // the length check below discards.
	    if (line.startsWith("#")) {
		strList.add(str);
		str = "";
	    } else {
		str += line + "$";
	    }
	    i++;
	    // The counter includes '#' lines, so at most 1000 lines are read in total.
	    if (i >= 1000) {
		System.out.println("\ufffd\ufffd\u05be\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd1000\ufffd\ufffd,\ufffd\u02f3\ufffd\ufffd\u013d\ufffd\ufffd\ufffd\ufffd\ufffd");
		break;

	    }
	}
	if (br != null) {
	    br.close();
	}
	if (fr != null) {
	    fr.close();
	}

	for (String recStr : strList) {
	    if (recStr.equalsIgnoreCase("") || recStr.length() < 30) {
		continue;
	    }
	    // Split with -1 keeps trailing empty parts; six parts guarantee the five '$' separators
	    // that remark1..remark5 rely on.
	    if (recStr.split("\\$", -1).length < 6) {
		continue;
	    }
	    int remark1 = recStr.indexOf("$");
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
	    String sql = recStr.substring(remark5 + 1);
	    sql = sql.replace('$', ' ');
	    // One replaceAll pass turns three spaces into two, so it repeats until no double space
	    // remains.
	    while (sql.indexOf("  ") != -1) {
		sql = sql.replaceAll("  ", " ");
	    }
	    if (proc_name.equals("") || sql.equals("")) {
		continue;
	    }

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
     * Resolves the simple name after the last dot of className inside this class's package and
     * calls its static getProcLog(String) with logPath. For example, "x.y.Db2LogReader" resolves
     * to com.jalnovia.dacp.me.meta.parser.Db2LogReader. A null target in invoke requires the
     * method to be static, and every failure is printed rather than thrown.
     */
    public static void getProcLog(String logPath, String className) {
	System.out.println("getProcLog,className=" + className + ",logPath=" + logPath);
	try {

	    Class ownerClass = Class.forName(ProcParser.class.getPackage().getName() + "." + className.substring(className.lastIndexOf('.') + 1));
	    String path = logPath;
	    Class cl = path.getClass();
	    try {
		Method method = ownerClass.getMethod("getProcLog", cl);
		try {
		    Object result = method.invoke(null, path);
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		} catch (InvocationTargetException e) {
		    e.printStackTrace();
		}

	    } catch (SecurityException e) {
		e.printStackTrace();
	    } catch (NoSuchMethodException e) {
		e.printStackTrace();
	    }

	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}

    }


    /**
     * dbtype is matched case-insensitively, and an unknown value keeps the current vendor.
     * ParserType is always replaced, while workdir and METAPRJ change only for non-empty
     * arguments. The parameter map is reloaded last. All of these are static, so every instance
     * sees the change.
     */
    public void Init(String dbtype, String dealType, String workpath, String MetaPrj) {
	if ("db2".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvdb2;
	} else if ("oracle".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvoracle;
	} else if ("sqlserver".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvmssql;
	} else if ("mysql".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvmysql;
	} else if ("postgresql".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvpostgresql;
	} else if ("teradata".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvteradata;
	} else if ("sybase".equalsIgnoreCase(dbtype)) {
	    DbVendor = EDbVendor.dbvsybase;
	}

	ParserType = dealType;
	if (!"".equalsIgnoreCase(workpath)) {
	    workdir = workpath;
	}

	if (!"".equalsIgnoreCase(MetaPrj)) {
	    METAPRJ = MetaPrj;
	}

	LoadPreParaMap();
    }

    /**
     * Copies every entry of conf/dacp_me_meta.properties from the classpath into a fresh paraMap.
     * An empty file returns true with an empty map. After an IOException the map stays empty
     * rather than null, so preParaSql does not retry. A missing resource hands null to
     * Properties.load, which throws NullPointerException.
     */
    public boolean LoadPreParaMap() {
	paraMap = new HashMap();
	try {
	    Properties properties = new Properties();
	    properties.load(ProcParser.class.getClassLoader().getResourceAsStream("conf/dacp_me_meta.properties"));
	    Set set = properties.keySet();
	    if (set == null || set.isEmpty()) {
		return true;
	    }
	    Object[] object = set.toArray();
	    for (int i = 0; i < object.length; i++) {
		String key = object[i].toString();
		paraMap.put(key, properties.getProperty(key));
	    }
	    return true;
	} catch (IOException e) {
	    System.out.println("error!!,,file not exists,pst_metaparser.properties");
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Normalises step SQL before parsing. It upper-cases the text and applies the paraMap
     * substitutions, drops "WITH UR" and '&', then lower-cases. It also rewrites one date
     * expression, turns full-width spaces, tabs and line breaks into spaces, collapses runs and
     * trims. For example, "SELECT *\tFROM T WITH UR" becomes "select * from t". Empty input is
     * returned unchanged.
     */
    public String preParaSql(String sqltext) {
	if (paraMap == null) {
	    LoadPreParaMap();
	}

	if (sqltext.equals("")) {
	    return sqltext;
	}

	sqltext = sqltext.toUpperCase();

	if (paraMap != null && !paraMap.isEmpty()) {
	    Iterator it = paraMap.entrySet().iterator();
	    while (it.hasNext()) {
		Map.Entry pairs = (Map.Entry) it.next();
		// Keys and values both go through String.replaceAll, so regex metacharacters in a key and
		// '$' or '\' in a value are interpreted; value case is lost at the later lower-casing.
		sqltext = sqltext.replaceAll(pairs.getKey().toString().trim().toUpperCase(), pairs.getValue().toString().trim());
	    }

	}

	// Removes the DB2 isolation clause and every ampersand; this works only while the text is
	// upper-case.
	sqltext = sqltext.replaceAll("WITH UR", "");
	sqltext = sqltext.replaceAll("\\&", "");

	sqltext = sqltext.toLowerCase();

	// Matches only lower-case text, so it has to follow the toLowerCase call above.
	sqltext = sqltext
		.replace(
			"date(substr('yyyymmdd',1,4)||'-'||substr('yyyymmdd',5,2)||'-'||substr('yyyymmdd',7,2))",
			"yyyy-mm-dd");

	sqltext = sqltext
		.replace(
			"date(substr('yyyymmdd',1,4)||'-'||substr('yyyymmdd',5,2)||'-'||substr('yyyymmdd',7,2))",
			"yyyy-mm-dd");

	sqltext = sqltext
		.replace(
			"date(substr('yyyymmdd',1,4)||'-'||substr('yyyymmdd',5,2)||'-'||substr('yyyymmdd',7,2))",
			"yyyy-mm-dd");

	while (sqltext.indexOf(12288) != -1) {
	    sqltext = sqltext.replace('\u3000', ' ');
	}

	// Tab, CR and LF each become two spaces, which the loop below collapses.
	sqltext = sqltext.replaceAll("\t", "  ");
	sqltext = sqltext.replaceAll("\r", "  ");
	sqltext = sqltext.replaceAll("\\n", "  ");

	// A double space at index 0 does not keep the loop going; the final trim removes leading
	// blanks anyway.
	while (sqltext.indexOf("  ") > 0) {
	    sqltext = sqltext.replaceAll("  ", " ");
	}

	sqltext = sqltext.toLowerCase().trim();
	return sqltext;

    }

    /**
     * Inserts each log entry into PROC_STEP_LOG_TMP in one batch, with STEP_SEQ numbered 0, 1,
     * 2... in list order and the record count written to ROWNUM. SQL errors, including chained
     * ones, are printed rather than thrown.
     */
    public static void saveProcLogtoDB(List<SqlLogInfo> sqlLogs) {
	String insert_sql = "insert into PROC_STEP_LOG_TMP(PROC_NAME,STEP_SEQ,CYCLE_ID,ROWNUM,SQL_TEXT,START_TIME,END_TIME) values(?,?,?,?,?,?,?)";

	PreparedStatement pstmt = null;
	try {
	    Connection conn = MainParser.getConnection(dataSource);
	    pstmt = conn.prepareStatement(insert_sql);

	    Integer stepSeq = 0;

	    for (SqlLogInfo sqlInfo : sqlLogs) {
		pstmt.setString(1, sqlInfo.getProc_name());
		pstmt.setInt(2, stepSeq++);
		pstmt.setString(3, sqlInfo.getCycle_id());
		pstmt.setString(4, sqlInfo.getRecords());
		pstmt.setString(5, sqlInfo.getSql());
		pstmt.setString(6, sqlInfo.getStart_time());
		pstmt.setString(7, sqlInfo.getEnd_time());
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} catch (SQLException e) {
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    if (e.getNextException() != null) {
		e.getNextException().printStackTrace();
	    }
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


    /**
     * Writes one PROC_STEP_INFO_TMP row per addInfos entry, with the key as INFOTYPE and the value
     * as INFOVAL. A non-String key or value throws ClassCastException, which the generic catch
     * prints, so none of the batch is executed.
     */
    public static void saveStepAddInfotoDB(String transname, String seq,
	    Map addInfos) {

	String insert_sql = "insert into PROC_STEP_INFO_TMP(PROC_NAME,STEP_SEQ,INFOTYPE,INFOVAL) values(?,?,?,?)";
	PreparedStatement pstmt = null;
	Connection conn = null;
	try {
	    conn = MainParser.getConnection(dataSource);
	    pstmt = conn.prepareStatement(insert_sql);
	    for (Iterator iterator = addInfos.keySet().iterator(); iterator
		    .hasNext();) {
		Object o = iterator.next();
		pstmt.setString(1, transname.trim());
		pstmt.setString(2, seq);
		pstmt.setString(3, (String) o);
		pstmt.setString(4, (String) addInfos.get(o));
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} catch (SQLException e) {
	    e.printStackTrace();
	    if (e.getNextException() != null) {
		e.getNextException().printStackTrace();
	    }
	} catch (Exception e) {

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


    /**
     * Writes table-level links to TRANSDATAMAP_TMP in one batch; an empty map returns before any
     * connection is taken. Each target and source is upper-cased, trimmed, turned into its model
     * name, qualified with defaultSchema and upper-cased again. For example, with defaultSchema
     * "dw", "t_20240131" becomes "DW.T_YYYYMMDD". A null sourceTab throws inside the loop and the
     * whole batch is skipped.
     */
    public static void saveTabMaptoDB(String transname, String seq, Map transMap) {
	if (transMap.size() == 0) {
	    return;
	}
	String insert_sql = "insert into TRANSDATAMAP_TMP(transname,seq,target,source) values(?,?,?,?)";
	PreparedStatement pstmt = null;
	String targetTab = null, sourceTab = null, transnames = null;
	String seqs = null;
	Connection conn = null;
	try {
	    conn = MainParser.getConnection(dataSource);
	    // Asks MainParser once more when the first connection is null or already closed.
	    if (conn == null || conn.isClosed()) {
		conn = MainParser.getConnection(dataSource);
	    }
	    pstmt = conn.prepareStatement(insert_sql);

	    for (Object o : transMap.keySet()) {

		TransMap trans = (TransMap) transMap.get(o);

		// Entries without a target table are skipped; the map keys themselves are never used.
		if (trans == null || trans.targetTab == null) {
		    continue;
		}

		transnames = transname.trim();
		pstmt.setString(1, transnames);
		seqs = seq;
		pstmt.setString(2, seq);

		targetTab = trans.targetTab.toUpperCase().trim();
		targetTab = getModelTabName(targetTab);
		targetTab = getFullTabname(targetTab);
		targetTab = targetTab.toUpperCase();
		pstmt.setString(3, targetTab);

		sourceTab = trans.sourceTab.toUpperCase().trim();
		sourceTab = getModelTabName(sourceTab);
		sourceTab = getFullTabname(sourceTab);
		sourceTab = sourceTab.toUpperCase();
		pstmt.setString(4, sourceTab);
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} catch (Exception e) {
	    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\udb4e\udf23\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdprocname=" + transname
		    + ",saveTabMaptoDB,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u0738\ufffd\ufffd\u05b6\u03b3\ufffd\ufffd\ufffd\ufffd\u0439\u0621\ufffd");
	    // Prints the values of the entry being processed when the failure occurred.
	    System.out.println("transnames= " + transnames + ",seqs= " + seqs
		    + ",targetTab = " + targetTab + ",sourceTab= " + sourceTab
		    + "");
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


    /**
     * Writes column-level links to TRANSMAP_TMP with the same table-name normalisation as
     * saveTabMaptoDB. Unlike that method, it has no early return for an empty map, so an empty
     * batch is executed. transRule is stored as given.
     */
    public static void saveFieldMaptoDB(String transname, String seq, Map transMap) {

	String insert_sql = "insert into TRANSMAP_TMP(transname,seq,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME,TRANSSQL) values(?,?,?,?,?,?,?)";

	PreparedStatement pstmt = null;
	Connection conn = null;

	String targetTab = "", targetField = "", sourceTab = "", sourceFiled = "", transSql = "";

	try {
	    conn = MainParser.getConnection(dataSource);
	    pstmt = conn.prepareStatement(insert_sql);

	    for (Object o : transMap.keySet()) {

		TransMap trans = (TransMap) transMap.get(o);
		if (trans == null || trans.targetTab == null) {
		    continue;
		}

		pstmt.setString(1, transname.trim());
		pstmt.setString(2, seq);

		targetTab = trans.targetTab.toUpperCase().trim();
		targetTab = getModelTabName(targetTab);
		targetTab = getFullTabname(targetTab);
		targetTab = targetTab.toUpperCase();
		pstmt.setString(3, targetTab);


		targetField = trans.targetField.toUpperCase().trim();
		pstmt.setString(4, targetField);

		sourceTab = trans.sourceTab.toUpperCase().trim();
		sourceTab = getModelTabName(sourceTab);
		sourceTab = getFullTabname(sourceTab);
		sourceTab = sourceTab.toUpperCase();
		pstmt.setString(5, sourceTab);


		sourceFiled = trans.sourceField.toUpperCase().trim();
		// A wildcard source column is skipped after parameters 1-5 were set; those values are
		// overwritten by the next entry and never batched.
		if (sourceFiled.equalsIgnoreCase("*")) {
		    continue;
		}
		pstmt.setString(6, sourceFiled);

		transSql = trans.transRule;
		pstmt.setString(7, transSql);
		pstmt.addBatch();

	    }
	    pstmt.executeBatch();
	} catch (SQLException e) {
	    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdsaveFieldMaptoDB\ufffd\ufffd\ufffd\ufffd\ufffd\ufffderrinfo="
		    + e.getMessage() + ",procname=" + transname + ",seq=" + seq
		    + ",targetTab=" + targetTab + ",targetfield=" + targetField
		    + ",sourtab=" + sourceTab + ",sourcefield=" + sourceFiled
		    + ",transsql=" + transSql);
	    e.printStackTrace();

	    if (e.getNextException() != null) {
		e.getNextException().printStackTrace();
	    }

	} catch (Exception e) {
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

    /**
     * Creates the file if needed and overwrites it with the text encoded in the platform default
     * charset. Any exception is caught and printed, so the declared IOException never escapes.
     */
    public static void writeToFile(String fileName, String conetent)
	    throws IOException {
	try {
	    File writefile = new File(fileName);
	    if (!writefile.exists()) {
		writefile.createNewFile();
		writefile = new File(fileName);
	    }
	    FileOutputStream fw = new FileOutputStream(writefile);
	    fw.write(conetent.getBytes());
	    fw.flush();
	    fw.close();
	} catch (Exception ex) {
	    System.out.println(ex.getMessage());
	}
    }

    /**
     * Writes workdir + procName + ".xml" only when TGSqlParser returns 0; otherwise the parser
     * message and SQL are printed and no file is made.
     */
    public void saveToXML(String procName, String sqltext) throws IOException {
	TGSqlParser sqlparser = new TGSqlParser(DbVendor);
	sqlparser.sqltext = sqltext;

	int ret = sqlparser.parse();

	if (ret == 0) {
	    xmlVisitor xv = new xmlVisitor();
	    sqlparser.sqlstatements.accept(xv);

	    String testFile = workdir + procName + ".xml";
	    writeToFile(testFile, xv.getXml());
	    System.out.println(testFile + " was generated!");
	} else {
	    System.out.println("error parser,!!!!!!!!," + procName + ","
		    + sqlparser.getErrormessage() + ",sqltext:" + sqltext);
	}
    }

    public static void saveToCSVFile() {

    }


    /**
     * Returns Statement.execute's result: true only when the first result is a ResultSet, so
     * updates and SQL errors both give false.
     */
    public static boolean execSql(String sqltext) {
	Connection conn = MainParser.getConnection(dataSource);

	Statement stat = null;
	boolean bResult = false;
	try {
	    stat = conn.createStatement();
	    bResult = stat.execute(sqltext);
	} catch (SQLException e) {
	    bResult = false;
	    e.printStackTrace();
	} finally {
	    try {
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException e) {

		e.printStackTrace();
	    }
	}

	return bResult;
    }

    /**
     * Inserts one row into PROC_PARSER_LOG over the "" connection. STEP_SEQ goes through
     * Integer.valueOf, so a non-numeric value such as "3-1" throws NumberFormatException, which is
     * printed, and no row is written.
     */
    public static void writeLog(String PROC_NAME, String STEP_SEQ,
	    String SQL_TEXT, String state) {
	Connection conn = null;
	PreparedStatement pstmt = null;

	String sql = "insert into  PROC_PARSER_LOG(PROC_NAME,STEP_SEQ,SQL_TEXT,STATE) values(?,?,?,?)";
	try {
	    conn = MainParser.getConnection("");
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, PROC_NAME);
	    pstmt.setInt(2, Integer.valueOf(STEP_SEQ));
	    pstmt.setString(3, SQL_TEXT);
	    pstmt.setString(4, state);
	    pstmt.execute();
	} catch (Exception e) {
	    System.out.println("writeLog err!!,PROC_NAME=" + PROC_NAME
		    + ",STEP_SEQ=" + STEP_SEQ + "," + ",SQL_TEXT=" + SQL_TEXT);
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

    public void startProcCheck(String procName) {

    }

    public void startProcParser(String objname, String dbuser, String cycleid, String dealtype) {


    }

    /**
     * A parse result of 0 means valid; any other result records "error" plus the parser message in
     * PROC_PARSER_LOG.
     */
    public boolean checkLawSql(String procName, String stepSeq, String sqltext) {
	TGSqlParser sqlparser = new TGSqlParser(DbVendor);
	sqlparser.sqltext = sqltext;
	int ret = sqlparser.parse();

	if (ret == 0) {
	    return true;
	} else {
	    writeLog(procName, stepSeq, sqltext, "error"
		    + sqlparser.getErrormessage());
	    return false;
	}
    }

    /**
     * Splits on every ';' and keeps statements that start with insert, select, update or rename,
     * or create statements containing " view ". Rename text is rewritten to insert-select, and
     * only statements that parse are kept, joined again with ';'. For example, "rename table a to
     * b" becomes " insert into  a select * from b". The prefixes are lower-case, so the input must
     * already have passed preParaSql.
     */
    public String getcontrainSqls(String sqltext, String procName, String seq) {
	String[] subsqls = sqltext.split(";");
	String lawSql = "";
	for (Integer i = 0; i < subsqls.length; i++) {
	    String subsql = subsqls[i].trim();

	    // indexOf(" view ") > 1 requires the keyword after the leading "create".
	    if (subsql.startsWith("insert") || subsql.startsWith("select")
		    || subsql.startsWith("update")
		    || subsql.startsWith("rename") || ((subsql.startsWith("create")) && (subsql.indexOf(" view ") > 1))) {

		if (subsql.startsWith("rename")) {
		    subsql = subsql.replace("rename ", " insert into  ");
		    subsql = subsql.replace(" table ", " ");
		    subsql = subsql.replace(" to ", " select * from ");
		}

		boolean flag = checkLawSql(procName, seq, subsql);
		if (flag) {
		    if (lawSql == "") {
			lawSql = subsql;
		    } else {
			lawSql += ";" + subsql;
		    }
		}
	    }

	}

	return lawSql;
    }

    /**
     * Expects rows of procedure name, SQL text, an unused column and step sequence from the
     * "defaultDB" connection. Consecutive rows with the same name are merged into one statement
     * list, which is written as one XML file when the name changes. Rows must be ordered by name;
     * otherwise a later group overwrites the earlier file.
     */
    public void startBatchProcToXML(String procQuerySql) {
	Connection conn = MainParser.getConnection("defaultDB");
	ResultSet rs = null;
	Statement stat = null;
	try {
	    stat = conn.createStatement();
	    rs = stat.executeQuery(procQuerySql);
	    String sqlText;

	    String procSqltext = "";
	    String preProcName = "", procName = "", stepSeq, containSql;

	    while (rs.next()) {
		procName = rs.getString(1);
		sqlText = preParaSql(rs.getString(2));
		// The third column is read and discarded.
		rs.getString(3);
		stepSeq = rs.getString(4);

		containSql = getcontrainSqls(sqlText, procName, stepSeq);

		if (preProcName == "") {
		    preProcName = procName;
		}

		if (!preProcName.equalsIgnoreCase(procName)) {
		    System.out.println("procName:" + preProcName + ",sql:"
			    + procSqltext);
		    try {
			saveToXML(preProcName, procSqltext);
		    } catch (Exception e) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd,error!!!!!!!!:" + procName + ",sql:" + procSqltext);
			preProcName = procName;
			procSqltext = "";
		    }
		    preProcName = procName;
		    procSqltext = "";
		}

		// An empty filtered result adds nothing, and the first non-empty one starts the list.
		if (procSqltext == "") {
		    procSqltext = containSql;
		} else if (procSqltext != "" && containSql != "") {
		    procSqltext += ";" + containSql;
		}
	    }

	    // The loop writes only on a name change, so the last group is flushed here.
	    if (procSqltext != "") {
		System.out.println("procName:" + procName + ",sql:"
			+ procSqltext);
		saveToXML(procName, procSqltext);

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException e) {

		e.printStackTrace();
	    }
	}

    }

    /**
     * Runs SqlParser in fieldmaptodb mode and keeps nothing from it.
     */
    public void StartSqlParser(String sqltext) {
	SqlParser sqlParser = new SqlParser();
	sqlParser.StartParser(sqltext, "fieldmaptodb");
	sqlParser.fieldMapList.size();
    }

    /**
     * For each row, sets defaultSchema from the db user and parses every ';' piece with
     * TGSqlParser. An insert contributes its subquery and a select contributes itself.
     * SelectParser then lists the source tables and columns, and each becomes a table map and
     * field maps targeting the procedure name. Unparsable pieces are logged. Any exception in a
     * row logs "error other!!" and saves table-level links from SqlRegexParser over the row's
     * whole SQL.
     */
    public void startBatchZBToDB(String procQuerySql) {

	Connection conn = MainParser.getConnection("");
	ResultSet rs = null;
	Statement stat = null;

	try {
	    stat = conn.createStatement();
	    rs = stat.executeQuery(procQuerySql);
	    String procName = "",
	    sqlText = "",
	    stepSeq = "",
	    dbuser = "",
	    subsql;
	    while (rs.next()) {

		try {
		    procName = rs.getString(1);
		    sqlText = preParaSql(rs.getString(2));
		    dbuser = rs.getString(3);
		    stepSeq = rs.getString(4);

		    defaultSchema = dbuser.toLowerCase().trim();


		    String[] subsqls = sqlText.split(";");
		    for (Integer i = 0; i < subsqls.length; i++) {
			subsql = subsqls[i].trim();
			TGSqlParser sqlparser = new TGSqlParser(DbVendor);
			sqlparser.sqltext = subsql;
			int ret = sqlparser.parse();
			if (ret == 0) {
			    // Only the first parsed statement is examined; each piece should hold one
			    // statement after the split.
			    TCustomSqlStatement stmt = sqlparser.sqlstatements
				    .get(0);
			    TSelectSqlStatement selectStmt = null;
			    String sqltype = stmt.sqlstatementtype.toString();
			    System.out.println("sqltype:=" + sqltype);
			    if (sqltype == "sstinsert") {
				selectStmt = ((TInsertSqlStatement) stmt)
					.getSubQuery();
			    }

			    if (sqltype == "sstselect") {
				selectStmt = (TSelectSqlStatement) stmt;
			    }

			    if (selectStmt != null) {
				SelectParser selectParser = new SelectParser();
				selectParser.getUsedTabAndFields(selectStmt);
				Map tabMapList = new HashMap();
				Map fieldMapList = new HashMap();
				for (Object o : selectParser.sourceTabFields
					.keySet()) {
				    TransMap tabMap = new TransMap();
				    tabMap.id = 0;
				    // The target is the procedure name, and every column map uses "*" as the
				    // target field.
				    tabMap.targetTab = procName;
				    tabMap.targetField = "*";
				    tabMap.sourceTab = (String) o;
				    tabMap.sourceField = "*";
				    tabMap.transRule = "";
				    // Keys are 0, 1, 2... taken from the current size; the save methods ignore
				    // keys and read only the values.
				    tabMapList.put(tabMapList.size(), tabMap);
				    Map fieldsList = (Map) selectParser.sourceTabFields
					    .get(o);
				    for (Object f : fieldsList.keySet()) {
					TransMap fieldMap = new TransMap();
					fieldMap.id = 0;
					fieldMap.targetTab = procName;
					fieldMap.targetField = "*";
					fieldMap.sourceTab = (String) o;
					fieldMap.sourceField = (String) f;
					fieldMap.transRule = "";
					fieldMapList.put(fieldMapList.size(),
						fieldMap);
				    }
				}

				saveTabMaptoDB(procName, stepSeq, tabMapList);
				saveFieldMaptoDB(procName, stepSeq,
					fieldMapList);

				System.out
					.println(selectParser.usedTab);
			    }
			} else {
			    writeLog(procName, stepSeq, subsql,
				    "error parser!!");
			}

		    }
		} catch (Exception e) {

		    System.out.println("parser error!!  procname=" + procName
			    + ",seq=" + stepSeq + ",sql=" + sqlText);
		    writeLog(procName, stepSeq, sqlText, "error other!!");
		    System.out.println("警告,解析错误，开始启用正则解析,只能建立表级关系:procName=" + procName + ",stepSeq=" + stepSeq);
		    SqlRegexParser sqlRegexParser = new SqlRegexParser();
		    sqlRegexParser.StartParser(sqlText);
		    saveTabMaptoDB(procName, stepSeq, sqlRegexParser.tabMapList);

		    e.printStackTrace();
		}
	    }
	    System.out.println(procName + ",parser finish!!!!");
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException e) {

		e.printStackTrace();
	    }
	}

    }

    /**
     * Loads the table list once for regex fallback, then handles each row of procedure name, SQL
     * or JSON, db user and step sequence. Each ';' piece is normalised: merge and rename become
     * insert-select, and only insert, select, update or create view remain. Each is parsed by
     * SqlParser unless ParserType is regexparser. Results are saved by ParserType, and a failed or
     * throwing parse falls back to regexParser.
     */
    public void startBatchProcToDB(String procQuerySql) {

	Connection conn = MainParser.getConnection("");
	ResultSet rs = null;
	Statement stat = null;

	try {
	    stat = conn.createStatement();
	    rs = stat.executeQuery(procQuerySql);

	    List tabFileList = findAllTable();

	    String procSqltext = "";
	    String preProcName = "";
	    String procName = "";
	    String sqlText = "";
	    String stepSeq = "";
	    String dbuser = "";
	    String subsql = "";
	    while (rs.next()) {

		try {

		    procName = rs.getString(1);
		    String oriSql = "";
		    String content = rs.getString(2);
		    // Content starting with '{' is read as JSON and only its "sql_text" entry is used;
		    // other JSON leaves oriSql empty and the row is skipped.
		    if (content != null && content.length() > 0) {
			content = content.trim();
			if (content.startsWith("{")) {
			    Object obj = JsonHelper.getInstance().read(content);
			    if (obj instanceof Map) {
				Map param = (Map) obj;
				if (param.containsKey("sql_text")) {
				    oriSql = (String) param.get("sql_text");
				}
			    }
			} else {
			    oriSql = content;
			}
		    }
		    sqlText = preParaSql(oriSql);
		    // Skipped rows return before reading the db user, so defaultSchema keeps the previous
		    // row's value.
		    if (sqlText.equals("")) {
			continue;
		    }
		    dbuser = rs.getString(3);
		    stepSeq = rs.getString(4);
		    defaultSchema = dbuser.toLowerCase().trim();

		    String[] subsqls = sqlText.split(";");
		    String lawSql = "";
		    for (Integer i = 0; i < subsqls.length; i++) {
			subsql = subsqls[i].trim();



			// Rewrites a merge as insert of the using subquery into the target. For example,
			// "merge into dw.t a using (select id from s) b on (a.id=b.id) ..." becomes "insert
			// into dw.t select id from s". The pattern needs a one-character alias between ")" and
			// "on". Without a match, the text becomes "insert into  ".
			if (subsql.startsWith("merge")) {

			    Pattern p = Pattern
				    .compile("merge into(.*?)using\\s*\\((.*?)\\)\\s.\\son\\s*\\(.*");
			    Matcher matcher = p.matcher(subsql);

			    List<String> ls_matchStr = new ArrayList<String>();
			    Map<String, String> map_matchString = new HashMap<String, String>();
			    String target = "";
			    String source = "";

			    while (matcher.find()) {
				// The first word of the captured target drops the alias.
				target = matcher.group(1).trim().split("\\s+")[0];
				source = matcher.group(2);
				System.out.println(matcher.group(1));
			    }

			    String newSql = "insert into " + target + " "
				    + source;
			    subsql = newSql;

			}

			if (subsql.startsWith("insert")
				|| subsql.startsWith("select")
				|| subsql.startsWith("update")
				|| subsql.startsWith("rename")
				|| ((subsql.startsWith("create")) && (subsql
					.indexOf(" view ") > 1))) {


			    // The source is the text between " table " and " to ", and the target is the text
			    // after " to ". An unqualified source takes the db user as schema, and an
			    // unqualified target takes the source's schema. With db user "dw", "rename table
			    // t1 to t2" becomes "insert into dw.t2 select * from dw.t1".
			    if (subsql.startsWith("rename")) {

				String fromTab = getStringByRange(subsql,
					" table ", " to ");
				String fromTabSchema = getTabSchemaName(fromTab);

				String toTab = getStringByRange(subsql, " to ",
					"");
				String toTabSchema = getTabSchemaName(toTab);

				if (fromTabSchema.equalsIgnoreCase("")) {
				    fromTabSchema = dbuser;
				    fromTab = fromTabSchema + "." + fromTab;
				}
				if (toTabSchema.equalsIgnoreCase("")) {
				    toTabSchema = fromTabSchema;
				    toTab = toTabSchema + "." + toTab;
				}
				subsql = "insert into " + toTab
					+ " select * from " + fromTab;

			    }


			    System.out
				    .println("PROCNAME=" + procName
					    + ",stepSeq=" + stepSeq + "-" + i
					    + ",subsql=" + subsql);



			    if (!subsql.equals("")) {





				SqlParser sqlParser = new SqlParser();

				// regexparser mode bypasses SqlParser and saves table-level links only.
				if (ParserType
					.equalsIgnoreCase("regexparser")) {
				    System.out
					    .println("start regexparser parser ,procName="
						    + procName + ",stepSeq="
						    + stepSeq);
				    regexParser(procName, stepSeq, subsql,
					    tabFileList);
				} else if (sqlParser.StartParser(subsql,
					ParserType)) {

				    // allmaptodb saves step info, table maps and field maps; the other types save
				    // just their own kind.
				    if (ParserType.equalsIgnoreCase("stepinfo")
					    || ParserType
						    .equalsIgnoreCase("allmaptodb")) {
					saveStepAddInfotoDB(procName, stepSeq,
						sqlParser.addInfos);
				    }

				    if (ParserType
					    .equalsIgnoreCase("tabmaptodb")
					    || ParserType
						    .equalsIgnoreCase("allmaptodb")) {
					saveTabMaptoDB(procName, stepSeq,
						sqlParser.tabMapList);
				    }

				    if (ParserType
					    .equalsIgnoreCase("fieldmaptodb")
					    || ParserType
						    .equalsIgnoreCase("allmaptodb")) {

					saveFieldMaptoDB(procName, stepSeq,
						sqlParser.fieldMapList);

				    }
				} else {

				    System.out
					    .println("警告,解析错误，请用正则解析,只能建立表级关系:procName="
						    + procName + ",stepSeq="
						    + stepSeq + "sql="
						    + subsql);


				    System.out.println("准备采取正则表达式进行解析...");
				    regexParser(procName, stepSeq, subsql,
					    tabFileList);
				}

			    }
			}

		    }
		} catch (Exception e) {
		    // subsql holds the piece being handled when the exception was thrown, or a piece from
		    // an earlier row if the failure came before splitting.
		    System.out.println("警告,解析错误，请用正则解析,只能建立表级关系:procName=" + procName
			    + ",stepSeq=" + stepSeq + "sql=" + subsql);

		    System.out.println("准备采取正则表达式进行解析...");
		    regexParser(procName, stepSeq, subsql, tabFileList);


		}
	    }
	    System.out.println(procName + ",parser finish!!!!");

	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException e) {

		e.printStackTrace();
	    }
	}
    }

    /**
     * Unmatched types, including the default "tabmap" and "regexparser", do nothing here.
     */
    public void startBatchProcParser(String procQuerySql) {
	System.out.println("---- start batch parse:" + ParserType + ","
		+ procQuerySql);

	if (ParserType.equalsIgnoreCase("toxmlfile")) {
	    startBatchProcToXML(procQuerySql);
	} else if (ParserType.equalsIgnoreCase("zbparser")) {
	    startBatchZBToDB(procQuerySql);
	} else if (ParserType.equalsIgnoreCase("tabmaptodb")
		|| ParserType.equalsIgnoreCase("allmaptodb")) {
	    startBatchProcToDB(procQuerySql);
	} else if (ParserType.equalsIgnoreCase("fieldmaptodb")
		|| ParserType.equalsIgnoreCase("allmaptodb") || ParserType.equalsIgnoreCase("stepinfo")) {
	    startBatchProcToDB(procQuerySql);
	}
    }

    /**
     * Calls Init with an empty work path, so workdir keeps its current value. Unlike
     * startBatchProcParser, regexparser also reaches startBatchProcToDB.
     */
    public void start(String dealType, String dbtype, String metaprj, String objDefSql) {

	Init(dbtype, dealType, "", metaprj);


	System.out.println("---- start batch parse:" + ParserType + ","
		+ objDefSql);

	if (ParserType.equalsIgnoreCase("toxmlfile")) {
	    startBatchProcToXML(objDefSql);
	} else if (ParserType.equalsIgnoreCase("zbparser")) {
	    startBatchZBToDB(objDefSql);
	} else if (ParserType.equalsIgnoreCase("tabmaptodb") || ParserType.equalsIgnoreCase("allmaptodb") || ParserType.equalsIgnoreCase("regexparser")) {
	    startBatchProcToDB(objDefSql);
	} else if (ParserType.equalsIgnoreCase("fieldmaptodb")
		|| ParserType.equalsIgnoreCase("allmaptodb") || ParserType.equalsIgnoreCase("stepinfo")) {
	    startBatchProcToDB(objDefSql);
	}
    }

    /**
     * Reads DATANAME from TABLEFILE plus the METAPRJ suffix, for example TABLEFILE_P1 for "_P1",
     * lower-cased. On any failure, including a null name, it returns the names read so far.
     */
    public List findAllTable() {
	List tabFileList = new ArrayList();
	String fieldsql = "";
	String metaPrj = "";
	if (METAPRJ != null) {
	    metaPrj = METAPRJ;
	}

	fieldsql = "select DATANAME from TABLEFILE" + metaPrj;
	System.out.println("fieldsql=" + fieldsql);
	Connection conn = MainParser.getConnection("");
	ResultSet rs = null;
	Statement stat = null;
	try {
	    stat = conn.createStatement();
	    rs = stat.executeQuery(fieldsql);

	    while (rs.next()) {
		tabFileList.add(rs.getString(1).toLowerCase());
	    }

	} catch (SQLException e) {
	    e.printStackTrace();
	} catch (Throwable e) {
	    // any other failure still yields the tables read so far
	}
	return tabFileList;
    }

    /**
     * On success, saves SqlRegexParser's table map and returns true; otherwise logs "error
     * parser!!" to PROC_PARSER_LOG and returns false.
     */
    public boolean regexParser(String procName, String stepSeq, String subsql,
	    List tabFileList) {
	System.out.println("start regexparser parser ,procName=" + procName
		+ ",stepSeq=" + stepSeq);
	SqlRegexParser sqlRegexParser = new SqlRegexParser();
	if (sqlRegexParser.StartParser(subsql, tabFileList)) {
	    saveTabMaptoDB(procName, stepSeq, sqlRegexParser.tabMapList);
	    System.out.println("end regexparser parser ok,procName=" + procName
		    + ",stepSeq=" + stepSeq);
	    System.out.println("正则表达式解析成功!!!");
	    return true;
	} else {
	    writeLog(procName, stepSeq, subsql, "error parser!!");
	    System.out.println("警告,无法用正则表达式解析:procName=" + procName
		    + ",stepSeq=" + stepSeq + "sql=" + subsql);
	    return false;
	}

    }

}
