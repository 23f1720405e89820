/*
 * Loads statistics from a source database into the temp fact table DQ_PARA_FACT_TEMP, adds
 * previous-day and previous-month comparison rates, merges the result into DQ_PARA_FACT, and runs
 * dimension-member and rate-threshold checks whose results go to DIM_RULE_RESULT. The constructor
 * fixes the current period and the previous-period ids that AddPara, getCheckDimString and the
 * check methods read later. AddPara drives the load: it empties the temp table, batch-inserts
 * current rows, lets exeUpateData store previous-period values in the _DRATE and _MRATE columns,
 * adds total rows, turns stored values into percentages, then updates or inserts into
 * DQ_PARA_FACT. Source names map to the positional DIM and ZB columns by index, so field order in
 * formatDef and in rule definitions decides which column is meant. CheckDimMeber and
 * CheckSampleRate parse a semicolon-separated rule definition and query the merged table.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.StringUtils;
import com.jalnovia.dacp.util.TaskDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * <strong>指标监控对象实现，该类的功能是通过指标监控对象的信息从</strong><br>
 * <strong>数据源获取指标监控对象的统计数据，并计算同比、环比及进行维度检查</strong><br>
 */

public class CheckStaticTab {

	/**
	 * Current period id; a length of 6 marks a monthly period, any other length a daily one.
	 */
	public String taskid = null;
	/**
	 * Previous-day id, set only for daily periods and null for monthly ones, which is why
	 * getCheckDimString switches to pmtaskid for monthly cycles.
	 */
	public String ptaskid = null;
	/**
	 * Previous-month id; it feeds the _MRATE columns and is the comparison period for monthly
	 * dimension checks.
	 */
	public String pmtaskid = null;
	public String pytaskid = null;
	/**
	 * M or D as chosen by the constructor; getCheckDimString uses it to pick the comparison
	 * period.
	 */
	public String cycletype = "";
	
	/**
	 * Lists current-period values of one DIM column, for the object's rule codes that have a total
	 * row this period, that have no row with the same object, rule code and value in the previous
	 * period. getCheckDimString replaces the text markers; the single ? binds the object name.
	 */
	private final static String addDimCheckSql = "select a.$dim$ from DQ_PARA_FACT a where a.op_time='&task_id' and a.rulecode in (select rulecode from DQ_PARA_FACT where objname=? and op_time='&task_id' and $wherecolum$) and not exists (select 1 from MD.DQ_PARA_FACT b where b.op_time='&ptask_id' and b.objname=a.objname and b.rulecode=a.rulecode and b.$dim$=a.$dim$)"; 
	/**
	 * Same shape reversed: previous-period values with no matching row in the current period, i.e.
	 * members that have disappeared.
	 */
	private final static String loseDimCheckSql = "select a.$dim$ from DQ_PARA_FACT a where a.op_time='&ptask_id' and a.rulecode in (select rulecode from DQ_PARA_FACT where objname=? and op_time='&task_id' and $wherecolum$) and not exists (select 1 from MD.DQ_PARA_FACT b where b.op_time='&task_id' and b.objname=a.objname and b.rulecode=a.rulecode and b.$dim$=a.$dim$)";
	
	/**
	 * Keys read from the formatDef JSON in AddPara; each value is a comma-separated list of source
	 * column names.
	 */
	public static String TIMEFIELD = "timefield";
	public static String DIMFIELD = "dimfield";
	public static String ZBFIELD = "zbfield";

	public static String STATICTABLE_TEMP = "DQ_PARA_FACT_TEMP";
	/**
	 * Prefix that AddPara completes with the DIM and ZB column lists, the closing parenthesis and
	 * the VALUES placeholders.
	 */
	public static String STATICTABLE_TEMP_INSERT_PIX_SQL = "INSERT INTO " + STATICTABLE_TEMP + "(OBJNAME,RULECODE,OP_TIME";
	/**
	 * Prefix that exeUpateData completes with a SET list and a WHERE clause.
	 */
	public static String STATICTABLE_TEMP_UPDATE_PIX_SQL = "UPDATE " + STATICTABLE_TEMP + " SET ";
	private static Logger logger = LoggerFactory.getLogger(CheckStaticTab.class);

	/**
	 * Derives previous-period ids through TaskDate.getTaskID with unit d, m or y and offset -1. A
	 * six-character id is monthly and leaves ptaskid null, so only month-over-month columns get
	 * filled for it.
	 */
	public CheckStaticTab(String taskid){
		this.taskid = taskid;
		if(taskid.length()  == 6){
			cycletype  = "M";
			this.pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
			this.pytaskid = TaskDate.getTaskID(taskid, "y", -1);
		}else{
			cycletype = "D";
			this.ptaskid = TaskDate.getTaskID(taskid, "d", -1);
			this.pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
			this.pytaskid = TaskDate.getTaskID(taskid, "y", -1);
			
		}
		
	}
	
	
	
	/**
	 * Appends suff after every comma-separated token by replacing that token throughout the
	 * string, keeping the commas. Example: ZB0_DRATE,ZB1_DRATE with ' = ? ' gives 'ZB0_DRATE = ?
	 * ,ZB1_DRATE = ? '. A null argument returns null.
	 */
	public String getSubUpdateSql(String string,String suff){
		if(string == null || suff == null){
			return null;
		}
		
		String resultSting = string;
		String[] str = string.split(",");
		for(String temp:str){
			resultSting = resultSting.replace(temp, temp+suff);
		}
		
		return resultSting;
	}

	/**
	 * Adds one ',?' per element and closes the VALUES list only when flag is true. Example: a
	 * prefix ending in 'values(?,?,?' plus two dims and then one ZB with flag true gives
	 * 'values(?,?,?,?,?,?)'.
	 */
	public String getReplaceSQL(String pixSql, String[] str,boolean flag) {
		if (str != null && str.length > 0) {
			for (int i=0;i<str.length;i++) {
				pixSql += ",?";
			}
		}
		if(flag){
			pixSql = pixSql + ")";
		}
		return pixSql;
	}

	/**
	 * Re-keys map by position: the i-th name in sortColum receives the SQL type stored under the
	 * lowercased i-th name of mapColum, in mapColum order. Names absent from map are dropped; a
	 * null argument or unequal name counts returns null. exeUpateData uses it to key target types
	 * by source column name so values can be looked up in the source result set.
	 */
	private Map<String, Integer> getSortColumnsMap(Map<String, Integer> map, String sortColum, String mapColum) {
		if (map == null || sortColum == null || mapColum == null) {
			return null;
		}

		String[] _sortColum = sortColum.split(",");
		String[] _mapColum = mapColum.split(",");
		if (_sortColum.length != _mapColum.length) {
			return null;
		}
		Map<String, Integer> resultMap = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < _mapColum.length; i++) {
			if (map.containsKey(_mapColum[i].toLowerCase())) {
				resultMap.put(_sortColum[i], map.get(_mapColum[i].toLowerCase()));
			}
		}
		return resultMap;

	}

	// 获取目标表待插入的字段类型
	private Map<String, Integer> getTargetColumnsMap(final JdbcTemplate targJt,final String migInTabname, final String migInColumns) {
		// The always-false predicate returns no rows, so only the metadata is read to learn column
		// names and java.sql.Types codes. Names are lowercased and kept in table order; a null or
		// empty column list keeps every column.
		return (Map<String, Integer>) targJt.query("select * from " + migInTabname + " where 1=2", new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				Set<String> migInColumnsSet = new HashSet<String>();
				if (migInColumns != null && migInColumns.length() > 0) {
					String[] migInColumnsArr = migInColumns.split(",");
					for (int i = 0; i < migInColumnsArr.length; i++) {
						if (migInColumnsArr[i].trim().length() > 0) {
							migInColumnsSet.add(migInColumnsArr[i].trim().toLowerCase());
						}
					}
				}
				ResultSetMetaData rsmd = rs.getMetaData();
				Map<String, Integer> tagColumnsMap = new LinkedHashMap<String, Integer>();
				String key = null;
				for (int i = 0; i < rsmd.getColumnCount(); i++) {
					key = rsmd.getColumnName(i + 1).toLowerCase();
					if (migInColumnsSet.size() == 0 || migInColumnsSet.contains(key)) {
						tagColumnsMap.put(key, rsmd.getColumnType(i + 1));
					}
				}
				return tagColumnsMap;
			}
		});
	}

	/**
	 * 生成一条记录的插入语句参数
	 */
	private List<Object> genInsertArguments(final ResultSet rs, final Map<String, Integer> targetColumnsMap) throws SQLException {
		// Collects values in source column order for columns present in targetColumnsMap. A String
		// bound for a BLOB column is turned into bytes with the platform default charset.
		List<Object> args = new ArrayList<Object>();
		ResultSetMetaData rsmd = rs.getMetaData();
		String columnName = null;
		Object obj = null;
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			columnName = rsmd.getColumnName(i + 1).toLowerCase();
			if (targetColumnsMap.containsKey(columnName)) {
				obj = JdbcUtils.getResultSetValue(rs, i + 1);
				if (Types.BLOB == targetColumnsMap.get(columnName).intValue() && obj instanceof String) {
					obj = ((String) obj).getBytes();
				}
				args.add(obj);
			}
		}
		return args;
	}

	/**
	 * 按目标字段的顺序生成一条记录的语句参数
	 */
	private List<Object> genInsertArgumentsBySort(ResultSet rs, final Map<String, Integer> targetColumnsMap) throws SQLException {
		// Builds arguments in the key order of targetColumnsMap rather than source order, which
		// lets the bind order follow the target SQL. Each key takes the first source column whose
		// name matches ignoring case; a key with no match adds nothing, so the list can be shorter
		// than the map.
		List<Object> args = new ArrayList<Object>();

		ResultSetMetaData rsmd = rs.getMetaData();

		Set<String> key = targetColumnsMap.keySet();
		Iterator<String> it = key.iterator();

		String s = null;
		String columnName = null;
		Object obj = null;
		while (it.hasNext()) {
			s = it.next();
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				columnName = rsmd.getColumnName(i + 1);

				if (columnName.equalsIgnoreCase(s)) {

					obj = JdbcUtils.getResultSetValue(rs, i + 1);
					if (Types.BLOB == targetColumnsMap.get(s).intValue() && obj instanceof String) {
						obj = ((String) obj).getBytes();
					}
					args.add(obj);
					break;
				}
			}
		}
		return args;
	}

	// get migInColumns from insertSql
	public String getMigInColumns(String string, String stringSpilt) {

		// Returns the text between the first occurrence of the first delimiter and the first
		// occurrence of the second. With () on AddPara's insert SQL this yields
		// OBJNAME,RULECODE,OP_TIME,DIM0,... because the first ')' closes the column list before
		// 'values('. A delimiter string not exactly two characters long returns null; string must
		// contain both characters in that order.
		String _str = string;
		if (stringSpilt == null || stringSpilt.length() <= 0
				|| stringSpilt.length() != 2) {
			return null;
		}
		char[] _byte = stringSpilt.toCharArray();

		_str = _str.substring(_str.indexOf(_byte[0]) + 1, _str.indexOf(_byte[1]));
		return _str;

	}

	/**
	 * Generates positional names from the count of _fields, ignoring the names unless flag is set.
	 * Example: city,area with pix DIM gives DIM0,DIM1; with flag true it gives 'city' DIM0,'area'
	 * DIM1, literals aliased to those columns with inner single quotes doubled. Null _fields or
	 * pix returns null; the trailing comma is cut with substring, so _fields needs at least one
	 * element.
	 */
	public String getColumnsName(String[] _fields,String pix, String suff, boolean flag) {
		String resultStr = null;
		if (_fields == null || pix == null) {
			return resultStr;
		}
		resultStr = "";
		for (int i = 0; i < _fields.length; i++) {
			if(!flag){
				resultStr +=  pix+i+suff+",";
			}else{
				String value = _fields[i] == null ? null : _fields[i].replace("'", "''");
				resultStr += "'"+ value + "' "+pix+i+suff+",";
			}
		}
		resultStr = resultStr.substring(0, resultStr.length() - 1);
		return resultStr;
	}

	/**
	 * Renames generated column keys back to the source field names, mutating and returning map. A
	 * single field replaces pix itself, or pix0 when pix is absent. Several fields replace pix0, pix1 and so
	 * on. Because map is a LinkedHashMap, renamed keys move to the end.
	 */
	public Map<String, Integer> getReplaceFeild(Map<String, Integer> map, String[] str, String pix) {
		if (str == null) {
			return map;
		}
		Integer type = null;
		// Keys from getTargetColumnsMap are lowercase, so pix is lowered to match them.
		pix = pix.toLowerCase();
		if (str.length == 1) {
			String key = map.containsKey(pix) ? pix : pix + 0;
			if (map.containsKey(key)) {
				type = map.get(key);
				map.remove(key);
				map.put(str[0].toLowerCase(), type);
			}
		} else {
			for (int i = 0; i < str.length; i++) {
				if (map.containsKey(pix + i)) {
					type = map.get(pix + i);
					map.remove(pix + i);
					map.put(str[i].toLowerCase(), type);
				}
			}
		}

		return map;
	}

	/**
	 * Fills previous-period values: runs sql, the source query for an earlier period, and for each
	 * row updates the temp row with the same DIM values, OBJNAME and RULECODE, writing its ZB
	 * values into the ZBi plus suff columns. OP_TIME is not matched; AddPara empties and refills
	 * the temp table before calling this, so those rows hold the current period. Returns true when
	 * at least one source row was read, whether or not any temp row matched.
	 */
	@SuppressWarnings("unchecked")
	public boolean exeUpateData(final String sql, String dbname,
			final String timefield, final String dimfields,
			final String zbfields, final String suff, 
			final String objname, final String rulecode) {
		boolean flag = false;
		final JdbcTemplate targJt = new JdbcTemplate("");
		JdbcTemplate sourJt = new JdbcTemplate(dbname);
		
		// Positional names: dims become DIM0,DIM1,... and ZB names take suff, e.g.
		// ZB0_DRATE,ZB1_DRATE.
		final String _dimfields = getColumnsName(dimfields.split(","), "DIM","",false);
		final String _zbfields = getColumnsName(zbfields.split(","), "ZB",suff,false);
		// Turns DIM0,DIM1 into 'DIM0 = ? and,DIM1 = ? and' and then, with commas blanked, 'DIM0 =
		// ? and DIM1 = ? and'; the trailing and joins the OBJNAME condition added below.
		final String _dimfieldSql = getSubUpdateSql(_dimfields," = ? and").replace(","," ");
		final String _zbfieldSql = getSubUpdateSql(_zbfields," = ? ");
		
		int successCount = -1 ;
		successCount = (Integer)sourJt.query(sql,new ResultSetExtractor(){
	           public Integer extractData(final ResultSet rst)throws SQLException,DataAccessException {
	               int successCount = 0;
	               String updateSql = STATICTABLE_TEMP_UPDATE_PIX_SQL;
	               // For two ZBs and two dims the statement reads UPDATE DQ_PARA_FACT_TEMP SET
	               // ZB0_DRATE = ? ,ZB1_DRATE = ?  where DIM0 = ? and DIM1 = ? and OBJNAME=? and
	               // RULECODE=?.
	               updateSql += _zbfieldSql + " where " + _dimfieldSql;
	               
	               updateSql += " OBJNAME=? and RULECODE=? ";
	               String migInColumns =  _zbfields+","+_dimfields;

	               //获取目标表待插入的字段类型
	               Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt,STATICTABLE_TEMP, migInColumns);
	               // Keys the types by source name with ZB names first and dims after, matching
	               // the SET values and then the WHERE values; objname and rulecode are appended
	               // per row for the last two placeholders.
	               Map<String, Integer> tarHashMap = getSortColumnsMap(targetColumnsMap,zbfields+","+dimfields ,_zbfields+","+_dimfields);
	               List<Object[]> batchArgs = new ArrayList<Object[]>(100);
	               
	               while (rst.next()) {
	            	   //取出数据
	            	   List<Object> args = genInsertArgumentsBySort(rst,tarHashMap);
	            	   args.add(objname);
	            	   args.add(rulecode);
	            	   if (logger.isDebugEnabled()) {
	            		  logger.debug("sql语句：" + updateSql + ",Bindvals:" + Arrays.toString(args.toArray()));
	            	   }
	            	   batchArgs.add(args.toArray());
	            	   successCount++;
	            	   //每100条批量提交一次
	                   if (successCount % 100 == 0) {
	                	   // Flushes every 100 rows and clears the buffer; 250 rows go out as
	                	   // batches of 100 and 100 here, then 50 after the loop.
	                	   targJt.batchUpdate(updateSql,batchArgs);
	                       batchArgs.clear();
	                   }
                   }
                   // Sends the remaining rows, fewer than 100.
                   if (batchArgs.size() > 0) {
            	   targJt.batchUpdate(updateSql,batchArgs);
                   }
	        	   return successCount;
	           }
	       });

		if(successCount > 0){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Converts the stored previous-period values into percentage change relative to the current
	 * value, computed as (prev-cur)/(cur+0.001)*100. The 0.001 avoids division by zero, so cur=0
	 * with prev=5 gives 500000.
	 */
	private String getRateSQL(){
		StringBuffer sql = new StringBuffer("");
		sql.append("select OBJNAME,RULECODE,OP_TIME,DIM0,DIM1,DIM2,DIM3,DIM4,DIM5,");
		sql.append("ZB0,ZB1,ZB2,ZB3,ZB4,ZB5,ZB6,ZB7,ZB8,");
		// A row with no stored previous value keeps NULL here instead of a rate.
		sql.append("(case when ZB0_DRATE is null then null else (ZB0_DRATE-ZB0)/(zb0+0.001)*100 end) ZB0_DRATE,");
		sql.append("(case when ZB1_DRATE is null then null else (ZB1_DRATE-ZB1)/(ZB1+0.001)*100 END) ZB1_DRATE,");
		sql.append("(case when ZB2_DRATE is null then null else (ZB2_DRATE-ZB2)/(ZB2+0.001)*100 END) ZB2_DRATE,");
		sql.append("(case when ZB3_DRATE is null then null else (ZB3_DRATE-ZB3)/(ZB3+0.001)*100 END) ZB3_DRATE,");
		sql.append("(case when ZB4_DRATE is null then null else (ZB4_DRATE-ZB4)/(ZB4+0.001)*100 END) ZB4_DRATE,");
		sql.append("(case when ZB5_DRATE is null then null else (ZB5_DRATE-ZB5)/(ZB5+0.001)*100 END) ZB5_DRATE,");
		sql.append("(case when ZB6_DRATE is null then null else (ZB6_DRATE-ZB6)/(ZB6+0.001)*100 END) ZB6_DRATE,");
		sql.append("(case when ZB7_DRATE is null then null else (ZB7_DRATE-ZB7)/(ZB7+0.001)*100 END) ZB7_DRATE,");
		sql.append("(case when ZB8_DRATE is null then null else (ZB8_DRATE-ZB8)/(ZB8+0.001)*100 END) ZB8_DRATE,");
		sql.append("(case when ZB0_MRATE is null then null else (ZB0_MRATE-ZB0)/(zb0+0.001)*100 end) ZB0_MRATE,");
		sql.append("(case when ZB1_MRATE is null then null else (ZB1_MRATE-ZB1)/(ZB1+0.001)*100 END) ZB1_MRATE,");
		sql.append("(case when ZB2_MRATE is null then null else (ZB2_MRATE-ZB2)/(ZB2+0.001)*100 END) ZB2_MRATE,");
		sql.append("(case when ZB3_MRATE is null then null else (ZB3_MRATE-ZB3)/(ZB3+0.001)*100 END) ZB3_MRATE,");
		sql.append("(case when ZB4_MRATE is null then null else (ZB4_MRATE-ZB4)/(ZB4+0.001)*100 END) ZB4_MRATE,");
		sql.append("(case when ZB5_MRATE is null then null else (ZB5_MRATE-ZB5)/(ZB5+0.001)*100 END) ZB5_MRATE,");
		sql.append("(case when ZB6_MRATE is null then null else (ZB6_MRATE-ZB6)/(ZB6+0.001)*100 END) ZB6_MRATE,");
		sql.append("(case when ZB7_MRATE is null then null else (ZB7_MRATE-ZB7)/(ZB7+0.001)*100 END) ZB7_MRATE,");
		sql.append("(case when ZB8_MRATE is null then null else (ZB8_MRATE-ZB8)/(ZB8+0.001)*100 END) ZB8_MRATE ");
		// Reads every temp row, including the total rows from getSumInsertSql, so totals get rates
		// too.
		sql.append("  from DQ_PARA_FACT_TEMP ");
		
		return sql.toString();
	}
	
	/**
	 * Builds join conditions between aliases A and B. Example: DIM0,DIM1 becomes
	 * A.DIM0=B.DIM0,DIM1, then A.DIM0=B.DIM0,A.DIM1=B.DIM1, and with commas replaced A.DIM0=B.DIM0
	 * AND A.DIM1=B.DIM1.
	 */
	private String getUpdateWhereCron(String _dimfields){
		String  whereCum = _dimfields;
	    String[] temp = _dimfields.split(",");
		for(String string:temp){
			whereCum = whereCum.replace(string,"A."+string+"=B."+string);
		}	
		whereCum = whereCum.replace(",", " AND ");
		return whereCum;
	}
	
	/**
	 * Rewrites the temp table in place: each row gets its ZB values back unchanged and its _DRATE
	 * and _MRATE columns replaced by the percentages getRateSQL computes for the row with the same
	 * keys. EXISTS limits the update to rows with a partner; a row whose listed DIM values include
	 * NULL fails the equality and keeps its raw previous values. Each row must have one partner,
	 * since the scalar subquery fails when it returns several rows.
	 */
	private String getUpdateSql(String _dimfields){
		String whereCum = getUpdateWhereCron(_dimfields);
		StringBuffer sql = new StringBuffer("");
		sql.append("update DQ_PARA_FACT_temp A set (ZB0,ZB1,ZB2,ZB3,ZB4,ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,");
		sql.append("ZB5_DRATE,ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,");
		sql.append("ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE)= (select ZB0,ZB1,ZB2,ZB3,ZB4,ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,");
		sql.append("ZB5_DRATE,ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,");
		sql.append("ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE from (");
		sql.append(getRateSQL());
		sql.append(") B "); 
		sql.append(" WHERE A.OBJNAME=B.OBJNAME AND A.RULECODE=B.RULECODE AND A.OP_TIME=B.OP_TIME AND A.DIM0=B.DIM0");
		sql.append(" AND "+whereCum+" )");
		sql.append(" where exists (select 1 from (");
		sql.append(getRateSQL());
		sql.append(" ) B where A.OBJNAME=B.OBJNAME AND A.RULECODE=B.RULECODE AND A.OP_TIME=B.OP_TIME AND A.DIM0=B.DIM0");
		sql.append(" AND "+whereCum+" )");
		return sql.toString();
	}

	/**
	 * Copies all ZB and rate columns from the temp table onto DQ_PARA_FACT rows with the same
	 * OBJNAME, RULECODE, OP_TIME and listed DIM values; rows without a temp partner are left
	 * alone.
	 */
	public String updateFinalTableSql(String _dimfields){
		String updateSql = "update DQ_PARA_FACT A set (ZB0,ZB1,ZB2,ZB3,ZB4,";
		updateSql  = updateSql + "ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,ZB5_DRATE,";
		updateSql  = updateSql + "ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,";
		updateSql  = updateSql + "ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE)=(select ZB0,ZB1,ZB2,ZB3,ZB4,";
		updateSql = updateSql + "ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,ZB5_DRATE,";
		updateSql = updateSql + "ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,";
		updateSql = updateSql + "ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE from DQ_PARA_FACT_TEMP B where A.OBJNAME=B.OBJNAME";
		updateSql = updateSql+" AND A.RULECODE=B.RULECODE and A.OP_TIME=B.OP_TIME AND "+getUpdateWhereCron(_dimfields);
		updateSql  = updateSql+")   WHERE exists (select 1 from DQ_PARA_FACT_TEMP B where A.OBJNAME=B.OBJNAME";
		updateSql = updateSql+" AND A.RULECODE=B.RULECODE and A.OP_TIME=B.OP_TIME AND "+getUpdateWhereCron(_dimfields)+" )";
		return updateSql;
		
	}
	
	/**
	 * Adds the temp rows that have no DQ_PARA_FACT row with the same keys; after
	 * updateFinalTableSql this means matched rows are overwritten and unmatched temp rows are
	 * inserted.
	 */
	public String insertFinalTableSql(String _dimfields){
		StringBuffer insertSql = new StringBuffer("");
		insertSql.append("insert into DQ_PARA_FACT(OBJNAME,RULECODE,OP_TIME,DIM0,DIM1,DIM2,DIM3,DIM4,DIM5,ZB0,ZB1,ZB2,ZB3,ZB4,");
		insertSql.append("ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,ZB5_DRATE,");
		insertSql.append("ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,");
		insertSql.append("ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE) select OBJNAME,RULECODE,OP_TIME,DIM0,DIM1,DIM2,DIM3,DIM4,DIM5,ZB0,ZB1,ZB2,ZB3,ZB4,");
		insertSql.append("ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,ZB5_DRATE,");
		insertSql.append("ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,");
		insertSql.append("ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE from DQ_PARA_FACT_TEMP B where not exists ");
		insertSql.append(" (select 1 from DQ_PARA_FACT A where A.OBJNAME=B.OBJNAME AND A.RULECODE=B.RULECODE and A.OP_TIME=B.OP_TIME ");
		insertSql.append(" and "+getUpdateWhereCron(_dimfields)+" ) ");
		return insertSql.toString();
	}
	
	
	/**
	 * Adds one total row per OBJNAME, RULECODE and OP_TIME, summing every ZB and stored
	 * previous-value column; its DIM columns hold the field names as literals, the mark
	 * getCheckDimWhere later matches. It must run before getUpdateSql because it sums raw previous
	 * values, so the rate is taken of the totals: current 10 and 30 with previous 5 and 15 sum to
	 * 40 and 20, giving (20-40)/(40.001)*100, about -50.
	 */
	public String getSumInsertSql(String dimfields,String _dimfields){
		StringBuffer insertSql = new StringBuffer("");
		String columfeilds = getColumnsName(dimfields.split(","), "DIM","",true);
		// _dimfields is already positional, so regenerating it only renumbers DIM0,DIM1,...;
		// dimfields supplies the literal names selected into them.
		insertSql.append("insert into DQ_PARA_FACT_TEMP(OBJNAME,RULECODE,OP_TIME,"+getColumnsName(_dimfields.split(","), "DIM","",false)+",");
		insertSql.append("ZB0,ZB1,ZB2,ZB3,ZB4,ZB5,ZB6,ZB7,ZB8,ZB0_DRATE,ZB1_DRATE,ZB2_DRATE,ZB3_DRATE,ZB4_DRATE,ZB5_DRATE,ZB6_DRATE,ZB7_DRATE,ZB8_DRATE,ZB0_MRATE,ZB1_MRATE,ZB2_MRATE,ZB3_MRATE,ZB4_MRATE,ZB5_MRATE,ZB6_MRATE,ZB7_MRATE,ZB8_MRATE)");
		insertSql.append("select OBJNAME,RULECODE,OP_TIME,"+columfeilds);
		insertSql.append(",sum(ZB0) ZB0,sum(ZB1) ZB1,sum(ZB2) ZB2,sum(ZB3) ZB3,sum(ZB4) ZB4,sum(ZB5) ZB5,sum(ZB6) ZB6,sum(ZB7) ZB7,sum(ZB8) ZB8,");
		insertSql.append("sum(ZB0_DRATE) ZB0_DRATE,sum(ZB1_DRATE) ZB1_DRATE,sum(ZB2_DRATE) ZB2_DRATE,sum(ZB3_DRATE) ZB3_DRATE,sum(ZB4_DRATE) ZB4_DRATE,sum(ZB5_DRATE) ZB5_DRATE,sum(ZB6_DRATE) ZB6_DRATE,sum(ZB7_DRATE) ZB7_DRATE,sum(ZB8_DRATE) ZB8_DRATE,");
		insertSql.append("sum(ZB0_MRATE) ZB0_MRATE,sum(ZB1_MRATE) ZB1_MRATE,sum(ZB2_MRATE) ZB2_MRATE,sum(ZB3_MRATE) ZB3_MRATE,sum(ZB4_MRATE) ZB4_MRATE,sum(ZB5_MRATE) ZB5_MRATE,sum(ZB6_MRATE) ZB6_MRATE,sum(ZB7_MRATE) ZB7_MRATE,sum(ZB8_MRATE) ZB8_MRATE");
		insertSql.append(" from DQ_PARA_FACT_TEMP group by OBJNAME,RULECODE,OP_TIME");
	    return insertSql.toString();
	}
	
	/**
	 * <strong>从数据源导入监控对象指定的数据并进行检查 </strong><br>
	 * @param taskid
	 * @param objname 监控对象名称
	 * @param rulecode 监控规则代码
	 * @param paraDef 检测语句
	 * @param formatDef 检测对象的描述语句
	 * @param dbname 数据源的名称
	 */
	public void AddPara(String taskid, String objname, 
			String rulecode,final String paraDef,String formatDef, String dbname){
		
		// Any null among these text arguments ends the call with nothing written.
		if(taskid == null ||objname == null || rulecode == null||paraDef == null||formatDef == null){
			return;
		}
		// String.replace is literal, so every $taskid becomes this call's taskid; the
		// previous-period queries below use the constructor's ptaskid and pmtaskid instead of this
		// argument.
		final String sql = paraDef.replace("$taskid", taskid);
		final JdbcTemplate targJt = new JdbcTemplate("");
		final JdbcTemplate sourJt = new JdbcTemplate(dbname);
		
		//解析Formatdef,获取时间，维度，指标字段
		JsonHelper jsonHelper = JsonHelper.getInstance();
		// formatDef is JSON whose timefield, dimfield and zbfield entries are comma-separated
		// source column names; a missing entry ends the call after a debug log.
		Map basePara = (Map) jsonHelper.read(formatDef);
		final String timefield = (String)basePara.get(TIMEFIELD);
		final String dimfields = (String)basePara.get(DIMFIELD);
		final String zbfields = (String)basePara.get(ZBFIELD);
		if(timefield == null || dimfields == null || zbfields == null){
			logger.debug("dimfields or zbfields is null!"+"dimfields:"+dimfields+"%%%%%"+"zbfields:"+zbfields);
			return;
		}
		// Source order fixes the slot: city,area gives DIM0,DIM1, so the first dim always lands in
		// DIM0.
		final String _dimfields = getColumnsName(dimfields.split(","), "DIM","",false);
		final String _zbfields = getColumnsName(zbfields.split(","), "ZB","",false);
		final String putRuleCode = rulecode;
		
		int successCount = -1 ;
		// Empties the whole temp table first; every later step reads and writes it without
		// filtering by object, so it must hold only this call's rows.
		targJt.update("delete from "+STATICTABLE_TEMP);
		successCount = (Integer)sourJt.query(sql,new ResultSetExtractor(){
	           public Integer extractData(final ResultSet rs)throws SQLException,DataAccessException {
					
					//拼接字段名称到规范的数据库插入语句
					String insertSql = STATICTABLE_TEMP_INSERT_PIX_SQL 
						+(_dimfields != null?","+_dimfields:"")
						+(_zbfields != null?","+_zbfields:"")+") values(?,?,?";
					
					// For dims city,area and one ZB the result is INSERT INTO
					// DQ_PARA_FACT_TEMP(OBJNAME,RULECODE,OP_TIME,DIM0,DIM1,ZB0)
					// values(?,?,?,?,?,?).
					if(insertSql != null){
						insertSql = getReplaceSQL(insertSql, _dimfields.split(","),false);
						
						insertSql = getReplaceSQL(insertSql, _zbfields.split(","),true);
					}
					System.out.println(insertSql);
					logger.info("插入sql语句："+insertSql);
					//取出插入表待用的字段名称
					String migInColumns = getMigInColumns(insertSql, "()");
					
					//获取目标表待插入的字段类型
					Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt,STATICTABLE_TEMP, migInColumns);
					
					//与sql串的字段进行匹配
					targetColumnsMap = getReplaceFeild(targetColumnsMap,timefield.split(","),"OP_TIME");
					// The renames run for time, then dims, then ZBs, and each moves its keys to
					// the end, leaving OBJNAME and RULECODE first and then time, DIM and ZB names
					// in the insert's column order; changing the call order changes the bind
					// order.
					targetColumnsMap = getReplaceFeild(targetColumnsMap,dimfields.split(","),"DIM");
					targetColumnsMap = getReplaceFeild(targetColumnsMap,zbfields.split(","),"ZB");
				
					int successCount = 0;
					List<Object[]> batchArgs = new ArrayList<Object[]>(100);
	               
					while (rs.next()) {
						//取出数据
						List<Object> args = genInsertArgumentsBySort(rs, targetColumnsMap);
						// The objname and rulecode keys bind only if the source query returns
						// columns of those names; otherwise they add nothing and these two values
						// take the first two placeholders ahead of time, dims and ZBs.
						args.add(0, objname);
						args.add(1, putRuleCode);
	            	   
						if (logger.isDebugEnabled()) {
							logger.debug("sql语句：" + insertSql + ",Bindvals:" + Arrays.toString(args.toArray()));
						}
						batchArgs.add(args.toArray());
						successCount++;
	            	   //每100条批量提交一次
						if (successCount % 100 == 0) {
							// Same 100-row batching as exeUpateData.
							targJt.batchUpdate(insertSql,batchArgs);
							batchArgs.clear();
						}
					}
					if (batchArgs.size() > 0) {
						targJt.batchUpdate(insertSql,batchArgs);
					}
					return successCount;
	           }
	       });
		logger.debug("数据导入临时表成功!");
		// Later steps run only when the current period loaded rows. A daily period fills _DRATE
		// from the previous day and _MRATE from the previous month; a monthly one has no ptaskid
		// and fills only _MRATE.
		if(successCount > 0){
			if(ptaskid != null || pmtaskid != null){
				System.out.println(paraDef);
				
				if(ptaskid != null){
					String psql = paraDef.replace("$taskid", ptaskid);
					this.exeUpateData(psql,dbname, timefield, dimfields, zbfields, "_DRATE", objname,putRuleCode);
				}
				if(pmtaskid != null){
					String psql = paraDef.replace("$taskid", pmtaskid);
					this.exeUpateData(psql,dbname, timefield, dimfields, zbfields, "_MRATE", objname,putRuleCode);
				}
				

			}
			
			// Order matters: totals are summed from raw values, then getUpdateSql turns stored
			// previous values into rates, and only then are results written to DQ_PARA_FACT by
			// update followed by insert.
			String updateSql = this.getSumInsertSql(dimfields,_dimfields);
			
			targJt.update(updateSql);
			
			updateSql = this.getUpdateSql(_dimfields);
			targJt.update(updateSql);
			updateSql =this.updateFinalTableSql(_dimfields);
			targJt.update(updateSql);
			updateSql = this.insertFinalTableSql(_dimfields);
			targJt.update(updateSql);
			
		}

			
	}
	
	public void CheckDimRate(){
		
	}
	
	
	//获取检测的条件语句
	public String getCheckDimWhere(String pix, String[] dimfield){
		// Example: pix DIM with city,area gives 1=1  AND DIM0='city' AND DIM1='area', inner quotes
		// doubled. It selects the total rows from getSumInsertSql, whose DIM columns hold the
		// field names, so names must be spelled exactly as in formatDef's dimfield. Null arguments
		// leave only 1=1.
		String whereSql = "1=1 ";
		if(pix == null || dimfield == null){
			return whereSql;
		}
		
		for(int i=0; i<dimfield.length; i++){
			String value = dimfield[i] == null ? null : dimfield[i].replace("'", "''");
			whereSql += " AND "+pix+i+"='"+value+"'";
		}
		return whereSql;
		
	}
	
	//获取维度检查的结果，字符串有（未检查出,xxxx新增）
	public Map<String,String> getCheckDimString(String Objname, final String taskId,String dimfield,int dimNum,String flag){
		// Checks the DIM column at dimNum for members new since (flag add) or missing since (flag
		// lose) the comparison period. Returns null when dimNum is not below the field count or
		// flag is neither; otherwise a map whose result is ok or error and whose remark names the
		// field and lists the members found.
		Map checkResultMap = null;
		String[] _dimfield = dimfield.split(",");

		String sql = null;
		if(_dimfield.length <= dimNum){
			return checkResultMap;
		}
		String dimType = "新增";
		if(flag !=null && flag.equalsIgnoreCase("add")){
			sql=addDimCheckSql;	
		}else if (flag != null &&flag.equalsIgnoreCase("lose")){
			sql =loseDimCheckSql;
			dimType =  "消失";
		}else{
			return checkResultMap;
		}
		final String TYPE = dimType;
		// Source field name at position dimNum, used only in the remark text.
		final String dimName = dimfield.split(",")[dimNum];
		
		// Markers are replaced as text: $dim$ by DIMn, &task_id by the taskid field, &ptask_id by
		// pmtaskid for monthly cycles, whose ptaskid is null, and by ptaskid otherwise.
		sql = sql.replace("$dim$", "DIM"+dimNum);
		sql = sql.replace("&task_id", taskid);
		if("M".equalsIgnoreCase(cycletype)){
			sql = sql.replace("&ptask_id", pmtaskid);
		}else{
			sql = sql.replace("&ptask_id", ptaskid);
		}
		sql = sql.replace("$wherecolum$", getCheckDimWhere("DIM",_dimfield));
		if(sql!=null){
			JdbcTemplate jdbcTemplate = new JdbcTemplate("");//连接数据源的模板
			return (Map<String, String>)jdbcTemplate.query(sql,new Object[]{Objname},new ResultSetExtractor(){
				public Map<String,String> extractData(final ResultSet rst)
						throws SQLException, DataAccessException {
					// A member found under several rule codes is read once per row, so the remark
					// can name it more than once. Example: field area, flag lose, rows x and y
					// give area(消失)如下项:x;y; with result error.
					List<String> list = new ArrayList<String>();
					Map<String,String> checkResultMap = new HashMap<String,String>();
					while(rst.next()){
						list.add(rst.getString(1));
					}
					String reulstMark = dimName;
					if(list.size() != 0){
						reulstMark += "("+TYPE+")如下项:";
						for(String temp :list){
							reulstMark = reulstMark +temp+";";
						}
						checkResultMap.put("result", "error");
					}else{
						reulstMark += "未检查出("+TYPE+")";
						checkResultMap.put("result","ok");
					}
					checkResultMap.put("remark",reulstMark);
					return checkResultMap;
					
				}
			});
		}

		return checkResultMap;
		
	}
	
	
	//获取子维度的校验定义
	public CheckRuleDef getSubDimCheckDef(CheckRuleDef def,Map<String,String> remark,
			int num){
		// The sub-rule code is the parent code plus -num, e.g. R1 with 3 gives R1-3; parentcode
		// points back to def and the end time is the moment of creation. Null def gives null.
		if(def != null){
			CheckRuleDef subDef = new CheckRuleDef();

			subDef.setRulecode(def.getRulecode()+"-"+num);
			subDef.setRulename(def.getRulename());
			subDef.setObject_name(def.getObject_name());
			subDef.setRulelevel(def.getRulelevel());
			subDef.setChkcycle(def.getChkcycle());
			subDef.setParentcode(def.getRulecode());
			subDef.setChekResultMap(remark);	
			subDef.setEndTime(System.currentTimeMillis());
			return subDef;
		}
		return null;
	}
	
	//维度成员检查，对objectdef的维度的成员变化检查
	public void CheckDimMeber(CheckRuleDef def){
		if(taskid==null || def == null || def.getRuledef() == null){
			return ;
		}
		//解析规则定义
		String[] para = def.getRuledef().split(";");
		// ruledef splits into dims;check types;scope and needs at least three parts. Only scope
		// all is acted on; any other scope adds no sub-rules.
		if(para.length < 3){
			return;
		}
		//获取维度字段
		String dimfield = para[0];
		// Only this lowercased split's length is used; the original spelling in dimfield is passed
		// on, because getCheckDimWhere compares it with stored literals.
		String[] _dimfield  = dimfield.toLowerCase().split(",");
		Map<String,String> remark = null;
		int nums = 0;//维度新增或者消失的个数，界定检查子规则的编码
		List<CheckRuleDef> list = new ArrayList<CheckRuleDef>();
		
		// Example: city,area;新增消失;all checks each field for new then missing members, giving
		// sub-rules -1 city add, -2 city lose, -3 area add, -4 area lose, as nums counts across
		// fields.
		if("all".equalsIgnoreCase(para[2])){
			for(int i=0; i<_dimfield.length; i++){
				remark = null;
				if(para[1].contains("新增")){//对全部维度检查是否新增
					remark = this.getCheckDimString(def.getObject_name(), taskid, dimfield,i, "add");
					nums++;		
					list.add(getSubDimCheckDef(def,remark,nums));
				}
				
				if(para[1].contains("消失")){//对全部维度检查是否消失
					remark = this.getCheckDimString(def.getObject_name(), taskid, dimfield, i,"lose");
					nums++;
					list.add(getSubDimCheckDef(def,remark,nums));
				}

			}
	
		}
	
		// When no check type matched, nothing is saved and earlier results stay in place.
		if(list.size() > 0){
			saveCheckDef(def,taskid,list);
		}
		
	}
	
	/**
	 * <strong>自定义保存结果集接口的实现 </strong><br>
	 * @param def
	 * @param taskId
	 * @param list sql中的值需要一一对应
	 */
	public void saveCheckDef(CheckRuleDef def,final String taskId,final List<CheckRuleDef> list){
		// Each sub-rule needs a result map, since result and remark are read from it while
		// binding.
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		//删除该指标、时间的数据，在保存
		String deletesql = "delete from DIM_RULE_RESULT where dim_id=? and op_time=? and parentcode=?";
		JdbcTemplate jdbcTemplate = new JdbcTemplate("");
		// The delete runs first so a rerun for the same object, period and parent rule replaces
		// its sub-rule rows rather than adding more.
		jdbcTemplate.update(deletesql, new Object[]{def.getObject_name(),taskId,def.getRulecode()});

		//利用模板类保存到数据库
		String insert_sql = "insert into DIM_RULE_RESULT(dim_id,op_time,rulecode,parentcode,Rulelevel,Chkcycle,Rulename,chktime,chkresult,chkremark) values(?,?,?,?,?,?,?,?,?,?)";
		jdbcTemplate.batchUpdate(insert_sql, new BatchPreparedStatementSetter(){

			public int getBatchSize() {
				return list.size();
			}
			
			public void setValues(PreparedStatement ps, int index)	throws SQLException {
				CheckRuleDef def = list.get(index);
				Map<String,String> map = def.getChekResultMap();
				//检查备注最大为500个字符
				String remark = map.get("remark");
				// Remarks over 500 characters are cut to 500 and get four dots appended, so up to
				// 504 characters reach the column.
				if(remark != null && remark.length() > 500 ){
					remark = remark.substring(0, 500)+"....";
				}
				String curval = map.get("curval");
				if(curval == null){
					curval = "";
				}

				// TYPE_UNKNOWN lets Spring pick the JDBC setter from each value's Java type; the
				// ten bindings follow the column order of insert_sql.
				StatementCreatorUtils.setParameterValue(ps,1,SqlTypeValue.TYPE_UNKNOWN,def.getObject_name());
				StatementCreatorUtils.setParameterValue(ps,2,SqlTypeValue.TYPE_UNKNOWN,taskId);
				StatementCreatorUtils.setParameterValue(ps,3,SqlTypeValue.TYPE_UNKNOWN,def.getRulecode());
				StatementCreatorUtils.setParameterValue(ps,4,SqlTypeValue.TYPE_UNKNOWN,def.getParentcode());
				StatementCreatorUtils.setParameterValue(ps,5,SqlTypeValue.TYPE_UNKNOWN,def.getRulelevel());
				StatementCreatorUtils.setParameterValue(ps,6,SqlTypeValue.TYPE_UNKNOWN,def.getChkcycle());
				StatementCreatorUtils.setParameterValue(ps,7,SqlTypeValue.TYPE_UNKNOWN,def.getRulename());
				// chktime is stored as text formatted from the end time in milliseconds.
				StatementCreatorUtils.setParameterValue(ps,8,SqlTypeValue.TYPE_UNKNOWN,sf.format(Long.valueOf(def.getEndTime())));
				StatementCreatorUtils.setParameterValue(ps,9,SqlTypeValue.TYPE_UNKNOWN,def.getChekResultMap().get("result"));
				StatementCreatorUtils.setParameterValue(ps, 10,SqlTypeValue.TYPE_UNKNOWN,remark);
				
			}
		} );
		
	}
	
	public void CheckSampleRate(CheckRuleDef def){
		if(taskid==null || def == null || def.getRuledef() == null){
			return ;
		}
		// ruledef splits into ZB names, check type, scope, operator words and threshold, and needs
		// at least five parts.
		String[] para = def.getRuledef().split(";");
		if(para.length < 5){
			return ;
		}
		String dimfields = "";//检查项目的指标值
		String checkType = "";
		String dimNum = "";
		String symbol = "";
		double checkUp = 0.0;
		
		if(para[0] !=null && !para[0].trim().equalsIgnoreCase("")){
			dimfields = para[0].trim().toLowerCase();
		}
		
		// 同比 selects the _DRATE columns and 环比 the _MRATE columns through drate and wrate in
		// getCheckRateWhere; both may be set.
		if(para[1].contains("同比")){
			checkType = checkType+"drate";//进行同比检查
		}
		if(para[1].contains("环比")){
			checkType = checkType+"wrate";//进行环比检查
		}
		// Only a scope containing 所有 sets all; any other leaves dimNum empty, getCheckRateWhere
		// returns null and nothing is checked or stored.
		if(para[2].contains("所有")){
			dimNum = "all";
		}
		// Operator words are tested in turn and their symbols concatenated, e.g. 大于等于 gives >=.
		// 不等于 also contains 等于, so it is tested last and overwrites the built symbol with <>.
		if(para[3].contains("大于")){
			symbol += ">";
		}
		if(para[3].contains("小于")){
			symbol += "<";
		}
		if(para[3].contains("等于")){
			symbol += "=";
		}
		if(para[3].contains("不等于")){
			symbol = "<>";
		}
		// Rates from getRateSQL are percentages, so the threshold is in percent; a value
		// StringUtils.isNumberic rejects leaves checkUp at 0.0.
		if(StringUtils.isNumberic(para[4])){
			checkUp = Double.parseDouble(para[4]);
		}
		
		checkSampleRateRule(def,taskid,dimfields,checkType,dimNum,symbol,checkUp);
		
	}
	
	//获取检测数据占比检测的判断结果
	public void checkSampleRateRule(final CheckRuleDef def, final String taskId, final String dimfields,final String checkType,
			final String dimNum,final String symbol,final double checkUp){
		// Counts DQ_PARA_FACT rows of this object and period meeting the condition, total rows
		// included. Any match sets error with the count in the remark; none sets ok.
		String ObjName = def.getObject_name();
		if(dimfields == null || checkType == null || dimNum == null
				||symbol == null || ObjName == null || taskId==null){
			return;
		}
		StringBuffer buffSql = new StringBuffer("");
		buffSql.append("select count(*) from DQ_PARA_FACT where op_time=?");
		buffSql.append(" and objname=? ");
	
		String wherePlace = getCheckRateWhere(dimfields,checkType,dimNum,symbol,checkUp);
		if(wherePlace!=null){
			buffSql.append("and ("+wherePlace+")");
		}else{
			return;
		}
		//获取符合条件的记录的数量 查询返回统计结果类型
		JdbcTemplate jdbcTemplate = new JdbcTemplate("");//连接数据源的模板
		int  nums =(Integer)jdbcTemplate.query(buffSql.toString(),new Object[]{taskId, ObjName},new ResultSetExtractor(){

			public Integer extractData(final ResultSet rst) throws SQLException, DataAccessException {
				int count = 0;
				while(rst.next()){
					count = rst.getInt(1);
				}
				return count;
			}
		});
		
		if(nums > 0){
			def.setResult("error");
			def.setRemark("有"+nums+"条记录符合条件!");
		}else{
			def.setResult("ok");
			def.setRemark("全部记录均不符合条件!");
		}
		def.setEndTime(System.currentTimeMillis());

		//更新到库表中
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only updates an existing DIM_RULE_RESULT row for this object, period and rule code;
		// without one, the result stays on def and nothing is stored.
		String updateSql = "update DIM_RULE_RESULT set chktime=? ,chkresult=?,chkremark=? where dim_id=? and op_time=? and rulecode=?";
		jdbcTemplate.update(updateSql,new Object[]{
				sf.format(Long.valueOf(def.getEndTime())),def.getResult(),def.getRemark(),def.getObject_name(),
				taskId,def.getRulecode()});
		
	}
	
	//获取不符合规则的查询条件
	public String getCheckRateWhere(String dimfields, String checkType, String dimNum,
			String symbol,double checkUp){
		// Builds an OR of comparisons over positional rate columns; only the count of names
		// matters, so two names always mean ZB0 and ZB1. Example: two names, drate, > and 50 give
		// ZB0_DRATE,ZB1_DRATE, then each comma becomes >50.0 or, and the trailing or is cut,
		// leaving ZB0_DRATE>50.0 or ZB1_DRATE>50.0 with a trailing space. Returns null unless
		// dimNum is all and a rate type is set.
		String result = null;
		
		if("all".equalsIgnoreCase(dimNum)){
			result = "";

			if(checkType.contains("drate")){
				result += getColumnsName(dimfields.split(","), "ZB", "_DRATE",false)+",";
			}
			if(checkType.contains("wrate")){
				result += getColumnsName(dimfields.split(","), "ZB", "_MRATE",false)+",";
			}
			if(result.length() <= 0) {
				return null;
			}
			String newString = symbol +String.valueOf(checkUp)+" or ";
			result = result.replace(",", newString);
			if(result.endsWith(" or ")){
				result = result.substring(0,result.length()-3);
			}
		}
	
		return result;
	}


}
