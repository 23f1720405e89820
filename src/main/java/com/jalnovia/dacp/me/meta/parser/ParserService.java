/*
 * Turns a block of SQL text into table and field lineage maps. stratParser normalizes the text
 * with preParaSql, sets the shared vendor and parse mode through init, and splits the text on
 * semicolons. It rewrites merge, create-as and rename statements into insert-into-select form and
 * passes each supported statement to SqlParser, collecting its table and field maps. Settings live
 * in public static fields shared by every caller, so init must run before parsing, and concurrent
 * calls with different settings overwrite each other. Helpers derive schema names, date-pattern
 * table names and substrings, query a table list, and offer a regex-based parse.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import gudusoft.gsqlparser.EDbVendor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParserService {
    private static final Logger LOG = LoggerFactory.getLogger(ParserService.class);
	
	public static gudusoft.gsqlparser.EDbVendor DbVendor = EDbVendor.dbvdb2;
	public static String workdir = "d:\\temp\\";
	/**
	 * Holds shared, mutable state; every caller of the static helpers sees the same values.
	 */
	public static Map paraMap = null;
	public static Map tabFromFields = new HashMap();
	public static String defaultSchema = "";
	public static String dataSource = "defaultDB";
	public static String METAPRJ = "";
	public static String CycleID = "";
	/**
	 * Overwritten by init with the caller's dealType, then passed to every SqlParser.StartParser
	 * call in stratParser.
	 */
	public static String ParserType = "allmaptodb";
	public static JdbcTemplate jdbcTemplate = new JdbcTemplate();

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object and
	 * never null.
	 */
	private static ParserService parserService = new ParserService();    
    public static ParserService getInstance()
    {
        return parserService;
    }    
    
	/**
	 * Returns a map with responseCode ("200" when the text was non-empty, "404" when it normalizes
	 * to empty, "999" on any exception), responseMessage holding the list of table maps and
	 * responseMessage2 holding the list of field maps, with one entry per statement that produced
	 * a non-empty map.
	 */
	public Map stratParser(String objname,String oriSql,String dbType,String dealType)
	{
		Map result = new HashMap();
		String responseCode="";
		String responseMessage="";
		List<Map> maps = new ArrayList();
		List<Map> fileMaps = new ArrayList();
		
		try
		{
			String subsql="";
			// Lowercasing happens here, so the startsWith and indexOf keyword checks below only
			// need lowercase forms.
			String sqlText = preParaSql(oriSql);
			init(dbType,dealType);

			//按分号将sql拆分成多条语句
			if (! sqlText.equals("")){
			    String[] subsqls = sqlText.split(";");
			    String lawSql = "";
			    for (Integer i=0;i<subsqls.length;i++){
			    	Map m = new HashMap();
			    	Map feildmap = new HashMap();
			        //解析多条sql
			        subsql = subsqls[i].trim();

			    	//转化merge into语句
			    	if (subsql.startsWith("merge"))
			    	{
			    		// Captures the text between "merge into" and "using" as group 1 and the
			    		// parenthesised subquery as group 2. The pattern expects a
			    		// single-character alias after the closing parenthesis, e.g. "merge into t
			    		// a using (select x from s) b on (...)".
			    		Pattern p=Pattern.compile("merge into(.*?)using\\s*\\((.*?)\\)\\s.\\son\\s*\\(.*");
						Matcher matcher = p.matcher(subsql);
						List<String> items = new ArrayList<String>();
						Map<String, String> tableNamesAndAlias = new HashMap<String, String>();
						String target = "";
						String source = "";
						//应用正则表达式，获取表名称
						while (matcher.find()) {
							// Keeps only the first word of the target, dropping its alias; the
							// example above becomes "insert into t select x from s".
							target = matcher.group(1).trim().split("\\s+")[0];
							source = matcher.group(2);
							System.out.println(matcher.group(1));
						}
						String newSql = "insert into " + target + " " + source;
						subsql = newSql;
			    	}
			        //非select，insert,rename,create 部分，跳过不解析
			        if (subsql.startsWith("insert") || subsql.startsWith("select") || subsql.startsWith("rename") ||
			           ( subsql.startsWith("create") && subsql.indexOf(" view ") > 1 ) ||
			           ( subsql.startsWith("create") && subsql.indexOf(" select ") > 1 && subsql.indexOf(" from ") > 1 ) 
			        ){
			        	if ( (subsql.startsWith("create") && subsql.indexOf(" view ") > 1 ) ||
			        	     (subsql.startsWith("create") && subsql.indexOf(" select ") > 1) ){
			        		// Example: "create table t as select a from s" becomes "insert into  t
			        		// select a from s", so the parser sees the created table as an insert
			        		// target.
			        		subsql = subsql.replaceFirst("create","insert into ").replaceFirst(" view "," ").replaceFirst(" table "," ").replaceFirst(" as "," ");
			        		System.out.println("create as 转换 subsql:"+subsql);
			        	}
			        	if ( subsql.startsWith("rename")){
			        		//针对rename语句做处理, 如rename table p_promo_user_monthly to p_promo_user_monthly2017
			        		//转化为 insert into target select * from source语句
			        		String fromTab = getStringByRange(subsql," table "," to ");
			        		String toTab = getStringByRange(subsql," to ","");
			        		subsql = "insert into " + toTab +" select * from "+fromTab;
			        	}
			           if (!subsql.equals("")){
			        	    SqlParser sqlParser = new SqlParser();
			        	    //调用parser解析
			        	    if ( sqlParser.StartParser(subsql,ParserType) ){
			        	    	m = sqlParser.tabMapList;
			        	    	feildmap = sqlParser.fieldMapList;
			        	    }
			        	    //添加到解析结果列表
			        	    if ( !m.isEmpty() ){
			        	    	maps.add(m);
			        	    }
			        	    //添加到解析结果列表
			        	    if ( !feildmap.isEmpty() ){
			        	    	fileMaps.add(feildmap);
			        	    }
			        	}
			        }
			    }
			    responseCode = "200";
			} else responseCode = "404";
		}
	    catch(Exception e)
		{
			responseCode = "999";
			e.printStackTrace();
		}
		result.put("responseCode", responseCode);
		result.put("responseMessage", maps);   
		result.put("responseMessage2", fileMaps);   
		return result;
	}

	/**
	 * Replaces each run of exactly six digits with yyyymm and each run of exactly eight with
	 * yyyymmdd; runs of other lengths are left as they are. Example: "tab201701" becomes
	 * "tabyyyymm".
	 */
	public static String getModelTabName(String tabName){
	    char[] newCh = tabName.toCharArray();
	    String num=""; 
	    if ( (newCh[tabName.length()-1] <='9') && (newCh[tabName.length()-1] >='0')){
	    	// A trailing digit run would never reach the non-digit branch, so a non-digit tail is
	    	// appended to flush it; replacements are written into newCh, which keeps the original
	    	// length, so the tail is not returned.
	    	tabName=tabName+" end";
	    }
		char[] oldCh = tabName.toCharArray();
		for(int i=0;i<oldCh.length;i++){
			if(oldCh[i]>='0' && oldCh[i]<='9'){
				num+=oldCh[i];
			}
			else {
				if (num.length()==6) {
					// At position i the digit run occupies the six characters just before it, i-6
					// to i-1.
					newCh[i-6]='y';
					newCh[i-5]='y';
					newCh[i-4]='y';
					newCh[i-3]='y';
					newCh[i-2]='m';
					newCh[i-1]='m';
					num="";
				}
				else if (num.length() == 8){
					newCh[i-8]='y';
					newCh[i-7]='y';
					newCh[i-6]='y';
					newCh[i-5]='y';
					newCh[i-4]='m';
					newCh[i-3]='m';
					newCh[i-2]='d';
					newCh[i-1]='d';
					num="";
				}
				else {
					num="";
				}
			}
		}
	    return String.valueOf(newCh);
	}
	
	/**
	 * Returns the text after the first startStr up to the first toStr; an empty startStr means
	 * from the start, and an empty toStr means to the end. Example: ("rename table a to b", "
	 * table ", " to ") gives "a".
	 */
	public static String getStringByRange(String strText,String startStr,String toStr){
		Integer startPos=0;
		Integer endPos=strText.length();
		if (! startStr.equals("")){
			startPos = strText.indexOf(startStr)+startStr.length();
		}
		if (! toStr.equals("")){
			endPos = strText.indexOf(toStr);
		}
		if (startPos == -1 || endPos == -1 ){
            return "";
		}
		return strText.substring(startPos,endPos);
	}


	/**
	 * Example: with defaultSchema "dw", "t1" becomes "dw.t1", while "ods.t1" is returned
	 * unchanged.
	 */
	public static String getFullTabname(String tabName){
		//如果没有缺省 schema,返回原表名
		if ( defaultSchema.equalsIgnoreCase("") ) return tabName;
		
		//如果已经包含 . , 返回原表名
		if ( tabName.indexOf(".") != -1) return tabName;
		
		//否则返回缺省schema+表名
		return defaultSchema+"."+tabName;
	}

	/**
	 * Example: "dw.t1" gives "dw"; a name without a dot gives "".
	 */
	public static String getTabSchemaName(String tabName){
		if ( tabName.indexOf(".") == -1){
			return "";
		}
		
		return tabName.substring(0, tabName.indexOf("."));
	}
	
	/**
	 * Serializes the parser's tabSelectFieldMap to JSON whether or not StartParser succeeded.
	 */
	public static String GetTabSelectFeild(String sqlText,String dealType) {
        SqlParser sqlParser = new SqlParser();
        //调用parser解析
        sqlParser.StartParser(sqlText,dealType);
		return JsonHelper.getInstance().write(sqlParser.tabSelectFieldMap);
	}
	
	public String preParaSql(String sqltext){
		if (sqltext.equals("")) return sqltext;
 		sqltext = sqltext.toLowerCase();
		// Converts full-width (ideographic) spaces to ordinary spaces before whitespace is
		// collapsed.
		while(sqltext.indexOf('　') != -1){
		 	sqltext=sqltext.replace('　',' ');
		 } 
        sqltext = sqltext.replaceAll("\t","  ");
        sqltext = sqltext.replaceAll("\r","  ");
        sqltext = sqltext.replaceAll("\\n","  ");

        // Repeats until no double space remains after the first character; each pass halves longer
        // runs, so four spaces take two passes.
        while ( sqltext.indexOf("  ")>0 ){
        	sqltext = sqltext.replaceAll("  "," ");
        }

        return sqltext.toLowerCase().trim();
	}
	
	/**
	 * Returns the regex parser's table map on success and an empty map otherwise, never null.
	 */
	public Map regexParser(String subsql, List tabFileList){
		SqlRegexParser sqlRegexParser = new SqlRegexParser();
		Map map = new HashMap();
		//调用parser解析
		if ( sqlRegexParser.StartParser(subsql,tabFileList) ){
        	map = sqlRegexParser.tabMapList;
        	System.out.println("正则表达式解析成功!!!");
        	return map;
        }				
		System.out.println("警告,无法用正则表达式解析:"+"sql="+subsql);
	    return map;
	}
	
	public List findAllTable(){
		List tabFileList = new ArrayList();
		// METAPRJ is appended directly to the table name, so it acts as a table-name suffix.
		String fieldsql = "select DATANAME from TABLEFILE"+METAPRJ;
		System.out.println("fieldsql="+fieldsql);

		Connection conn= MainParser.getConnection("");
	    ResultSet rs = null;
	    Statement stat = null; 
		try {
	        stat = conn.createStatement();
	        rs = stat.executeQuery(fieldsql);
	        while (rs.next()){
	        	// Names are lowercased to match the lowercase SQL produced by preParaSql.
	        	tabFileList.add(rs.getString(1).toLowerCase());
	        }
	    } catch (SQLException e) {
             e.printStackTrace();
        } catch (Throwable e) {
        	//其他异常忽略，返回已读取的表
	    }
	    // On any failure the list holds the names read before the error, possibly none.
	    return tabFileList;
	  }

	/**
	 * Sets the vendor on ProcParser, not on this class's DbVendor field. gbase and any
	 * unrecognized or null type both map to MySQL.
	 */
	public void init(String dbtype,String dealType){
	    //根据数据库类型设置 dbvendor
		if ( "db2".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvdb2;
	    }
		else if ( "oracle".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvoracle;
	    }
		else if ( "sqlserver".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvmssql;
	    }
		else if ( "mysql".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvmysql;
	    }
		else if ( "postgresql".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvpostgresql;
	    }
		else if ( "teradata".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvteradata;
	    }
		else if ( "sybase".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvsybase;
	    }
		else if ( "gbase".equalsIgnoreCase(dbtype)){
			ProcParser.DbVendor=EDbVendor.dbvmysql;
	    }
		else 
			ProcParser.DbVendor=EDbVendor.dbvmysql;

	    //设置处理方法
		ParserType=dealType;
	}
}
