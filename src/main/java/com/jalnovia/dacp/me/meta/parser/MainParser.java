/*
 * Holds the static state for metadata parsing and dispatches parsing jobs. Connections are cached
 * by name in DBConnMap. getConnection opens a missing or closed one from the JdbcTemplate data
 * source of that name. setConnection registers a caller-owned connection, and CloseConnection
 * later skips it while releasing the rest. The two ParserAction entry points turn a parameter
 * string or map into a dealtype. That dealtype selects ProcParser parsing, FTP transfers, log
 * loading, XML export or a TransData table copy. The SQL-parser helpers all read the shared
 * DbVendor that setDBType sets, so concurrent callers share one dialect and one connection set.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.meta.controller.MetaParserController;
import com.jalnovia.dacp.util.file.ftp.FtpHelper;
import com.jalnovia.dacp.util.file.ftp.FtpHelperConfig;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.pp.para.GFmtOpt;
import gudusoft.gsqlparser.pp.para.GFmtOptFactory;
import gudusoft.gsqlparser.pp.stmtformattor.FormattorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Every member is static, so all callers in one JVM share the same connection map, vendor and
 * config cache.
 */
public class MainParser
{
  /**
   * Set only by setConnection for the name defaultDB. getConnection fills the map alone and leaves
   * this field unchanged.
   */
  public static Connection Conn = null;
  /**
   * Set only by setConnection for the name DWDB, in any letter case.
   */
  public static Connection DWConn = null;
  /**
   * The dialect for every TGSqlParser built here except in getSqlFiletoXmlFile, which always uses
   * Oracle. It starts as DB2 and changes only through setDBType.
   */
  public static EDbVendor DbVendor = EDbVendor.dbvdb2;
  /**
   * The last name passed to setDBType. ParserProc hands it on to ProcParser.Init.
   */
  public static String dbtype = "db2";
  public static String metaprj = "";
  /**
   * Names of connections handed in through setConnection. CloseConnection leaves these open, and
   * getConnection drops a name from here when it opens its own connection under it.
   */
  public static List OutDBConnlist = new ArrayList();
  
  /**
   * Connections by data-source name. It is null until the first setConnection or getConnection,
   * and CloseConnection sets it back to null.
   */
  public static Map<String, Connection> DBConnMap = null;
  
  /**
   * Cache for getConfigVal. Only non-empty values are stored, so a parameter that was not found is
   * queried again on each call.
   */
  public static Map Config = new HashMap();
  
  /**
   * Replaces the whole file content with the text. Any exception inside is printed and swallowed,
   * so the method returns normally even when nothing was written.
   */
  public static void writeToFile(String fileName, String conetent)
    throws IOException
  {
    try
    {
      File writefile = new File(fileName);
      if (!writefile.exists())
      {
        writefile.createNewFile();
        writefile = new File(fileName);
      }
      FileOutputStream fw = new FileOutputStream(writefile);
      
      // getBytes() encodes with the platform default charset, so non-ASCII text is written
      // differently on hosts with different settings.
      fw.write(conetent.getBytes());
      
      fw.flush();
      fw.close();
    }
    catch (Exception ex)
    {
      System.out.println(ex.getMessage());
    }
  }
  
  /**
   * Counts rows by fetching every one of them. On an error it prints the trace and returns the
   * count reached so far, which is 0 when the query itself failed.
   */
  public static Integer getSqlRowCount(String sql, String dbname)
  {
    Connection conn = getConnection(dbname);
    Integer result = Integer.valueOf(0);
    
    ResultSet rs = null;
    Statement stat = null;
    try
    {
      stat = conn.createStatement();
      rs = stat.executeQuery(sql);
      while (rs.next()) {
        result = Integer.valueOf(result.intValue() + 1);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // Commits on the shared connection so the read leaves no open transaction. The connection
        // itself stays open in DBConnMap for later callers.
        conn.commit();
        if (rs != null) {
          rs.close();
        }
        if (stat != null) {
          stat.close();
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Counts rows the same way as the two-argument form, but binds each param as a string to the ?
   * markers in order. params.length must therefore equal the number of markers. ParserAction uses
   * it to test whether a proc row already exists.
   */
  private static Integer getSqlRowCount(String sql, String dbname, String... params)
  {
    Connection conn = getConnection(dbname);
    Integer result = Integer.valueOf(0);
    
    ResultSet rs = null;
    PreparedStatement stat = null;
    try
    {
      stat = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) {
        stat.setString(i + 1, params[i]);
      }
      rs = stat.executeQuery();
      while (rs.next()) {
        result = Integer.valueOf(result.intValue() + 1);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        conn.commit();
        if (rs != null) {
          rs.close();
        }
        if (stat != null) {
          stat.close();
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Runs a parameterized statement on the default connection, binding param i to marker i+1 as a
   * string. On SQLException it prints the SQL and returns false. Nothing is committed here, so the
   * outcome depends on the connection's autocommit setting.
   */
  private static boolean execSql(String sqltext, String... params)
  {
    Connection conn = getConnection("");
    PreparedStatement stmt = null;
    boolean bResult = false;
    try
    {
      stmt = conn.prepareStatement(sqltext);
      for (int i = 0; i < params.length; i++) {
        stmt.setString(i + 1, params[i]);
      }
      stmt.execute();
      bResult = true;
    }
    catch (SQLException e)
    {
      System.out.println("sql exec error:" + sqltext);
      bResult = false;
      e.printStackTrace();
    }
    finally
    {
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
      }
    }
    return bResult;
  }
  
  /**
   * Doubles single quotes so the value can sit inside a '...' SQL literal. For example a'b becomes
   * a''b. A null value becomes the text null.
   */
  private static String quoteLiteral(String value)
  {
    return String.valueOf(value).replace("'", "''");
  }
  
  /**
   * Runs fixed SQL text with no parameters on the default connection. It returns true only when
   * execute throws nothing.
   */
  public static boolean execSql(String sqltext)
  {
    Connection Conn = getConnection("");
    
    Statement stmt = null;
    
    boolean bResult = false;
    try
    {
      stmt = Conn.createStatement();
      stmt.execute(sqltext);
      bResult = true;
      stmt.close();
    }
    catch (SQLException e)
    {
      System.out.println("sql exec error:" + sqltext);
      bResult = false;
      e.printStackTrace();
    }
    finally
    {
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
      }
    }
    return bResult;
  }
  
  /**
   * Returns VAL1 from METASYSCFG for the name, reading the Config cache first. When several rows
   * match, the last row read wins. It returns an empty string when no row matches or the query
   * fails.
   */
  public static String getConfigVal(String paraName)
  {
    if (Config.get(paraName) != null) {
      return (String)Config.get(paraName);
    }
    String qrySql = "select VAL1 from METASYSCFG where PARANAME=?";
    
    Connection conn = getConnection("");
    
    ResultSet rs = null;
    PreparedStatement stat = null;
    
    String paraValue = "";
    try
    {
      stat = conn.prepareStatement(qrySql);
      stat.setString(1, paraName);
      rs = stat.executeQuery();
      Integer result = Integer.valueOf(0);
      while (rs.next()) {
        paraValue = rs.getString(1);
      }
      // An empty value is not cached, so a later call will query the table again.
      if ("".equals(paraValue)) {
        System.out.println("!!!error,not found para from METASYSCFG:" + paraName);
      } else {
        Config.put(paraName, paraValue);
      }
    }
    catch (Exception e)
    {
      System.out.println("!!!error,not found para from METASYSCFG:" + paraName);
      e.printStackTrace();
    }
    finally
    {
      try
      {
        conn.commit();
        if (rs != null) {
          rs.close();
        }
        if (stat != null) {
          stat.close();
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return paraValue;
  }
  
  /**
   * Maps a java.sql.Types code to the tag TransData uses to choose its getter and setter. Codes
   * not listed fall back to String; for example a DECIMAL column becomes String and is copied with
   * getString/setString. For NUMERIC, scale -127 gives Float and any other scale gives Number.
   */
  public static String getDataType(int type, int scale)
  {
    String dataType = " ";
    switch (type)
    {
    case Types.NUMERIC: 
      switch (scale)
      {
      case -127: 
        dataType = "Float";
        break;
      case 0: 
        dataType = "Number";
        break;
      default: 
        dataType = "Number";
      }
      break;
    case Types.DATE: 
      dataType = "Date";
      break;
    case Types.CHAR: 
      dataType = "Character";
      break;
    case Types.LONGVARCHAR: 
      dataType = "Long";
      break;
    case Types.BLOB: 
      dataType = "Blob ";
      break;
    case Types.TIMESTAMP: 
      dataType = "TIMESTAMP";
      break;
    case Types.VARCHAR: 
      dataType = "String";
      break;
    default: 
      dataType = "String";
    }
    return dataType;
  }
  
  /**
   * Joins all non-blank lines, each followed by one space. Lines "select 1" and "from t" give
   * "select 1 from t ". The line breaks are not kept.
   */
  private static String readFile(File file)
    throws FileNotFoundException, IOException
  {
    StringBuffer sb = new StringBuffer();
    FileReader fileReader = new FileReader(file);
    BufferedReader reader = new BufferedReader(fileReader);
    String context = null;
    do
    {
      context = reader.readLine();
      if (context == null) {
        break;
      }
      if (!context.trim().equals("")) {
        sb.append(context + " ");
      }
    } while (context != null);
    reader.close();
    return sb.toString();
  }
  
  public static void setConnection(Connection conn, String dbName)
  {
    // "".equalsIgnoreCase(null) returns false without throwing, so a null name still reaches the
    // null test and also becomes defaultDB.
    if (("".equalsIgnoreCase(dbName)) || (dbName == null)) {
      dbName = "defaultDB";
    }
    if (DBConnMap == null) {
      DBConnMap = new HashMap();
    }
    // The name is appended on every call, so registering the same name twice leaves two entries in
    // the list.
    OutDBConnlist.add(dbName);
    System.out.println("MainParser里设置外部数据库连接," + dbName);
    
    DBConnMap.put(dbName, conn);
    // Only defaultDB and DWDB, in any letter case, also update the static Conn and DWConn fields.
    if (dbName.equalsIgnoreCase("defaultDB")) {
      Conn = conn;
    } else if ("DWDB".equalsIgnoreCase(dbName)) {
      DWConn = conn;
    }
  }
  
  /**
   * Returns the cached connection for the name, where an empty or null name means defaultDB. An
   * SQLException raised while checking or opening is rethrown wrapped in IllegalStateException, so
   * callers see an unchecked exception.
   */
  public static Connection getConnection(String dbName)
  {
    if (("".equalsIgnoreCase(dbName)) || (dbName == null)) {
      dbName = "defaultDB";
    }
    if (DBConnMap == null) {
      DBConnMap = new HashMap();
    }
    // a data source that no caller handed in, or whose connection the caller has closed (a task run, DWDB, the named
    // sources of transdata), is opened here and closed by CloseConnection
    try
    {
      if ((DBConnMap.get(dbName) == null) || (DBConnMap.get(dbName).isClosed()))
      {
        DBConnMap.put(dbName, DataSourceUtils.getConnection(new JdbcTemplate(dbName).getDataSource()));
        // removeAll with a singleton removes every duplicate entry left by repeated setConnection
        // calls, so this name is now released by CloseConnection.
        OutDBConnlist.removeAll(Collections.singleton(dbName));
      }
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
    return DBConnMap.get(dbName);
  }
  
  /**
   * Releases each connection whose name is not in OutDBConnlist, then discards the whole map,
   * external entries included. A later getConnection for an external name therefore opens a new
   * connection instead of reusing the caller's.
   */
  public static void CloseConnection()
  {
    if (DBConnMap == null) {
      return;
    }
    for (Object key : DBConnMap.keySet())
    {
      if (OutDBConnlist.indexOf((String)key) != -1)
      {
        System.out.println("外部传入数据库连接,在调用地方关闭:" + (String)key);
        continue;
      }
      System.out.println("关闭数据库连接:" + (String)key);
      // With a null data source, releaseConnection closes the connection directly rather than
      // handing it back to a Spring transaction holder.
      DataSourceUtils.releaseConnection(DBConnMap.get(key), null);
      System.out.println("关闭数据库连接成功:" + (String)key);
    }
    DBConnMap.clear();
    DBConnMap = null;
  }
  
  /**
   * Copies the rows of sourSql on sourDB into targetTab on TargetDB using one batched insert, and
   * can first delete every target row. Query column i is bound to placeholder i, so targetField
   * must list exactly as many columns as the query returns, in the same order. It returns true on
   * success; any failure is printed and rethrown.
   */
  public static boolean TransData(String sourDB, String sourSql, String TargetDB, String targetTab, String targetField, boolean flags)
    throws Exception
  {
    System.out.println("TransData,,sourDB=" + sourDB + ",TargetDB=" + TargetDB + ",sourSql=" + sourSql + ",targetField=" + targetField + ",replace=" + flags);
    
    boolean flag = false;
    Connection connSource = null;
    Connection connTarget = null;
    Statement pstmtSource = null;
    PreparedStatement pstmtTarget = null;
    ResultSet rst = null;
    Boolean autoCommit = null;
    try
    {
      // These checks throw inside the try, so the catch prints the message before the exception
      // propagates.
      if ((sourSql == null) || (sourSql.trim().equals(""))) {
        throw new Exception("失败!传入sql为空");
      }
      if ((targetTab == null) || (targetTab.trim().equals(""))) {
        throw new Exception("失败!传入目标表名为空");
      }
      connSource = getConnection(sourDB);
      connTarget = getConnection(TargetDB);
      pstmtSource = connSource.createStatement();
      rst = pstmtSource.executeQuery(sourSql);
      ResultSetMetaData metaData = rst.getMetaData();
      int colCount = metaData.getColumnCount();
      int[] tempType = new int[colCount];
      String fieldName = "";
      String paramType = "";
      String[] fieldType = new String[colCount];
      // Builds one ? per column. For a three-column query paramType ends as "?,?,?," and the
      // trailing comma is cut when the insert is built. fieldName only feeds the emptiness check
      // below.
      for (int i = 1; i <= colCount; i++)
      {
        tempType[(i - 1)] = metaData.getColumnType(i);
        fieldType[(i - 1)] = getDataType(metaData.getColumnType(i), metaData.getScale(i));
        fieldName = fieldName + metaData.getColumnLabel(i) + ",";
        paramType = paramType + "?,";
      }
      if ((fieldName.trim().equals("")) || (paramType.trim().equals(""))) {
        throw new Exception("失败!查询语句为发现结果字段");
      }
      // Only replace mode turns autocommit off, so the delete and the inserts commit or roll back
      // together. In every other case autoCommit stays null, and the catch and finally blocks use
      // that to decide whether to roll back and restore the setting.
      if (flags)
      {
        autoCommit = Boolean.valueOf(connTarget.getAutoCommit());
        connTarget.setAutoCommit(false);
        String del_sql = "delete from " + targetTab;
        pstmtTarget = connTarget.prepareStatement(del_sql);
        pstmtTarget.execute();
        pstmtTarget.close();
      }
      // For example targetTab T, targetField "A,B" and two query columns give: insert into T(A,B)
      // values(?,?).
      String insert_sql = "insert into " + targetTab + "(" + targetField + ") values(" + paramType.substring(0, paramType.length() - 1) + ")";
      pstmtTarget = connTarget.prepareStatement(insert_sql);
      
      boolean countFlag = false;
      // All rows are added to one batch before anything is sent, so memory use grows with the size
      // of the result.
      while (rst.next())
      {
        countFlag = true;
        for (int i = 1; i <= colCount; i++)
        {
          String datatype = fieldType[(i - 1)];
          // The tag chosen by getDataType picks the JDBC getter/setter pair. Number keeps full
          // precision through BigDecimal, while Float passes through a Java float.
          if ("String".equalsIgnoreCase(datatype)) {
            pstmtTarget.setString(i, rst.getString(i));
          } else if ("Long".equalsIgnoreCase(datatype)) {
            pstmtTarget.setString(i, rst.getString(i));
          } else if ("Character".equalsIgnoreCase(datatype)) {
            pstmtTarget.setString(i, rst.getString(i));
          } else if ("Number".equalsIgnoreCase(datatype)) {
            pstmtTarget.setBigDecimal(i, rst.getBigDecimal(i));
          } else if ("Float".equalsIgnoreCase(datatype)) {
            pstmtTarget.setFloat(i, rst.getFloat(i));
          } else if ("Date".equalsIgnoreCase(datatype)) {
            pstmtTarget.setDate(i, rst.getDate(i));
          } else if ("TIMESTAMP".equalsIgnoreCase(datatype)) {
            pstmtTarget.setTimestamp(i, rst.getTimestamp(i));
          } else {
            pstmtTarget.setString(i, rst.getString(i));
          }
        }
        pstmtTarget.addBatch();
      }
      // The empty-result branch also commits. In replace mode the earlier delete is therefore
      // kept, and the target table ends up empty.
      if (countFlag)
      {
        pstmtTarget.executeBatch();
        connTarget.commit();
        
        System.out.println("transdata finish,1 warn");
      }
      else
      {
        connTarget.commit();
        System.out.println("成功!无查询结果需要导入,也可算异常");
      }
      flag = true;
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
      // A rollback happens only in replace mode, the one case where autocommit was turned off.
      if (autoCommit != null) {
        connTarget.rollback();
      }
      throw e;
    }
    finally
    {
      // Only statements and the result set are closed here. Both connections stay cached in
      // DBConnMap, and the target's autocommit is restored for whoever uses it next.
      if (rst != null) {
        rst.close();
      }
      if (pstmtSource != null) {
        pstmtSource.close();
      }
      if (pstmtTarget != null) {
        pstmtTarget.close();
      }
      if (autoCommit != null) {
        connTarget.setAutoCommit(autoCommit.booleanValue());
      }
    }
    return flag;
  }
  
  /**
   * Records the name and picks the matching parser vendor, ignoring letter case. An unknown name
   * changes dbtype but leaves DbVendor at its previous value.
   */
  public static void setDBType(String dbtypeName)
  {
    dbtype = dbtypeName;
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
  }
  
  /**
   * Returns true when the text parses without error under the current DbVendor. Empty text is
   * rejected before parsing. A null argument throws NullPointerException at the equals call.
   */
  public static boolean checkLawSql(String sqltext)
  {
    if (sqltext.equals("")) {
      return false;
    }
    TGSqlParser sqlparser = new TGSqlParser(DbVendor);
    sqlparser.sqltext = sqltext;
    int ret = sqlparser.parse();
    if (ret == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Splits on every ';', keeps the pieces that parse, and rejoins them with ';'. For example
   * "select 1 from t; junk; select 2 from t" gives "select 1 from t;select 2 from t". Each piece
   * is trimmed first.
   */
  public static String getContrainLawSql(String sqltext)
  {
    String[] subsqls = sqltext.split(";");
    String lawSql = "";
    Integer i = Integer.valueOf(0);
    for (; i.intValue() < subsqls.length; i = Integer.valueOf(i.intValue() + 1))
    {
      String subsql = subsqls[i.intValue()].trim();
      if (checkLawSql(subsql)) {
        // The == test works because lawSql holds the literal "" until the first piece is kept, and
        // checkLawSql never accepts an empty piece.
        if (lawSql == "") {
          lawSql = subsql;
        } else {
          lawSql = lawSql + ";" + subsql;
        }
      }
    }
    return lawSql;
  }
  
  /**
   * Sets the shared vendor from dbtype as a side effect, then formats the SQL with the default
   * options. On a parse error it returns "error," followed by the parser's message instead of
   * throwing.
   */
  public static String getPrettySql(String sql, String dbtype)
  {
    setDBType(dbtype);
    TGSqlParser sqlparser = new TGSqlParser(DbVendor);
    // '&' is masked while parsing and restored in the result
    sql = sql.replaceAll("&", "Z1Z");
    sqlparser.sqltext = sql;
    int ret = sqlparser.parse();
    if (ret == 0)
    {
      GFmtOpt option = GFmtOptFactory.newInstance();
      String result = FormattorFactory.pp(sqlparser, option);
      result = result.replaceAll("Z1Z", "&");
      return result;
    }
    return "error," + sqlparser.getErrormessage();
  }
  
  /**
   * Uses the same & masking as getPrettySql, walks the parsed statements with xmlVisitor and
   * returns its XML. It returns the string -1 when parsing fails.
   */
  public static String getXML(String sql, String dbtype)
  {
    setDBType(dbtype);
    TGSqlParser sqlparser = new TGSqlParser(DbVendor);
    sql = sql.replaceAll("&", "Z1Z");
    sqlparser.sqltext = sql;
    int ret = sqlparser.parse();
    if (ret == 0)
    {
      xmlVisitor xv = new xmlVisitor();
      sqlparser.sqlstatements.accept(xv);
      String result = xv.getXml();
      result = result.replaceAll("Z1Z", "&");
      
      return result;
    }
    return "-1";
  }
  
  /**
   * Parses the steps of one proc from proc_step, then moves the resulting mappings from the temp
   * tables into TRANSDATAMAP and TRANSMAP. allmaptodb refreshes both tables, tabmaptodb only the
   * table level, and fieldmaptodb only the field level. An empty type means allmaptodb.
   */
  public static Integer ParserProc(String ProcName, String defaultSchema, String parserType)
  {
    if ("".equals(parserType)) {
      parserType = "allmaptodb";
    }
    // The temp tables are emptied first, so the copy below sees only the rows from this run.
    if ((parserType.equalsIgnoreCase("allmaptodb")) || (parserType.equalsIgnoreCase("tabmaptodb"))) {
      execSql("delete from  TRANSDATAMAP_TMP");
    }
    if ((parserType.equalsIgnoreCase("allmaptodb")) || (parserType.equalsIgnoreCase("fieldmaptodb"))) {
      execSql("delete from   TRANSMAP_TMP");
    }
    // startBatchProcParser takes query text, so the name is placed inside a literal. quoteLiteral
    // keeps any quote in the name as part of that literal.
    String seleSql = "select proc_name as objname,sql_text as sqltext,'' dbuser,step_seq as seq  from proc_step where  proc_name='" + quoteLiteral(ProcName) + "' order by step_seq";
    
    ProcParser procParser = new ProcParser();
    // Passes the dbtype last set through setDBType, not a value supplied by the caller.
    procParser.Init(dbtype, parserType, "", "");
    procParser.startBatchProcParser(seleSql);
    if ((parserType.equalsIgnoreCase("allmaptodb")) || (parserType.equalsIgnoreCase("tabmaptodb")))
    {
      // Old rows are deleted only for transforms present in this run's temp rows. The new rows get
      // fixed state and type values, and the group by merges duplicate target/source pairs,
      // keeping the highest seq.
      execSql("delete from TRANSDATAMAP  where TRANSNAME in(select transname from transdatamap_tmp)");
      
      execSql("insert into TRANSDATAMAP (TRANSNAME,TARGET,SOURCE,STATE,TRANSTYPE,TAGGETTYPE,SOURCETYPE,seq)  select transname, target, source,'DATA','ETL','DATA','DATA',max(seq) seq from transdatamap_tmp group by  transname,target,source");
    }
    if ((parserType.equalsIgnoreCase("allmaptodb")) || (parserType.equalsIgnoreCase("fieldmaptodb")))
    {
      execSql("delete from TRANSMAP where TRANSNAME in(select TRANSNAME from TRANSMAP_TMP)");
      
      // Duplicate rows for the same target/source column pair collapse into one, keeping the
      // largest transsql text and the largest SEQ.
      execSql("insert into TRANSMAP (TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME,TRANSSQL,STATE,SEQ) select TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME,max(transsql),'DATA',max(SEQ) from TRANSMAP_TMP group by TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME");
    }
    return Integer.valueOf(0);
  }
  
  /**
   * Always refreshes both mapping levels and returns 0 whatever the three-argument call did.
   */
  public static Integer ParserProc(String ProcName, String defaultSchema)
  {
    ParserProc(ProcName, defaultSchema, "allmaptodb");
    return Integer.valueOf(0);
  }
  
  /**
   * Concatenates the type-1 steps of a proc in step order, keeps the pieces that parse, and
   * returns the xmlVisitor XML of the result. It returns an empty string when no step is found,
   * the combined text fails to parse, or the query fails.
   */
  public static String getProcParserXML(String ProcName)
  {
    String seleSql = "select proc_name as objname,sql_text as `sql`,'' dbuser,step_seq as seq  from proc_step where step_type=1 and proc_name=? order by step_seq";
    
    Connection conn = getConnection("");
    ResultSet rs = null;
    PreparedStatement stat = null;
    String result = "";
    try
    {
      stat = conn.prepareStatement(seleSql);
      stat.setString(1, ProcName);
      rs = stat.executeQuery();
      String procSqltext = "";
      while (rs.next())
      {
        String sqlText = rs.getString(2);
        sqlText = sqlText.replaceAll("&", "Z1Z");
        // The leading ';' creates an empty first piece. getContrainLawSql drops it because
        // checkLawSql rejects empty text.
        procSqltext = procSqltext + ";" + sqlText;
      }
      procSqltext = getContrainLawSql(procSqltext);
      TGSqlParser sqlparser = new TGSqlParser(DbVendor);
      sqlparser.sqltext = procSqltext;
      int ret = sqlparser.parse();
      if (ret == 0)
      {
        xmlVisitor xv = new xmlVisitor();
        sqlparser.sqlstatements.accept(xv);
        result = xv.getXml();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        conn.commit();
        if (rs != null) {
          rs.close();
        }
        if (stat != null) {
          stat.close();
        }
        System.out.println("get proc xml ok");
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Reads the file as a single line and splits it on ';'. Each piece is parsed with the Oracle
   * dialect whatever DbVendor holds. For each piece it prints whether parsing succeeded, with the
   * parser's error message when it did not.
   */
  public static void getSqlFiletoXmlFile(String sqlfile, String xmlfile)
    throws IOException
  {
    File inFile = new File(sqlfile);
    String fileContextStr = readFile(inFile);
    String[] parts = fileContextStr.split(";");
    String rightSqltext = "";
    
    TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvoracle);
    int count = 0;
    for (String item : parts)
    {
      // Repeats until no double space is left, because one replaceAll turns four spaces into two.
      // For example four spaces become one after two passes.
      while (item.indexOf("  ") != -1) {
        item = item.replaceAll("  ", " ");
      }
      sqlparser.sqltext = item;
      int ret = sqlparser.parse();
      if (ret == 0)
      {
        if (rightSqltext.equals("")) {
          rightSqltext = item;
        } else {
          rightSqltext = rightSqltext + ";" + item;
        }
        System.out.println("parser ok," + item);
      }
      else
      {
        System.out.println("parser error!!!!," + item + ",errinfo:" + sqlparser.getErrormessage());
      }
    }
    if (!rightSqltext.equals("")) {}
  }
  
  /**
   * Sets the shared vendor, then lets ProcParser parse every object that objDefSql returns, using
   * the given mode. It always returns 0, so failures do not show in the result.
   */
  public static Integer batchProcParsertoDB(String dbtype, String parserType, String objDefSql)
  {
    setDBType(dbtype);
    ProcParser procParser = new ProcParser();
    procParser.Init(dbtype, parserType, "", "");
    procParser.startBatchProcParser(objDefSql);
    return Integer.valueOf(0);
  }
  
  /**
   * Works like batchProcParsertoDB, with the mode fixed to toxmlfile and outPath passed as the
   * output location.
   */
  public static Integer batchProcParsertoXMLFile(String dbtype, String outPath, String objDefSql)
  {
    setDBType(dbtype);
    ProcParser procParser = new ProcParser();
    procParser.Init(dbtype, "toxmlfile", outPath, "");
    procParser.startBatchProcParser(objDefSql);
    return Integer.valueOf(0);
  }
  
  /**
   * Writes the log text to tmp/tmp00001.log under the working directory and has ProcParser split
   * it into PROC_STEP_LOG_TMP. It then gives every temp row procName, replaces that proc's steps,
   * and runs a full parse.
   */
  public static Integer onLineParserLog(String procName, String defaultSchema, String logText)
  {
    String logFile = System.getProperty("user.dir") + File.separator + "tmp" + File.separator + "tmp00001.log";
    try
    {
      // mkdirs creates the tmp folder on first use. A write error is only printed, and the steps
      // after it still run on whatever the file holds.
      new File(logFile).getParentFile().mkdirs();
      ProcParser.writeToFile(logFile, logText);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    execSql("delete from PROC_STEP_LOG_TMP");
    ProcParser logParser = new ProcParser();
    logParser.getProcLog(logFile, "ProcLogParserhb");
    // Every temp row gets procName, so the delete and insert below act on this proc alone.
    execSql("update PROC_STEP_LOG_TMP set proc_Name=?", procName);
    execSql("delete from PROC_STEP where proc_Name in(select distinct proc_name from PROC_STEP_LOG_TMP) ");
    
    execSql("insert into proc_step(proc_name,step_seq,step_type,sql_text) select proc_name,step_seq,1,sql_text from  PROC_STEP_LOG_TMP ");
    
    ParserProc(procName, defaultSchema);
    return Integer.valueOf(0);
  }
  
  /**
   * Replaces the steps of procName with the ';'-separated pieces of sqlText, numbered from 0, then
   * runs a full parse. For example "a;b" gives step 0 "a" and step 1 "b".
   */
  public static Integer onLineParserSql(String procName, String defaultSchema, String sqlText)
  {
    execSql("delete from PROC_STEP where proc_Name in(?)", procName);
    String[] sqls = sqlText.split(";");
    Integer i = Integer.valueOf(0);
    for (; i.intValue() < sqls.length; i = Integer.valueOf(i.intValue() + 1)) {
      // The step number is placed into the SQL text from the loop counter, while the name and the
      // statement text are bound as parameters.
      execSql("insert into proc_step(proc_name,step_seq,step_type,sql_text) values(?," + i + ",1,?)", procName, sqls[i.intValue()]);
    }
    ParserProc(procName, defaultSchema);
    return Integer.valueOf(0);
  }
  
  /**
   * Adds to tablefile every table that TRANSDATAMAP records as read or written by the proc, if not
   * already there. It then copies column definitions for tables missing from column_val out of the
   * DB2 catalog SYSIBM.SYSCOLUMNS on dbName into the COLUMN table.
   */
  public static Integer getProcTabMeta(String procName, String dbName, String cycleid)
  {
    // The proc name binds both ? markers. Tables already in tablefile are skipped, so running
    // again adds no duplicates.
    String tabSql = "insert into tablefile(dataname,datatype,state) select distinct tabname,'T','audit' from ( select distinct TARGET tabname from TRANSDATAMAP where transname=? " + "union select distinct SOURCE tabname  from TRANSDATAMAP where transname=?) a " + "where tabname not in(select distinct dataname from tablefile)";
    
    execSql(tabSql, procName, procName);
    
    String noTabsql = "select distinct tabname from ( select distinct TARGET tabname from TRANSDATAMAP where transname=? " + "union select distinct SOURCE tabname  from TRANSDATAMAP where transname=?) a " + "where tabname not in(select distinct dataname from column_val)";
    
    Connection metaConn = getConnection("");
    ResultSet metaRs = null;
    PreparedStatement metaStat = null;
    
    String alltab = "";
    try
    {
      metaStat = metaConn.prepareStatement(noTabsql);
      metaStat.setString(1, procName);
      metaStat.setString(2, procName);
      metaRs = metaStat.executeQuery();
      while (metaRs.next()) {
        if ("".equals(alltab)) {
          alltab = "'" + quoteLiteral(metaRs.getString(1)) + "'";
        } else {
          alltab = alltab + ",'" + quoteLiteral(metaRs.getString(1)) + "'";
        }
      }
      // Table names stored with YYYYMMDD or YYYYMM are turned into real names for the cycle. With
      // cycleid 12345678, T_YYYYMMDD becomes T_12345678 and T_YYYYMM becomes T_123456.
      if (!"".equalsIgnoreCase(cycleid)) {
        if (cycleid != null)
        {
          // YYYYMMDD is replaced first because YYYYMM is its prefix; the other order would leave
          // DD behind.
          alltab = alltab.replaceAll("YYYYMMDD", cycleid);
          alltab = alltab.replaceAll("YYYYMM", cycleid.substring(0, 6));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (metaRs != null) {
          metaRs.close();
        }
        if (metaStat != null) {
          metaStat.close();
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    System.out.println("从生产系统提取表结构：" + alltab);
    if (!"".equals(alltab))
    {
      String modelTab = "TBNAME";
      // modelTab reverses that substitution in the catalog query, so columns are stored under the
      // placeholder name. For example T_12345678 comes back as T_YYYYMMDD, and T_123456 as
      // T_YYYYMM.
      if ((!"".equalsIgnoreCase(cycleid)) && (cycleid != null) && (cycleid.length() > 5)) {
        modelTab = "replace(replace(TBNAME,'" + quoteLiteral(cycleid) + "','YYYYMMDD'),'" + quoteLiteral(cycleid.substring(0, 6)) + "','YYYYMM')";
      }
      // Tables are matched by schema.table or by bare name, and "with ur" is DB2's
      // uncommitted-read clause. The nine selected columns line up by position with the nine
      // target fields below, so TBCREATOR lands in REMARK.
      String colSql = "select rtrim(TBCREATOR)||'.'||" + modelTab + " AS DATANAME,NAME COLNAME," + "TBCREATOR SCHEMA," + "COLTYPE DATATYPE," + "LENGTH," + "NULLS ISNULLABLE," + "COLNO COL_SEQ," + "KEYSEQ KEY_SEQ," + "PARTKEYSEQ Party_Seq " + "FROM SYSIBM.SYSCOLUMNS " + "where rtrim(TBCREATOR)||'.'||rtrim(TBNAME) in(" + alltab + ") or TBNAME in(" + alltab + ") with ur";
      
      System.out.println("trnas column_val from:" + dbName + ",sql=" + colSql);
      try
      {
        // Copies into COLUMN on the default connection, since an empty target name means
        // defaultDB. Replace mode is off, so existing rows are kept.
        TransData(dbName, colSql, "", "COLUMN", "DATANAME,COLNAME,REMARK,DATATYPE,LENGTH,ISNULLABLE,COL_SEQ,KEY_SEQ,Party_Seq", false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return Integer.valueOf(0);
  }
  
  /**
   * When dbtype contains '@', or failing that '&', it is split into name=value pairs and handed to
   * the Map form, and dealType and objDefSql are ignored. Names are lowercased and values trimmed.
   * Otherwise the three arguments drive ProcParser directly.
   */
  public static Integer ParserAction(String dbtype, String dealType, String objDefSql)
  {
    if (dbtype.indexOf("@") != -1)
    {
      // Masks the password value up to the next separator before printing.
      // "user=u@password=p@dealtype=x" prints as "user=u@password=***@dealtype=x".
      System.out.println("fullpara:" + dbtype.replaceAll("(?i)password=[^@]*", "password=***"));
      Map paras = new HashMap();
      String[] paraKeyValue = dbtype.split("@");
      Integer i = Integer.valueOf(0);
      for (; i.intValue() < paraKeyValue.length; i = Integer.valueOf(i.intValue() + 1))
      {
        // Splits at the first '=', so a value may itself contain '='. Pieces without any '=' are
        // skipped.
        Integer iPos = Integer.valueOf(paraKeyValue[i.intValue()].indexOf("="));
        if (iPos.intValue() != -1)
        {
          String paraName = paraKeyValue[i.intValue()].substring(0, iPos.intValue());
          String paraValue = paraKeyValue[i.intValue()].substring(iPos.intValue() + 1);
          paras.put(paraName.toLowerCase(), paraValue.trim());
        }
      }
      ParserAction(paras);
    }
    else if (dbtype.indexOf("&") != -1)
    {
      // This branch is reached only when no '@' is present, so a string with both separators is
      // split on '@' alone.
      System.out.println("fullpara:" + dbtype.replaceAll("(?i)password=[^&]*", "password=***"));
      Map paras = new HashMap();
      String[] paraKeyValue = dbtype.split("&");
      Integer i = Integer.valueOf(0);
      for (; i.intValue() < paraKeyValue.length; i = Integer.valueOf(i.intValue() + 1))
      {
        Integer iPos = Integer.valueOf(paraKeyValue[i.intValue()].indexOf("="));
        if (iPos.intValue() != -1)
        {
          String paraName = paraKeyValue[i.intValue()].substring(0, iPos.intValue());
          String paraValue = paraKeyValue[i.intValue()].substring(iPos.intValue() + 1);
          paras.put(paraName.toLowerCase(), paraValue.trim());
        }
      }
      ParserAction(paras);
    }
    else
    {
      System.out.println("dbtype:" + dbtype + ",dealType:" + dealType + ",objDefSql:" + objDefSql);
      
      ProcParser procParser = new ProcParser();
      procParser.Init(dbtype, dealType, "", "");
      procParser.startBatchProcParser(objDefSql);
      // Only this branch closes connections here; the other branches reach CloseConnection at the
      // end of the Map form.
      CloseConnection();
    }
    return Integer.valueOf(0);
  }
  
  /**
   * Delegates to a new ProcParser and returns its result unchanged.
   */
  public static Object GetTabSelectFeild(String sqlText, String dealType)
  {
    ProcParser procParser = new ProcParser();
    return procParser.GetTabSelectFeild(sqlText, dealType);
  }
  
  /**
   * Dispatches on the "dealtype" key, so a map passed in directly must use lowercase keys. The
   * seven ProcParser modes go to ProcParser.start. The other known types run FTP, log, XML,
   * transfer or file jobs, and an unknown type does nothing. It returns "ok" unless a branch sets
   * result.
   */
  public static Object ParserAction(Map Paras)
  {
    String result = "ok";
    String dealType = (String)Paras.get("dealtype");
    System.out.println("ParserAction start:dealtype=" + dealType);
    if ((!"toxmlfile".equalsIgnoreCase(dealType)) && (!"allmaptodb".equalsIgnoreCase(dealType))
        && (!"tabmaptodb".equalsIgnoreCase(dealType)) && (!"fieldmaptodb".equalsIgnoreCase(dealType))
        && (!"stepinfo".equalsIgnoreCase(dealType)) && (!"zbparser".equalsIgnoreCase(dealType))
        && (!"regexparser".equalsIgnoreCase(dealType)))
    {
      if ("scanftpdir".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        // Each toString throws NullPointerException when its key is missing, so the FTP branches
        // need all of the keys read here.
        String host = Paras.get("host").toString();
        int port = Integer.parseInt(Paras.get("port").toString());
        String username = Paras.get("username").toString();
        String password = Paras.get("password").toString();
        String remotepath = Paras.get("remotepath").toString();
        String toTable = Paras.get("totable").toString();
        
        FtpHelperConfig config = new FtpHelperConfig(host, port, username, password);
        
        FtpHelper ftpHelper = FtpHelper.getFtpHelper();
        ftpHelper.setConfig(config);
        ftpHelper.connect();
        // insertToDB casts each entry to a String array and reads indexes 0 to 4.
        List files = ftpHelper.listFilesAttribute(remotepath, true);
        try
        {
          insertToDB(files, toTable, "", "");
        }
        catch (Exception e)
        {
          System.out.println("日志文件入库失败!");
          e.printStackTrace();
        }
        finally
        {
          // disconnect is in finally, so the FTP session closes even when the insert fails. The
          // insert's failure is printed and the branch still returns ok.
          ftpHelper.disconnect();
        }
      }
      else if ("downftpfile".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String host = Paras.get("host").toString();
        int port = Integer.parseInt(Paras.get("port").toString());
        String username = Paras.get("username").toString();
        String password = Paras.get("password").toString();
        String localpath = Paras.get("localpath").toString();
        String remotepath = Paras.get("remotepath").toString();
        
        FtpHelperConfig config = new FtpHelperConfig(host, port, username, password);
        
        FtpHelper ftpHelper = FtpHelper.getFtpHelper();
        ftpHelper.setConfig(config);
        ftpHelper.connect();
        
        ftpHelper.down(remotepath, new File(localpath));
        
        ftpHelper.disconnect();
      }
      else if ("parserproclog".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String host = Paras.get("host").toString();
        int port = Integer.parseInt(Paras.get("port").toString());
        String username = Paras.get("username").toString();
        String password = Paras.get("password").toString();
        String localpath = Paras.get("localpath").toString();
        String remotepath = Paras.get("remotepath").toString();
        // This local metaprj shadows the static field, which stays unchanged.
        String metaprj = (String)Paras.get("metaprj");
        String procname = (String)Paras.get("procname");
        String dbname = (String)Paras.get("dbname");
        String schema = (String)Paras.get("schema");
        String cycleid = (String)Paras.get("cycleid");
        String getprocmeta = (String)Paras.get("getprocmeta");
        // "".equals(null) is false, so the null test that follows still catches a missing value
        // and applies the default _hb.
        if (("".equals(metaprj)) || (metaprj == null)) {
          metaprj = "_hb";
        }
        if (("".equals(getprocmeta)) || (getprocmeta == null)) {
          getprocmeta = "n";
        }
        FtpHelperConfig config = new FtpHelperConfig(host, port, username, password);
        
        FtpHelper ftpHelper = FtpHelper.getFtpHelper();
        ftpHelper.setConfig(config);
        ftpHelper.connect();
        
        ftpHelper.down(remotepath, new File(localpath));
        
        ftpHelper.disconnect();
        // Underscores are removed, so the default _hb selects the log parser class
        // parser.ProcLogParserhb.
        if (metaprj.indexOf("_") != -1) {
          metaprj = metaprj.replace("_", "");
        }
        // This branch runs its statements through a JdbcTemplate built without a name rather than
        // through execSql. The proc name is therefore embedded with quoteLiteral instead of bound.
        JdbcTemplate jdbcTemplate = new JdbcTemplate();
        jdbcTemplate.execute("delete from PROC_STEP_LOG_TMP");
        ProcParser.getProcLog(localpath, "parser.ProcLogParser" + metaprj);
        
        jdbcTemplate.execute("update PROC_STEP_LOG_TMP set proc_Name='" + quoteLiteral(procname) + "'");
        jdbcTemplate.execute("delete from PROC_STEP where proc_Name='" + quoteLiteral(procname) + "'");
        jdbcTemplate.execute("insert into proc_step(proc_name,step_seq,step_type,sql_text) select proc_name,step_seq,1,sql_text from  PROC_STEP_LOG_TMP ");
        // A proc row is inserted only when none exists for the name, so a rerun keeps the existing
        // row and its state.
        if (getSqlRowCount("select proc_name from proc where proc_name=?", "", procname).intValue() == 0) {
          jdbcTemplate.execute("insert into proc(proc_name,state,proctype,DEPLOYER)values('" + quoteLiteral(procname) + "','待审核','tcl','Y')");
        }
        // With getprocmeta y, the work runs in three passes: table mappings, catalog columns, then
        // field mappings. getProcTabMeta reads the TRANSDATAMAP rows written by the first pass.
        // Any other value runs one full parse.
        if ("y".equalsIgnoreCase(getprocmeta))
        {
          System.out.println("程序解析开始,表级关系建立\n");
          ParserProc(procname, schema, "tabmaptodb");
          
          System.out.println("程序解析开始,提取相关表结构信息\n");
          getProcTabMeta(procname, dbname, cycleid);
          
          System.out.println("程序解析开始,建立字段级映射关系\n");
          ParserProc(procname, schema, "fieldmaptodb");
          
          System.out.println("程序解析结束");
        }
        else
        {
          System.out.println("开始解析程序日志");
          ParserProc(procname, schema, "allmaptodb");
          System.out.println("结束解析程序日志");
        }
      }
      else if ("parserprocdblog".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        // Works like parserproclog but starts from rows already in PROC_STEP_LOG_TMP for this
        // proc. Nothing is downloaded, the temp table is not cleared, and the statements bind the
        // name through execSql.
        boolean bResult = true;
        String procname = (String)Paras.get("procname");
        String dbname = (String)Paras.get("dbname");
        String schema = (String)Paras.get("schema");
        String cycleid = (String)Paras.get("cycleid");
        String getprocmeta = (String)Paras.get("getprocmeta");
        if (("".equals(getprocmeta)) || (getprocmeta == null)) {
          getprocmeta = "n";
        }
        System.out.println("dealtype = parserprocdblog,procName=" + procname + ",dbname=" + dbname + ",schema=" + schema + "cycleid=" + cycleid + "getprocmate=" + getprocmeta);
        
        execSql("delete from PROC_STEP where proc_Name=?", procname);
        execSql("insert into proc_step(proc_name,step_seq,step_type,sql_text) select proc_name,step_seq,1,sql_text from  PROC_STEP_LOG_TMP where proc_name=?", procname);
        if (getSqlRowCount("select proc_name from proc where proc_name=?", "", procname).intValue() == 0) {
          execSql("insert into proc(proc_name,state,proctype,DEPLOYER)values(?,'待审核','tcl','Y')", procname);
        }
        if ("y".equalsIgnoreCase(getprocmeta))
        {
          System.out.println("程序解析开始,表级关系建立\n");
          ParserProc(procname, schema, "tabmaptodb");
          
          System.out.println("程序解析开始,提取相关表结构信息\n");
          getProcTabMeta(procname, dbname, cycleid);
          
          System.out.println("程序解析开始,建立字段级映射关系\n");
          ParserProc(procname, schema, "fieldmaptodb");
          
          System.out.println("程序解析结束");
        }
        else
        {
          System.out.println("开始解析程序日志");
          ParserProc(procname, schema, "allmaptodb");
          System.out.println("结束解析程序日志");
        }
      }
      else if ("procreverse".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        // The result becomes whatever ProcSteptoXML builds for the proc and project.
        String procname = (String)Paras.get("procname");
        String metaprj = (String)Paras.get("metaprj");
        
        ProcSteptoXML procSteptoXML = new ProcSteptoXML();
        result = procSteptoXML.reverseProcStep(procname, metaprj);
      }
      else if ("getprocxml".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String procname = (String)Paras.get("procname");
        result = getProcParserXML(procname);
      }
      else if ("getprocxmlfile".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String procname = (String)Paras.get("procname");
        result = getProcParserXML(procname);
        
        String fileName = System.getProperty("user.dir");
        
        // The path is the WEBSERPATH config value followed by tmp\ and the proc name with .xml,
        // joined exactly as the text reads.
        fileName = getConfigVal("WEBSERPATH") + "tmp\\" + procname + ".xml";
        
        System.out.println("getprocxmlfile,xmlfile=" + fileName);
        try
        {
          // A name containing / or \ is refused before writing, so the file name stays a single
          // segment and the result becomes err.
          if ((procname != null) && ((procname.indexOf("/") != -1) || (procname.indexOf("\\") != -1))) {
            throw new IOException("invalid procname:" + procname);
          }
          writeToFile(fileName, result);
          result = fileName;
        }
        catch (IOException e)
        {
          result = "err";
          e.printStackTrace();
        }
      }
      else if ("dimtab".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String subtype = (String)Paras.get("subtype");
        String objdefSql = (String)Paras.get("objdefsql");
        result = DimtabGather.Start(subtype, objdefSql);
      }
      else if ("getproclog".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        // Clears PROC_STEP_LOG_TMP and loads localfile with the parser class, which defaults to
        // sqlParser.ProcLogParserqh. Only when isparser is exactly lowercase y is the map handed
        // to MetaParserController.parserLog.
        String localfile = (String)Paras.get("localfile");
        String parserClass = (String)Paras.get("parserclass");
        String isParser = (String)Paras.get("isparser");
        execSql("delete from PROC_STEP_LOG_TMP");
        if (("".equals(parserClass)) || (parserClass == null)) {
          parserClass = "sqlParser.ProcLogParserqh";
        }
        ProcParser.getProcLog(localfile, parserClass);
        if ("y".equals(isParser))
        {
          MetaParserController mpc = new MetaParserController();
          // When in_sql is empty, defaults point the controller at the temp table just filled,
          // with proc_name as the object name and sql_text as the SQL.
          if ("".equals(MapHelper.getVal("in_sql", Paras)))
          {
            Paras.put("in_sql", "select proc_name,sql_text from proc_step_log_tmp ");
            Paras.put("objname", "proc_name");
            Paras.put("sql_location", "sql_text");
            Paras.put("parser_type", "log");
          }
          try
          {
            mpc.parserLog(Paras);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      else if ("expxmi".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        // ExpXMI gets the default connection through its static field before the export runs.
        ExpXMI.conn = getConnection("");
        try
        {
          String provid = (String)Paras.get("provid");
          String updatereason = (String)Paras.get("updatereason");
          String updatedate = (String)Paras.get("updatedate");
          String filename = (String)Paras.get("filename");
          String version = (String)Paras.get("version");
          // Blank or missing values get defaults, and the date becomes today in yyyyMMdd form.
          if (("".equals(provid)) || (provid == null)) {
            provid = "10600";
          }
          if (("".equals(updatereason)) || (updatereason == null)) {
            updatereason = "两级元数据交换";
          }
          if (("".equals(updatedate)) || (updatedate == null))
          {
            Date today = new Date();
            SimpleDateFormat formats = new SimpleDateFormat("yyyyMMdd");
            updatedate = formats.format(today).toString();
          }
          if (("".equals(version)) || (version == null)) {
            version = "NG1-BASS2.0";
          }
          System.out.println("dealtype=expxmi,provid=" + provid + ",updatedate=" + updatedate + ",outfile=" + filename);
          ExpXMI.makeXML(provid, updatereason, updatedate, version, filename);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else if ("transdata".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        String sourDB = (String)Paras.get("sourdb");
        String sourSql = (String)Paras.get("soursql");
        String TargetDB = (String)Paras.get("targetdb");
        String targetTab = (String)Paras.get("targettab");
        String targetField = (String)Paras.get("targetfield");
        String Replace = (String)Paras.get("replace");
        
        boolean bReplace = false;
        // Replace mode is on only for replace=y, in any letter case. A TransData failure is
        // printed, and the branch still returns ok.
        if ("y".equalsIgnoreCase(Replace)) {
          bReplace = true;
        }
        try
        {
          TransData(sourDB, sourSql, TargetDB, targetTab, targetField, bReplace);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else if ("expfile".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        ExportFile expfile = new ExportFile();
        expfile.export(Paras);
      }
      else if ("impfile".equalsIgnoreCase((String)Paras.get("dealtype")))
      {
        DqBass1FileParser boiDataFileParser = new DqBass1FileParser();
        boiDataFileParser.parserBoiFile((String)Paras.get("pathname"), (String)Paras.get("filetype"));
      }
    }
    else
    {
      // These locals shadow the static fields, and this method does not call setDBType. The dbtype
      // goes only to ProcParser.start.
      String dbtype = (String)Paras.get("dbtype");
      String metaprj = (String)Paras.get("metaprj");
      String objDefSql = (String)Paras.get("objdefsql");
      
      System.out.println("dealtype = " + dealType + ",dbtype=" + dbtype + ",metaprj=" + metaprj + ",objDefSql=" + objDefSql);
      
      ProcParser procParser = new ProcParser();
      procParser.start(dealType, dbtype, metaprj, objDefSql);
    }
    // Runs after every branch that returns normally. Connections registered through setConnection
    // stay open.
    CloseConnection();
    return result;
  }
  
  /**
   * Empties tableName, then batch-inserts one row per list entry. Each entry is read as [0]
   * directory, [1] file name, [2] creator, [3] size and [4] time in yyyyMMddHHmmss form. SERV is
   * always the literal servid.
   */
  private static void insertToDB(List list, String tableName, String pixf, String time)
    throws Exception
  {
    JdbcTemplate jdbcTemplate = new JdbcTemplate();
    
    String sql = "delete from " + tableName;
    jdbcTemplate.execute(sql);
    
    sql = "insert into " + tableName + "(SERV,FILENAME,FILEDIR,FILESIZE,CREATER,STATE_DATE) values(?,?,?,?,?,?)";
    // The entries are copied into a final list so the anonymous setter can read them, and its size
    // sets the batch size.
    final List<String[]> fileList = new ArrayList();
    for (int i = 0; i < list.size(); i++)
    {
      String[] fields = (String[])list.get(i);
      fileList.add(fields);
    }
    jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter()
    {
      public int getBatchSize()
      {
        return fileList.size();
      }
      
      public void setValues(PreparedStatement ps, int index)
        throws SQLException
      {
        String[] fields = fileList.get(index);
        StatementCreatorUtils.setParameterValue(ps, 1, SqlTypeValue.TYPE_UNKNOWN, "servid");
        StatementCreatorUtils.setParameterValue(ps, 2, SqlTypeValue.TYPE_UNKNOWN, fields[1]);
        StatementCreatorUtils.setParameterValue(ps, 3, SqlTypeValue.TYPE_UNKNOWN, fields[0]);
        StatementCreatorUtils.setParameterValue(ps, 4, SqlTypeValue.TYPE_UNKNOWN, fields[3]);
        StatementCreatorUtils.setParameterValue(ps, 5, SqlTypeValue.TYPE_UNKNOWN, fields[2]);
        // When the time cannot be parsed, getsqlDate returns null and the column is set to SQL
        // NULL.
        StatementCreatorUtils.setParameterValue(ps, 6, SqlTypeValue.TYPE_UNKNOWN, MainParser.getsqlDate(fields[4], "yyyyMMddHHmmss"));
      }
    });
  }
  
  /**
   * Parses the text with the given pattern and returns a Timestamp, or null on a ParseException.
   * With pattern yyyyMMddHHmmss, fourteen digits give a value to the second.
   */
  public static Timestamp getsqlDate(String stringdate, String format)
  {
    Timestamp dd = null;
    SimpleDateFormat df = null;
    try
    {
      df = new SimpleDateFormat(format);
      Date cDate = df.parse(stringdate);
      dd = new Timestamp(cDate.getTime());
    }
    catch (ParseException e) {}
    return dd;
  }
  
  /**
   * Prints usage text with sample dealtype strings in the '&'-separated form that
   * ParserAction(String, String, String) splits into a map.
   */
  public static void showHelp()
  {
    System.out.println("welcome you ....欢迎使用示例sql解析器....");
    System.out.println("环境要求 1:安装了jdk1.5以上版本 2:当前目录存在数据库连接配置文件(dirdbconfig.xml) 3:脚本预处理的配置文件:replace.properties");
    
    System.out.println("执行命令:在cmd下,进入当前目录执行:java -jar SqlParser.jar ");
    System.out.println("常见解析参数  ");
    System.out.println("解析程序:dealtype=allmaptodb&metaprj=_sh&dbtype=db2&objDefSql=select proc_name as objname,sql_text as sql,'db2info' dbuser,step_seq seq from PROC_STEP");
    System.out.println("解析指标:dealtype=zbparser&metaprj=_sh&dbtype=db2&objDefSql=select proc_name as objname,sql_text as sql,'db2info' dbuser,step_seq seq from PROC_STEP");
    System.out.println("解析日志:dealtype=getproclog&localfile=D:\\log20007\\&parserClass=sqlParser.ProcLogParserqh");
    System.out.println("更多详细方法参考帮助文档,,,");
  }
}
