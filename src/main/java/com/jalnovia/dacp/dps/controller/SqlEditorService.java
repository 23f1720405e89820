/*
 * Runs SQL typed into an editor against a team's configured database, either on a local JDBC
 * connection or by posting it to a remote HTTP executor, and keeps saved snippets and a run log in
 * tables. runSqls looks up the database row with getDbInfo, splits the text with parseSql, then
 * calls runSql for each statement, sharing one Connection that it closes at the end. runSql treats
 * select, show and desc as queries and caps their row counts by database type. Other statements
 * from non-boss users must pass checkPermition against the regexes from getDBRegs. The statics
 * DB_REGS and service are filled lazily and shared by all callers.
 */
package com.jalnovia.dacp.dps.controller;

import com.jalnovia.dacp.core.DataSourceDefine;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.HttpclientUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.TaskDate;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class SqlEditorService {

	private static Logger LOG = LoggerFactory.getLogger(SqlEditorService.class);

	/**
	 * Shared instance created on first call to getInstense.
	 */
	private static SqlEditorService service = null;

	/**
	 * Cache from lower-case dbtype to a permission regex; built on the first getDBRegs call and
	 * not rebuilt afterwards.
	 */
	private static Map<String, String> DB_REGS = null;

	/**
	 * Puts built-in patterns for six database types, then overlays rows of metaedimdef whose
	 * dimcode is SQL_CUSTOM_REG, keyed by ROWCODE lower-cased with ROWNAME as the regex. A row
	 * with ROWCODE "MySQL" therefore replaces the built-in "mysql" pattern. Later calls return the
	 * cached map.
	 */
	public static Map<String, String> getDBRegs() {
		if (DB_REGS == null) {
			DB_REGS = new HashMap<String, String>();

			DB_REGS = new HashMap<String, String>();
			// Each pattern is anchored with ^ and used with find on lower-cased SQL in
			// checkPermition. A statement passes only when it starts with one of the listed verbs
			// and its target table matches the temp alternatives; any other non-query statement is
			// refused.
			DB_REGS.put("mysql", "^create( temporary)? table( if not exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^insert into (temp.*|[a-zA-Z0-9_]+\\.temp*)|^update (temp.*|[a-zA-Z0-9_]+\\.temp*)|^delete from (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table (temp.*|[a-zA-Z0-9_]+\\.temp*)");
			DB_REGS.put("oracle", "^create table (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table (temp.*|[a-zA-Z0-9_]+\\.temp*)|^update (temp.*|[a-zA-Z0-9_]+\\.temp*)|^delete( from)? (temp.*|[a-zA-Z0-9_]+\\.temp*)");
			// hive and hive2 share one pattern, which also admits insert overwrite and truncate.
			DB_REGS.put("hive", "^create( external)? table( if +not exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^insert (into|overwrite) table (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table( if exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^truncate table (temp.*|[a-zA-Z0-9_]+\\.temp*)");
			DB_REGS.put("hive2", "^create( external)? table( if +not exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^insert (into|overwrite) table (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table( if exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^truncate table (temp.*|[a-zA-Z0-9_]+\\.temp*)");
			DB_REGS.put("db2", "^create table (temp.*|[a-zA-Z0-9_]+\\.temp*)|^insert into (temp.*|[a-zA-Z0-9_]+\\.temp*)|^update (temp.*|[a-zA-Z0-9_]+\\.temp*)|^truncate( table) (temp.*|[a-zA-Z0-9_]+\\.temp*)|^delete from (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table (temp.*|[a-zA-Z0-9_]+\\.temp*)");
			DB_REGS.put("gbase", "^create( temporary)? table( if not exists)? (temp.*|[a-zA-Z0-9_]+\\.temp*)|^insert into (temp.*|[a-zA-Z0-9_]+\\.temp*)|^update (temp.*|[a-zA-Z0-9_]+\\.temp*)|^delete from (temp.*|[a-zA-Z0-9_]+\\.temp*)|^drop table (temp.*|[a-zA-Z0-9_]+\\.temp*)");

			JdbcTemplate template = new JdbcTemplate();
			List list = template.queryForList("SELECT * FROM metaedimdef WHERE dimcode='SQL_CUSTOM_REG'");
			Map map = null;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					map = (Map) list.get(i);
					DB_REGS.put(map.get("ROWCODE").toString().toLowerCase(), (String) map.get("ROWNAME"));
				}
			}
		}

		return DB_REGS;
	}

	public static SqlEditorService getInstense() {
		if (service == null) {
			service = new SqlEditorService();
		}
		return service;
	}

	/**
	 * Snippets are keyed by team, database, user and sqlcomment. Returns -1 without writing when
	 * the key exists and isCover is false; otherwise it updates or inserts and returns the
	 * affected row count.
	 */
	public int saveSqltext(String teamcode, String dbname, String loginUsername, String sqlcomment, String sqltext, boolean isCover) {

		JdbcTemplate template = new JdbcTemplate();

		// 判断是否存在保留的语句
		String sql = "select count(1) as n from dev_sqleditor_sqlcomment where team_code = ? and dbname = ? and username = ? and sqlcomment = ?";
		int n = template.queryForObject(sql, new String[] { teamcode, dbname, loginUsername, sqlcomment }, Integer.class);

		if (n > 0 && !isCover) {
			return -1;
		}

		if (n > 0 && isCover) {
			sql = "update dev_sqleditor_sqlcomment set sqltext = ? ,savetime = ? where team_code = ? and dbname = ? and username = ? and sqlcomment = ?";
		} else {
			sql = "insert into dev_sqleditor_sqlcomment(sqltext,savetime,team_code,dbname,username,sqlcomment)values(?,?,?,?,?,?)";
		}
		// The update and the insert both take sqltext, savetime and then the four key columns in
		// the same order, so one argument array serves both.
		return template.update(sql, new String[] { sqltext, TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss"), teamcode, dbname, loginUsername, sqlcomment }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });

	}
	
	/**
	 * Returns null when no active database row is found; otherwise one result map per parsed
	 * statement, in input order. The password is decrypted here to build the local template.
	 */
	public List runSqls(String teamcode, String runEnv,String dbname, String loginUsername, String sqltext, int limit, boolean isBoss) throws Exception {
		List results = new ArrayList();

		Map<String, Object> dbmap = getDbInfo(teamcode, runEnv, dbname);
		if (dbmap == null) {
			return null;
		}

		String username = (String) dbmap.get("username");
		String password = DesCipher.decrypt((String) dbmap.get("password"));
		String dbtype = (String) dbmap.get("dbtype");
		if (dbtype != null) {
			dbtype = dbtype.toLowerCase();
		}

		JdbcTemplate template = null;
		Connection conn = null;

		// A missing IS_REMOTE counts as "false". Only the literal "false" opens a local
		// connection; any other value leaves conn null.
		String isRemote = DpsConfig.getInstance().getProperty("IS_REMOTE");
		if (isRemote == null) {
			isRemote = "false";
		}

		if ("false".equals(isRemote)) {
			template = getTeamJdbcTemplate(runEnv, teamcode, dbname, username, password);
			// One connection is borrowed for the whole batch, so the statements run in order on
			// the same session; it is closed after the loop.
			conn = template.getDataSource().getConnection();
		}

		List<String> sqls = parseSql(dbtype, sqltext);
		Map resultMap = null;
		List<Map<String, Object>> queryList = null;
		int len = sqls.size();
		String sql = null;
		for (int i = 0; i < len; i++) {
			sql = sqls.get(i);
			results.add(runSql(teamcode, runEnv,dbname, loginUsername, sql, limit, isBoss, dbmap,conn));
		}
		
		// A failure to close is only logged; the results are still returned.
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			LOG.error("自定义查询关闭连接失败",ex);

		}
		
		return results;
	}

	/**
	 * Runs one statement and returns a map with sql and success, plus msg on failure. On success
	 * it adds type ("exec" or "select") and runtime, and for queries also datas and title. Any
	 * exception becomes success=false with its message. resulttype stays "error" unless the
	 * success path completes, and the finally block logs that value.
	 */
	private Map runSql(String teamcode, String runEnv,String dbname, String loginUsername,String sql, int limit, boolean isBoss,Map<String,Object> dbmap,Connection conn) {
		Map resultMap = new HashMap<>();
		String resulttype = "error";

		String isHuaweiHive = DpsConfig.getInstance().getProperty("IS_HUAWEI_HIVE");
		String isRemote = DpsConfig.getInstance().getProperty("IS_REMOTE");
		if (isRemote == null) {
			isRemote = "false";
		}
		DpsConfig.getInstance().getProperty("IS_QUERY");
		String driverclassname = (String) dbmap.get("driverclassname");
		String username = (String) dbmap.get("username");
		String password = DesCipher.decrypt((String) dbmap.get("password"));
		String url = (String) dbmap.get("url");
		String krbconf = (String) dbmap.get("krbconf");

		try {
			String title = "";
			List<Map<String, Object>> queryList = null;
			// odate marks the start; ndate is set once the statement has finished, and the gap
			// feeds getRuntime.
			long odate = System.currentTimeMillis();
			long ndate = 0;
			resultMap.put("sql", sql);

			String dbtype = (String) dbmap.get("dbtype");
			if (dbtype != null) {
				dbtype = dbtype.toLowerCase();
			}
			int index = -1;
			// LIMIT caps any limit the user wrote at 1000; the limit argument is used only when
			// the statement has no limit of its own.
			final int LIMIT = 1000;
			int sqlLimit = LIMIT;

			String sql_param = sql.toLowerCase();
			// The test runs on the lower-cased text, which parseSql has already trimmed and
			// stripped of comments. Anything not starting with select, show or desc takes the exec
			// path.
			if (!sql_param.startsWith("select") && !sql_param.startsWith("show") && !sql_param.startsWith("desc")) {

				if (!isBoss) {
					// Boss users skip the regex check entirely.
					String msg = checkPermition(sql, dbtype);
					LOG.error("msg:"+msg);
					if (msg != null) {
						resultMap.put("success", false);
						resultMap.put("msg", msg);
						return resultMap;
					}
				}
				
				if (isRemote.equals("true")) {
					// isQuery 0 picks the exec endpoint; a reply object carrying an Exception key
					// means failure, and its msg is returned.
					String result = getRemoteResultList(sql, driverclassname, url, krbconf, username, password,isHuaweiHive, 0, dbtype);
					JSONObject jsonObject = JSONObject.fromObject(result);
					if(jsonObject.get("Exception") != null){
						resultMap.put("success", false);
						resultMap.put("msg", jsonObject.get("msg"));
						return resultMap;
					}
				
				}else{
					// With auto-commit off, the explicit commit makes each statement durable at
					// once. The connection stays in manual-commit mode for later statements in the
					// batch.
					conn.setAutoCommit(false);
					Statement st = conn.createStatement();
					st.execute(sql);
					conn.commit();
					try {
						st.close();
					} catch (Exception ex) {
						LOG.error("关闭statement失败",ex);
					}
				}

				ndate = System.currentTimeMillis();
				// Exec results carry no datas or title.
				resultMap.put("type", "exec");
				
				
			} else {
				if (sql_param.startsWith("select")) {
					if (dbtype != null) {
						// db2 numbers the rows in an outer query, e.g. limit 100 adds "where
						// n<=100" around the original statement.
						if (dbtype.toLowerCase().startsWith("db2")) {
							// db2
							sql = "select * from (select t.*,row_number() over() as n from(" + sql + ") t ) where n<=" + limit;
						} else if (dbtype.startsWith("mysql") || dbtype.startsWith("hive")) {
							// mysql hive
							index = sql_param.indexOf("limit ");
							if (index >= 0) {
								// Everything up to the last comma is stripped, so "limit 10, 5000"
								// yields 5000 and "limit 20" yields 20. Above 1000 the clause is
								// replaced, e.g. "select a from t limit 5000" becomes "select a
								// from t limit 1000". A tail that is not a plain number throws
								// NumberFormatException, which the outer catch reports as a
								// failure.
								sqlLimit = Integer.parseInt(sql.substring(index + 6).replaceAll(".*,", "").trim());
								if (sqlLimit > LIMIT) {
									sql = sql.substring(0, index) + " limit " + LIMIT;
								}
							} else {
								// limit on the statement itself: MySQL/MariaDB drop an order by inside a derived table
								sql = sql + " limit " + limit;
							}
						} else if (dbtype.startsWith("gbase")) {
							index = sql.indexOf("limit ");
							if (index >= 0) {
								sqlLimit = Integer.parseInt(sql.substring(index + 6).replaceAll(".*,", "").trim());
								if (sqlLimit > LIMIT) {
									sql = sql.substring(0, index) + " limit " + LIMIT;
								}
							} else {
								// Without a limit clause the query becomes a derived table, e.g.
								// "select * from x" with limit 50 becomes "select t.* from (select
								// * from x) t limit 50".
								sql = "select t.* from (" + sql + ") t limit " + limit;
							}
						} else if (dbtype.startsWith("oracle")) {
							// oracle
							Matcher rownumMatcher = Pattern.compile("rownum\\s*<=?\\s*(\\d+)").matcher(sql);
							// Only the first rownum bound such as "rownum <= 5000" or "rownum<10"
							// is examined. When it is above 1000, just its digits are swapped,
							// giving "rownum <= 1000".
							if (rownumMatcher.find()) {
								sqlLimit = Integer.parseInt(rownumMatcher.group(1));
								if (sqlLimit > LIMIT) {
									sql = sql.substring(0, rownumMatcher.start(1)) + LIMIT + sql.substring(rownumMatcher.end(1));
								}
							} else {
								// With no rownum bound the query is wrapped and limited with
								// rownum <= limit.
								sql = "select t.* from (" + sql + ") t where rownum <=" + limit;
							}
						}

					}
					// The rewritten text is what the caller sees and, since sql was reassigned,
					// what the finally block logs.
					resultMap.put("sql", sql);
				}

				if (isRemote.equals("true")) {
					// isQuery 1 picks the query endpoint; the reply is parsed as a JSON array of
					// row objects.
					String result = getRemoteResultList(sql, driverclassname, url, krbconf, username, password,isHuaweiHive, 1, dbtype);
					JSONArray jsonArray;
					try {
						jsonArray = JSONArray.fromObject(result);
						queryList = jsonArray;
						Iterator iterator;
						// When the raw reply contains "Exception" anywhere, the rows are scanned
						// for a non-null msg key, and the first one found aborts with that
						// message. If none is found, the reply is treated as data.
						if(result.contains("Exception")){
							for (Map<String, Object> map : queryList) {
								iterator = map.keySet().iterator();
								for (; iterator.hasNext();) {
									String key = (String) iterator.next();
									if ("msg".equals(key)) {
										if (map.get(key) != null) {
									
											resultMap.put("success", false);
											resultMap.put("msg", map.get(key));
											return resultMap;
										}
									}
								}
							}
						}
						Object value = "";
						int i=0;
						// Each non-null value is replaced by its string form. title is built from
						// the keys of the first row only, in that map's iteration order.
						for (Map<String, Object> map : queryList) {
							for (String key : map.keySet()) {
								if (map.get(key) != null) {
									value = map.get(key).toString();
								} else {
									value = map.get(key);
								}
								map.put(key, value);
								queryList.get(i).put(key, value);
								if (i == 0) {
									if ("".equals(title)) {
										title = key;
									} else {
										title += ("," + key);
									}
								}

							}
							i++;
						}

					} catch (NoClassDefFoundError e) {
						LOG.error("类未定义:" + e);
						resultMap.put("success", false);
						resultMap.put("msg", e.toString());
						return resultMap;
					} catch (Exception e) {
						LOG.error("其他异常:" + e);
						resultMap.put("success", false);
						resultMap.put("msg", e.getMessage());
						return resultMap;
					}
				} else {
					StringBuilder titleSb = new StringBuilder();
					// queryForList fills titleSb with the comma-joined column names.
					queryList = queryForList(conn, sql, titleSb);
					title = titleSb.toString();
				}
				ndate = System.currentTimeMillis();
				resultMap.put("type", "select");
				resultMap.put("datas", queryList);
				resultMap.put("title", title);

			}
			
			resultMap.put("success", true);
			resultMap.put("runtime", getRuntime(odate, ndate));
			resulttype = "success";
			
			
			return resultMap;
		} catch (Exception e) {
			// resulttype is still "error" here, so the log records the failure.
			LOG.error(e.getMessage());
			resultMap.put("success", false);
			resultMap.put("msg", e.getMessage());
			return resultMap;
		}finally{
			// This runs on every return, including permission refusals, which are therefore logged
			// with resulttype "error".
			saveRunSqlLog(teamcode, runEnv, dbname, loginUsername, sql, resulttype);
		}
	}

	/**
	 * Chooses one of four configured URIs by isQuery and by whether this is Huawei Hive, sends the
	 * SQL and connection details as form parameters through HttpclientUtil.post in UTF-8, and
	 * returns the raw response body.
	 */
	private String getRemoteResultList(String sql, String driverclassname, String url, String krbconf, String username, String password, String ishuawei, int isQuery, String dbtype)
			throws ClientProtocolException, IOException, URISyntaxException {
		String smsUrl = "";
		if (isQuery == 1) {
			if (ishuawei.equals("true") && dbtype.startsWith("hive")) {
				smsUrl = DpsConfig.getInstance().getProperty("HUAWEI_QUERY_URI");
			} else {
				smsUrl = DpsConfig.getInstance().getProperty("REMOTE_QUERY_URI");
			}
		} else {
			if (ishuawei.equals("true") && dbtype.startsWith("hive")) {
				smsUrl = DpsConfig.getInstance().getProperty("HUAWEI_EXCE_URI");
			} else {
				smsUrl = DpsConfig.getInstance().getProperty("REMOTE_EXCE_URI");
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", sql);
		params.put("username", username);
		params.put("password", password);
		params.put("driverclassname", driverclassname);
		params.put("url", url);
		params.put("krbconf", krbconf);
		return HttpclientUtil.post(smsUrl, params, "UTF-8");
	}

	/**
	 * Returns null when allowed. Otherwise it returns a message: an unknown-type message when
	 * getDBRegs has no pattern for dbtype, or a no-permission message when the pattern does not
	 * match.
	 */
	private String checkPermition(String sql, String dbtype) throws Exception {
		sql = sql.toLowerCase();
		dbtype = dbtype.toLowerCase();
		String reg = getDBRegs().get(dbtype);
		if (reg == null) {
			return "未知的数据库类型：" + dbtype;
		}
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(sql);
		if (matcher.find()) {
			return null;
		} else {
			return "你没有该操作权限！";
		}
	}
	
	/**
	 * runEnv "mds" is logged under the production label and anything else under the development
	 * label. Any failure is only logged, so logging never affects the caller's result.
	 */
	public void saveRunSqlLog(String teamcode,String runEnv,String dbname,String loginUsername,String sql,String resulttype){
		try {
			JdbcTemplate template = new JdbcTemplate();

			if ("mds".equals(runEnv)) {
				runEnv = "生产环境";
			} else {
				runEnv = "开发环境";
			}

			String savesql = "insert into dev_sqleditor_log(team_code,username,dbname,runsql,resulttype,runtime,runenv)values(?,?,?,?,?,?,?)";

			// sql太长截取前4000字符
			if(sql != null && sql.length() > 4000){
				// Keeps the first 4000 characters of the SQL.
				sql = sql.substring(0, 4000);
			}
			template.update(savesql, new String[] { teamcode, loginUsername, dbname, sql, resulttype, TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss"), runEnv }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
		} catch (Exception e) {
			LOG.error("记录sql执行日志失败：" + sql,e);
		}

	}

	/**
	 * Elapsed milliseconds are turned into readable text. For 125500 ms: sss=500, runtime=125 s,
	 * mm=5, giving "2分" then "5", then ".5", so "2分5.5秒". For 3250 ms the result is "3.25秒".
	 */
	public String getRuntime(long odate, long ndate) {
		long runtime = ndate - odate;
		long sss = runtime % 1000;
		runtime = runtime / 1000;

		String str = "";
		long mm = runtime % 60;

		// Up to 120 seconds is shown as plain seconds; 121 becomes "2分1秒".
		if (runtime > 120) {
			str += runtime / 60 + "分";
			if (mm > 0) {
				str += mm;
			}
		} else {
			str += runtime;
		}

		if (sss > 0) {
			// The fraction sss/1000.0 always prints as "0.x", so dropping the leading 0 leaves
			// ".x".
			str += (sss / 1000.0 + "").replaceFirst("0.", ".");
		}
		str += "秒";

		return str;
	}

	/**
	 * "mds" reads from the METADBS data source and any other runEnv from the default one. Only
	 * rows with state 'on' count, and the first matching row is returned, or null when there is
	 * none.
	 */
	public Map<String, Object> getDbInfo(String teamcode, String runEnv, String dbname) {
		String sql = "select dbname,dbtype,jndiname,driverclassname,username,password,url,krbconf from data_trans_database where team_code =? and dbname=? and state='on'";
		JdbcTemplate template = null;
		if ("mds".equals(runEnv)) {
			template = new JdbcTemplate("METADBS");
		} else {
			template = new JdbcTemplate();
		}

		List<Map<String, Object>> dblist = template.queryForList(sql, new String[] { teamcode, dbname }, new int[] { Types.VARCHAR, Types.VARCHAR });

		if (dblist == null || dblist.size() == 0) {
			return null;
		}

		return dblist.get(0);
	}

	/*
	 * 对输入的sql进行解析，如果一行有多个sql，就按;分割例如：select aa;select bb ，就解析成两条独立的sql
	 */
	public List<String> parseSql(String dbtype, String sqltext) {
		List<String> sqls = new ArrayList<String>();

		/** 是否在行注释--中 */
		boolean isLineNote = false;
		/** 是否字符串 */
		boolean isString = false;
		/** 是否在多行注释中 */
		boolean isLinesNote = false;
		// oracle/db2中两个连续单引号的转义处理
		boolean oracleSingleQuote = false;

		if (sqltext == null || sqltext.trim().length() == 0) {
			return sqls;
		}

		sqltext = sqltext.trim();

		char[] sqlc = sqltext.toCharArray();

		// Starting at char 1, which equals none of the tested characters, stops the first
		// character from completing a two-character marker.
		char ochar = 1;
		char nchar = 1;

		StringBuilder sql = new StringBuilder("");

		int index = 0;
		int len = sqlc.length;
		for (int i = 0; i < len; i++) {
			nchar = sqlc[i];

			// 判断是否正在注释
			if (isLinesNote) {
				if (ochar == '*' && nchar == '/') {
					isLinesNote = false;
				}

				ochar = nchar;
				continue;
			}

			if (isLineNote) {
				if (nchar == '\n' || nchar == '\r') {
					isLineNote = false;
				}
				ochar = nchar;
				continue;
			}

			// 判断是否正在字符串
			if (isString) {
				// For mysql and hive, a quote preceded by a backslash stays inside the string.
				if (("mysql".equals(dbtype) || dbtype.startsWith("hive")) && nchar == '\'') {
					if (ochar != '\\') {
						isString = false;
					}
				} else if (("oracle".equals(dbtype) || "db2".equals(dbtype)) && nchar == '\'') {
					// For oracle and db2 a doubled quote is an escape: the first quote sets the
					// flag because the next character is a quote, and the second clears it. Both
					// are appended, so 'it''s' stays one string.
					if (oracleSingleQuote) {
						oracleSingleQuote = false;
					} else if (i < (len - 1) && sqlc[i + 1] == '\'') {
						oracleSingleQuote = true;
					} else {
						isString = false;
					}
				} else if (nchar == '\'' && ochar != '\\') {
					isString = false;
				}
				sql.append(nchar);
				ochar = nchar;

				continue;
			}

			// 判断是否开始注释
			if (isLinesNote == false && isLineNote == false && isString == false && ochar == '/' && nchar == '*') {
				isLinesNote = true;
				ochar = nchar;
				// The '/' was already appended as an ordinary character on the previous step, so
				// it is removed here.
				sql.deleteCharAt(sql.length() - 1);
				continue;
			}

			// 判断是否开始sql注释
			if (isLinesNote == false && isLineNote == false && isString == false && ochar == '-' && nchar == '-') {
				isLineNote = true;
				ochar = nchar;
				// Likewise, the first '-' was already appended and is removed.
				sql.deleteCharAt(sql.length() - 1);
				continue;
			}

			// 判断是否开字符串
			if (isLinesNote == false && isLineNote == false && isString == false && ochar != '\\' && nchar == '\'') {
				isString = true;
				ochar = nchar;
				sql.append(nchar);
				continue;
			}

			// sql结束
			if (nchar == ';') {
				String s = sql.toString().trim();
				if (s.length() > 0) {
					sqls.add(s);
				}
				sql = new StringBuilder();
				index = i;
				ochar = nchar;
				continue;
			}

			// Tab, CR, LF and space become a single space; because ochar is then ' ', a run of
			// them collapses to one.
			if (nchar == '\t' || nchar == '\n' || nchar == '\r' || nchar == ' ') {
				nchar = ' ';
				if (isString) {
					sql.append(' ');
				} else {
					if (ochar != ' ') {
						sql.append(' ');
					}
				}
				ochar = nchar;

				continue;
			}

			sql.append(nchar);
			ochar = nchar;
		}

		// A trailing semicolon leaves an empty builder, so no extra statement is added.
		if (index < len - 1 && sql.toString().trim().length() > 0) {
			sqls.add(sql.toString().trim());
		}

		return sqls;
	}

	/**
	 * The id has the form runEnv_team_dbname, e.g. "mds_t01_sales". When the holder lacks that
	 * definition, all definitions for runEnv are reloaded and merged into the holder's map before
	 * a template is built for the id with the given credentials.
	 */
	public JdbcTemplate getTeamJdbcTemplate(String runEnv, String teamCode, String dbname, String username, String password) {

		DataSourceHolder ds = DataSourceHolder.getInstance();
		String id = runEnv+"_"+teamCode + "_" + dbname;
		DataSourceDefine dsDefine = ds.getDataSourceDefine(id);
		if (dsDefine == null) {
			ds.getDsDefs().putAll(loadDataSourceDefs(runEnv));
			dsDefine = ds.getDataSourceDefine(id);
		}

		return new JdbcTemplate(id, username, password, false);
	}

	/**
	 * Builds an id-to-definition map from every data_trans_database row. A row is skipped with a
	 * warning when any of url, username, password or driver is empty and jndiName is also empty.
	 * Per-row errors are logged and skipped; a failed query leaves the empty map.
	 */
	private Map<String, DataSourceDefine> loadDataSourceDefs(String runEnv) {
		JdbcTemplate jdbcTemplate = null;
		if ("mds".equals(runEnv)) {
			jdbcTemplate = new JdbcTemplate("METADBS");
		} else {
			jdbcTemplate = new JdbcTemplate();
		}
		Map<String, DataSourceDefine> mdsDefs = new HashMap();
		try {
			mdsDefs = (Map) jdbcTemplate.query("select * from data_trans_database", new ResultSetExtractor() {
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					Map result = new HashMap();
					while (rs.next()) {
						String id = "";
						String name = "";
						try {
							String teamcode = rs.getString("team_code");
							// Uses the same id format as getTeamJdbcTemplate, so lookups there
							// find these entries.
							id = runEnv+"_"+teamcode + "_" + rs.getString("dbname");
							name = rs.getString("cnname");

							String driverClassName = rs.getString("driverClassName");
							String url = rs.getString("url");
							String username = rs.getString("username");
							String password = rs.getString("password");
							String jndiName = rs.getString("jndiName");
							String alias = rs.getString("localalias");
							String team_code = null;

							// A failed second read leaves team_code null, and no extension
							// property is set.
							try {
								team_code = rs.getString("team_code");
							} catch (Exception localException) {
							}

							// A null password becomes "", which isNull then treats as empty.
							password = password == null ? "" : DesCipher.decrypt(password);
							if (((isNull(url)) || (isNull(username)) || (isNull(password)) || (isNull(driverClassName))) && (isNull(jndiName))) {
								SqlEditorService.LOG.warn("数据库表[{}]数据源[{}:{}]配置异常未加载", new Object[] { "data_trans_database", id, name });
							} else {
								DataSourceDefine def = new DataSourceDefine(id, name, driverClassName, getDatasourceType(driverClassName), url, username, password, jndiName, alias);

								result.put(def.getId(), def);
								if (team_code != null) {
									def.setExtProperties(team_code);
								}
							}
						} catch (Exception e1) {
							SqlEditorService.LOG.error("从数据库表[{}]加载数据源[{}({})]配置不成功,{}", new Object[] { "data_trans_database", name, id, e1.getMessage() });
						}
					}
					return result;
				}
			});
		} catch (Exception e) {
			LOG.error("从数据库表[{}]加载数据源配置不成功，{}", "data_trans_database", e.getMessage());
		}
		return mdsDefs;
	}

	private boolean isNull(String str) {
		return (str == null) || (str.length() == 0);
	}

	/**
	 * The greedy leading .* makes the last listed keyword in the lower-cased driver name win, e.g.
	 * "com.mysql.jdbc.Driver" gives "mysql". Names with no keyword are returned unchanged, and
	 * null gives "".
	 */
	private String getDatasourceType(String driverName) {
		String result = "";
		if (driverName != null) {
			Pattern pattern = Pattern.compile(".*(db2|oracle|mysql|teradata|sqlserver|hive|transwarp|spark|gbase).*");
			Matcher m = pattern.matcher(driverName.toLowerCase());
			if (m.matches()) {
				result = m.group(1);
			} else {
				result = driverName;
			}
		}
		return result;
	}
	
	/**
	 * titleSb receives the column names joined by commas. Each row maps column name to the value's
	 * string form, or null; duplicate column names share one key and keep the later column's
	 * value. Failures are rethrown as a plain Exception carrying only the message. The result set
	 * and statement are closed here, but the connection is left open for the caller.
	 */
	public List<Map<String, Object>> queryForList(Connection conn, String sql, StringBuilder titleSb) throws Exception {
		if (titleSb == null) {
			// A null titleSb gets a local builder, so the caller never sees the titles.
			titleSb = new StringBuilder();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);

			int colCount = rset.getMetaData().getColumnCount();
			String[] colName = new String[colCount];
			ResultSetMetaData metaData = rset.getMetaData();
			colCount = metaData.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				colName[i] = metaData.getColumnName(i + 1);
				if (i == 0) {
					titleSb.append(colName[i]);
				} else {
					titleSb.append(",").append(colName[i]);
				}
			}

			Map<String, Object> map = null;
			Object obj = null;
			while (rset.next()) {
				map = new HashMap<String, Object>();
				for (int i = 0; i < colCount; i++) {
					obj = rset.getObject(i + 1);
					if (obj != null) {
						obj = obj.toString();
					}
					map.put(colName[i], obj);
				}
				list.add(map);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			if (rset != null)
				try {
					rset.close();
				} catch (Exception ex) {
					LOG.error(ex.getMessage());
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex) {
					LOG.error(ex.getMessage());
				}
		}

		return list;
	}
}
