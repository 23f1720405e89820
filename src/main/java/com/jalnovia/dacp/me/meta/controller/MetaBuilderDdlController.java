/*
 * Answers /ddl/create with a JSON object holding message, state, success and data. The database
 * named by dbName is looked up in metadbcfg and classified by its JDBC driver class name. The
 * table's columns are then read from tablefile joined with column_val in COL_SEQ order and joined
 * into a CREATE TABLE statement. Date placeholders in the table name are filled from opTime or the
 * current date, and an Oracle or DB2 tablespace clause is added when one is recorded. Each failed
 * check returns success false with null data, and /ddl/alter has an empty body.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/ddl")
public class MetaBuilderDdlController {
	
	/**
	 * The logger is named after DataSourceHolder, so this controller's messages appear under that
	 * category.
	 */
	private static Logger LOG = LoggerFactory.getLogger(DataSourceHolder.class);
	
	
	@RequestMapping("/create")
	public void createTableDdl(HttpServletRequest request, HttpServletResponse response){
		String dataName = request.getParameter("dataName");
		String dbName = request.getParameter("dbName");
		String optime = request.getParameter("opTime");
		// A missing opTime becomes "", which makes replaceTableName fall back to the current date.
		if(optime == null) optime = "";
		Map<String,Object> returnVal = new HashMap<String,Object>();
		// Parameters are trimmed before the emptiness check, so whitespace-only values count as
		// missing.
		if(dataName ==null || "".equals(dataName.trim()) || dbName ==null || "".equals(dbName.trim())){
			returnVal.put("message", "参数不对,dataName或dbName不能为空！");
			returnVal.put("state", "error"); 
			returnVal.put("success", false);
			returnVal.put("data", null);
		}else{
			// An empty type means metadbcfg has no row for dbName or its DRIVERCLASSNAME is empty.
			String dbtype = checkDbType(dbName);
			if("".equals(dbtype)){
				returnVal.put("message", "数据源信息不存在！");
				returnVal.put("state", "error"); 
				returnVal.put("success", false);
				returnVal.put("data", null);
			}else{
				String ddl = builderDdl(dataName, dbName, optime,dbtype);
				// builderDdl returns "" only when the join found no column rows for this dataname
				// and dbname.
				if("".equals(ddl)){
					returnVal.put("message", dataName+"的元数据信息不存在！");
					returnVal.put("state", "error"); 
					returnVal.put("success", false);
					returnVal.put("data", null);
				}else{
					returnVal.put("message", "生成ddl成功！");
					returnVal.put("state", "suceess"); 
					returnVal.put("success", true);
					returnVal.put("data", ddl);
				}
			}
		}
		
		try {
			// The map is serialised by JsonHelper and written straight to the response writer. An
			// IOException is only printed.
			response.getWriter().write(JsonHelper.getInstance().write(returnVal));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@RequestMapping("/alter")
	public void alterTableDdl(HttpServletRequest request, HttpServletResponse response){
		
	}
	
	/**
	 * 判断源数据库类型
	 * @param dbName
	 * @return
	 */
	private String checkDbType(String dbName){
		// The extractor returns DRIVERCLASSNAME from the first row and ignores any later rows, or
		// "" when there are none. If reading the column throws, the error is logged and the loop
		// moves on to the next row.
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		String sql =  "SELECT DRIVERCLASSNAME "
				 + " FROM metadbcfg "
				 + " WHERE dbname = ?";
		String driverName = (String) jdbcTemplate.query(sql,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						String className = "";
						while (rs.next()) {
							try {
								return rs.getString("DRIVERCLASSNAME");
							} catch (Exception e) {
								LOG.error(
												"从数据库表[metadbcfg]加载数据表对象[{}]的信息不成功,{}",
												new Object[] { "column_val",
														dbName,
														e.getMessage() });
							}

						}
						return className;
					}
				}, dbName);
		if(driverName == null || "".equals(driverName)){
			return "";
		}else{
			// Checks are case-sensitive substring tests made in this order, so
			// "com.mysql.jdbc.Driver" gives "mysql". A class name containing none of the keywords
			// gives "other".
			if(driverName.contains("oracle")){
				return "oracle";
			}else if(driverName.contains("mysql")){
				return "mysql";
			}else if(driverName.contains("db2")){
				return "db2";
			}else if(driverName.contains("gbase")){
				return "gbase";
			}else if(driverName.contains("postgresql")){
				return "postgresql";
			}else{
				return "other";
			}
		}
	}
	
	/**
	 * 创建数据库表的DDL语句
	 * @param dataName
	 * @param dbName
	 * @param op_time
	 * @param dsType
	 * @return
	 */
	 private String builderDdl(String dataName,String dbName,String op_time, final String dsType) {
		 String dName = dataName;
		 JdbcTemplate jdbcTemplate = new JdbcTemplate();
		 String sql =  "SELECT b.COLNAME,b.DATATYPE,a.TABSPACE "
				 + " FROM column_val b,tablefile a "
				 + " WHERE a.XMLID = b.XMLID "
				 + " AND a.dataname = ?"
				 + "  AND a.dbname = ?"
				 + " ORDER BY b.COL_SEQ";
		 // The join ties each column to its table through XMLID and filters by both dataname and
		 // dbname. Ordering by COL_SEQ keeps the columns in their defined order, and every row
		 // also carries the table's TABSPACE.
		 List<Map<String,String>> list = (List<Map<String,String>>)jdbcTemplate.query(sql,
					new ResultSetExtractor() {
							public Object extractData(ResultSet rs)
									throws SQLException, DataAccessException {
								List<Map<String, String>> result = new ArrayList<Map<String, String>>();
								while (rs.next()) {
									try {
										Map<String, String> item = new HashMap<String, String>();
										item.put("COLNAME", rs.getString("COLNAME")); 
										item.put("DATATYPE", rs.getString("DATATYPE"));
										item.put("TABSPACE", rs.getString("TABSPACE"));
										result.add(item);
									} catch (Exception e) {
										LOG.error(
												"从数据库表[{}]加载数据表对象[{}]的信息不成功,{}",
												new Object[] { "column_val",
														dataName,
														e.getMessage() });
									}

								}
								return result;
							}
						}, dName, dbName);
		
		// An empty column list is reported to the caller as "", which it turns into a
		// missing-metadata error.
		if (list.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String tableName = this.replaceTableName(dName, dsType, op_time);
		String spaceName = "";
		sb.append("create table ").append(tableName).append(" ( ");
		for (Map<String,String> aColumn : list) {
			String colName = aColumn.get("COLNAME");
			String dataType = aColumn.get("DATATYPE");
			// TABSPACE is read on every row, so the value from the last row is the one used for
			// the storage clause.
			spaceName =aColumn.get("TABSPACE");
			if(dsType.equals("hive")){
				sb.append(colName).append(" ").append(dataType)
				.append(",");
			}else{
				sb.append(colName).append(" ").append(dataType)
				.append(",");
			}
		}
		// The list is non-empty here, so there is always a trailing comma to drop. Example:
		// columns ID NUMBER and NAME VARCHAR2(20) give "create table T ( ID NUMBER,NAME
		// VARCHAR2(20)) ".
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") ");
		//自适应ddl
		if(spaceName != null && !"".equals(spaceName)){
			// Only Oracle ("tablespace X") and DB2 ("in X") get a storage clause. Other types
			// ignore TABSPACE.
			if(dsType.equals("oracle")){
				sb.append("  tablespace " +spaceName);
			}else if(dsType.equals("db2")){
				sb.append("  in " +spaceName);
			}
		}
		return sb.toString();
	}
	 
	 /***
	  * 替换表明
	  * @param tableName
	  * @param dsType
	  * @param op_time
	  * @return
	  */
	 private String replaceTableName(String tableName,String dsType,String op_time) {
			// 取当前时间
			Calendar date = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so one is added to get the calendar month.
			int mm = date.get(Calendar.MONTH) + 1;
			int dd = date.get(Calendar.DATE);
			String yyyy = date.get(Calendar.YEAR) + "";
			// Month and day are zero-padded to two digits, so month 3 and day 5 give the year
			// followed by "0305".
			String curday = (yyyy + (mm < 10 ? ("0" + mm) : (mm + ""))
					+ (dd < 10 ? ("0" + dd) : (dd + "")));
			String curmonth = (yyyy + (mm < 10 ? ("0" + mm) : (mm + "")));

			// Strips the "${" and "}" wrappers, so "${T_YYYYMM}" becomes "T_YYYYMM".
			tableName = tableName.replaceAll("\\$\\{", "").replaceAll("}", "");
			// Hive names keep their tokens. Otherwise the tokens are replaced longest first,
			// because replacing YYYY first would break YYYYMMDD and YYYYMM. A given op_time fills
			// all three tokens unchanged, so "202403" turns "T_YYYYMMDD" into "T_202403".
			if(dsType.equals("hive")) {
				return tableName; 
			}else{
				// 替换时间
				if (op_time == null || "".equals(op_time.trim()))
					return tableName.replaceAll("YYYYMMDD", curday)
							.replaceAll("YYYYMM", curmonth)
							.replaceAll("YYYY", yyyy);
				else
					return tableName.replaceAll("YYYYMMDD", op_time)
							.replaceAll("YYYYMM", op_time)
							.replaceAll("YYYY", op_time);
			}
		}

}
