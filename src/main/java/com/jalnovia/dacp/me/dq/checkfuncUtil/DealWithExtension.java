/*
 * Static helpers over the metadata database: they read and write per-table row counts keyed by
 * database, table and op_time, store threshold-check results, turn SQL output into strings and
 * shift yyyyMMdd dates. getValByObj ties the row-count methods together. It uses the stored count
 * when one exists, and otherwise counts through DealWithSql.datastic and stores the new value.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.check.DataCheck;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DealWithExtension {
    private static final Logger logger = LoggerFactory.getLogger(DealWithExtension.class);
    /**
     * 根据表名获取历史记录
     * @param op_time
     * @param dbname
     * @param objname
     * @return
     */
    public static int gitRowNum(String op_time,String dbname,String objname){
    	// Returns 0 both when no row is stored and when the query fails. getValByObj treats 0 as
    	// not yet recorded.
    	int rownum = 0;
    	String _sql = "SELECT  TAB_ROWNUM FROM  DAG_DQ_ROWSMARY WHERE DBNAME=? AND TAB_NAME=? AND OP_TIME=?";
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		try {
			rsList = new JdbcTemplate(DataCheck.METADB).queryForList(_sql, dbname, objname, op_time);
		} catch (Exception e) {
			logger.warn("执行SQL报错,SQL:" + _sql);
		}
        if (rsList.size() > 0) {
           Map<String, Object> _map = rsList.get(0);
           // Only the first row is read. The value is parsed through Float and truncated, so
           // "123.0" gives 123.
           rownum = (int) Float.parseFloat(_map.get("tab_rownum").toString());
           logger.info("历史记录数:" + rownum);
        }
    	
    	return rownum;
    }

    /**
     * 将表记录数写入记录数表
     */
    public static void setRowNum(String op_time,String dbname,String objname,String rownum){
    	String insertSql = "insert into DAG_DQ_ROWSMARY(OP_TIME,DBNAME,TAB_NAME,TAB_ROWNUM) VALUES(?,?,?,?)";
    	JdbcTemplate jdbcTemp = new JdbcTemplate(DataCheck.METADB);
        try {
        	// Deleting any row for the same database, table and op_time first makes a rerun
        	// replace the stored count rather than add a second one. Errors from either statement
        	// are only logged.
        	String deleteSql = "DELETE FROM  DAG_DQ_ROWSMARY WHERE DBNAME=? AND TAB_NAME=? AND OP_TIME=?";
        	jdbcTemp.update(deleteSql, new Object[]{dbname, objname, op_time});
            jdbcTemp.update(insertSql, new Object[]{op_time, dbname, objname, rownum});//操作时间，库名，表名，数量
        } catch (Exception e) {
            logger.warn("写入结果错误,SQL:"+insertSql);
        }    	
    }
    
 
    /**
     * 将阀值检查结果写入到结果表
     */
    public static void setScopeVal(String op_time,String xmlid,String metaid,String rulecode,String calval,String minval,String maxval,String rsult){
    	String insertSql = "insert into DAG_DQ_THRESHOLD(OP_TIME,XMLID,METAID,RULECODE,CAL_VAL,MIN_VAL,MAX_VAL,RESULT) VALUES(?,?,?,?,?,?,?,?)";
    	JdbcTemplate jdbcTemp = new JdbcTemplate(DataCheck.METADB);
        try {
        	// Uses the same delete-then-insert replacement, keyed on xmlid, metaid, rulecode and
        	// op_time.
        	String deleteSql = "DELETE FROM  DAG_DQ_THRESHOLD WHERE XMLID=? AND METAID=? AND RULECODE=? AND OP_TIME=?";
        	jdbcTemp.update(deleteSql, new Object[]{xmlid, metaid, rulecode, op_time});
            jdbcTemp.update(insertSql, new Object[]{op_time, xmlid, metaid,rulecode,calval,minval,maxval,rsult});
        } catch (Exception e) {
            logger.warn("写入阀值检查错误,SQL:"+insertSql);
        }
    }            

    /**
     * 将sql执行结果转换成字符
     *
     * @param dbname
     * @param sql
     * @return
     */
    public static String getValBySql(String dbname, String sql) {
        // Text containing both "select" and "from" in any case is run as a query, and a List, Map
        // or null result becomes "-1". Any other text is returned with every space removed, e.g.
        // "1 + 2" becomes "1+2".
        if ((sql.toLowerCase().contains("select")) && (sql.toLowerCase().contains("from"))) {            
            Object obj = DealWithSql.getSqlRs(dbname, sql);
            if ((obj instanceof List) || (obj instanceof Map) || obj == null) {
                return "-1";
            } else {
                return obj.toString();
            }
        } else {
            return sql.replaceAll(" ", "");//去所有空格
        }
    }    
        
    
    public static String getValByObj(String op_time,String dbname,String objname,String objsql,String timefield){
        String val = "";
        // Appends a filter on timefield equal to op_time, so objsql must already end in a
        // condition that " and" can extend.
        String sql = objsql + " and " + timefield + "='"+ op_time + "'";        
        val = String.valueOf(gitRowNum(op_time,dbname,objname));
        
        // val cannot be null here because String.valueOf(int) never returns null. A stored count
        // of 0 looks like a missing one, so such a table is recounted and rewritten on every call.
        if(val == null || val.equals("0")) {
        	//采集
        	val = String.valueOf(DealWithSql.datastic(dbname, sql));
        	setRowNum(op_time,dbname,objname,val);
        }
        return val;
    	
    }    
    
    public static String getYesterday(String dateStr){
    	SimpleDateFormat format =  new SimpleDateFormat("yyyyMMdd");  
    	String yesday= "";
    	try {
    		// On a parse failure the stack trace is printed and "" is returned.
    		Date date = format.parse(dateStr);
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(date);
    		calendar.add(Calendar.DATE, -1);//日期往前移一天
    		
    		yesday=format.format(calendar.getTime());
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return yesday;
    } 
    
    public static String getDateOfLastMonth(String dateStr){
    	SimpleDateFormat format =  new SimpleDateFormat("yyyyMMdd");  
    	String lsday= "";
    	try {
    		Date date = format.parse(dateStr);
            Calendar   c   =   Calendar.getInstance(); 
            c.setTime(date);
            // Calendar keeps the day within the shorter month, so a 31st moved into a 30-day month
            // becomes the 30th. As in getYesterday, a parse failure returns "".
            c.add(Calendar.MONTH, -1);
            
    		lsday=format.format(c.getTime());
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return lsday;
    }    
    
}
