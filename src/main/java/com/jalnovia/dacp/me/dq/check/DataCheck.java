/*
 * Runs data-quality checks and stores their results. runDataCheck turns its arguments into one
 * parameter map per object with initPara, and execute handles each map. execute loads the object's
 * row from DAG_DQ_LIST with getObjInfo, adds global variables, builds a data SQL, then loads the
 * rules and calls one handler class per rule by reflection. Each handler's result goes to
 * DAG_DQ_RSDETAIL and may raise an alarm or question, and writeRsm then rebuilds DAG_DQ_RSSUMMARY.
 * METADB, cfgdb and interrupt are static, so every instance shares them and the last assignment
 * wins. doCkAsModel and SynToAll copy template configurations and rules, and doCkAsModel then
 * checks the copy.
 */
package com.jalnovia.dacp.me.dq.check;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCheck {

	private static final Logger logger = LoggerFactory.getLogger(DataCheck.class);

	// 检查类型(dev/run)对应的元数据库名
	public static Map<String, String> cfgdb = null;

	/**
	 * Name of the metadata database that nearly every JdbcTemplate here opens; checkObjExist and
	 * setIncreCondi also open the object's own dbname. runDataCheck sets it from initCfgDb on each
	 * call, and the other public methods use whatever value it holds at that moment.
	 */
	public static String METADB = "";

	/**
	 * Compared case-insensitively with Y. A non-null value stored by runDataCheck stays in place
	 * for later calls that pass null.
	 */
	public static String interrupt = "N";// 是否中断标识

	/**
	 * Reads the dev and run metadata database names from Configuration. If either lookup throws,
	 * both entries fall back to the literal METADB, so the map always ends up with both keys.
	 */
	public DataCheck() {
		Map<String, String> cfgdbMap = new HashMap<String, String>();

		try {
			String devMetaDb = Configuration.getInstance().getProperty("com.jalnovia.dacp.dag.dq.devMetaDbName");
			cfgdbMap.put("dev", devMetaDb);
			
			String runMetaDb = Configuration.getInstance().getProperty("com.jalnovia.dacp.dag.dq.runMetaDbName");
			cfgdbMap.put("run", runMetaDb);
		} catch (Exception e) {
			cfgdbMap.put("dev", "METADB");
			cfgdbMap.put("run", "METADB");
		}

		// The map is assigned to the static field, so constructing any instance resets the mapping
		// for all callers.
		DataCheck.cfgdb = cfgdbMap;
	}

	/**
	 * Returns the database name for cktype from cfgdb; for example, run gives the runMetaDbName
	 * value. An empty cktype or an empty map gives an empty string, an unknown key gives null, and
	 * a null cktype or a null cfgdb throws inside the try and also yields an empty string.
	 */
	public String initCfgDb(String cktype) {
		String metadbname = "";
		try {
			if (!cktype.equals("") && DataCheck.cfgdb.size() > 0) {
				metadbname = DataCheck.cfgdb.get(cktype);
			}
			return metadbname;
		} catch (Exception e) {
			return metadbname;
		}
	}

	/**
	 * 
	 * @param _op_time
	 *            期次
	 * @param _xmlid
	 *            (必填)对象ID,或者xmlid,或者sql查询串
	 * @param _cktype
	 *            (必填)检查类型dev/run
	 * @param _objtype
	 *            (必填)对象类型
	 * @param _objname
	 *            (选填)对象名称,如果_xmlid为null时,使用该参数
	 * @param _interrupt
	 *            (选填)是否中断N否Y是,默认N
	 * @param _dbname
	 *            (选填)数据库名称
	 * @return 0为成功
	 */
	public String runDataCheck(String _op_time, String _xmlid, String _cktype, String _objtype, String _objname,
			String _interrupt, String _dbname) {
		// A null argument keeps the flag left by the previous run instead of resetting it to N.
		if (_interrupt != null) {
			DataCheck.interrupt = _interrupt;
		}
		// This must happen before initPara, because an xmlid holding a SQL string is executed
		// against METADB.
		METADB = initCfgDb(_cktype);

		// This stays 0. Per-object failures are only counted, so the run returns 0 even when some
		// objects fail, unless it is interrupted or an exception escapes.
		String result = "0";

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String startTime = df.format(new Date());
		logger.info("******************* " + "数据检查开始" + "   " + "开始时间：" + startTime + " " + "*********************");

		try {
			int success = 0;// 成功数量
			int failure = 0;// 失败数量

			List<Map<String, Object>> paraList = initPara(_op_time, _xmlid, _cktype, _objtype, _objname, _dbname);

			for (Map<String, Object> para : paraList) {
				// execute returns 0 on success and -1 for a bad configuration or a handler that
				// could not be loaded or run. It returns -2 when interrupt is Y and a rule result
				// was not OK.
				String rs = execute(para);
				if (rs.equals("0")) {
					success++;
				} else {
					failure++;
				}

				// Only -2 stops the loop. A -1 is counted as a failure and the next object is
				// still checked. Stopping returns -1 and skips the count and end logs.
				if (DataCheck.interrupt.equalsIgnoreCase("Y") && rs.equals("-2")) {
					return "-1";
				}
			}

			logger.info("共检查对象数量:" + paraList.size() + ",对象检查成功数量:" + success + ",对象检查失败数量:" + failure);
		} catch (Exception e) {
			logger.warn("检查程序运行错误");
			return "-1";
		}

		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String endTime = df2.format(new Date());

		logger.info("******************* " + "数据检查结束" + "    " + "结束时间：" + endTime + " " + "*********************");
		return result;
	}

	/**
	 * Checks one object. Rules run in query order, and each rule's result is written and may raise
	 * an alarm before the next rule runs. The summary is rebuilt once after the loop, also after
	 * an interrupt break. Exceptions thrown outside the reflection try, for example by
	 * initDatabaseParameters or writeRs, propagate to runDataCheck.
	 */
	public String execute(Map<String, Object> para) {
		logger.info("获取对象配置信息传入参数:" + para);

		String rs = "0";
		String xmlid = "";
		Map<String, Object> objinfo = getObjInfo(para);

		logger.info("对象名称:" + objinfo.get("objname"));

		// A 'false' flag means no configuration row was found, the lookup threw, or no object name
		// was resolved.
		if (objinfo.get("iftrue").equals("false")) {
			logger.warn("检查对象配置信息错误,对象信息:" + objinfo.toString());
			return "-1";
		}

		// This runs only for a valid object. Each proc_global_val variable becomes an objinfo key
		// that rule configs and templates can reference.
		objinfo = initDatabaseParameters(objinfo);

		logger.info("开始检查对象:" + objinfo.get("objname"));

		List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();

		// A configuration row with a null xmlid skips every rule and the summary, and the object
		// still reports 0.
		if (objinfo.get("xmlid") != null) {
			xmlid = objinfo.get("xmlid").toString();

			ruleList = getRuleInfo(xmlid);

			for (Map<String, Object> rule : ruleList) {
				// A rule whose FUNCID found no DAG_CKFUN_LIST row has no handler and is skipped
				// without writing a result row.
				if (rule.get("funcid") == null) {
					continue;
				}

				// getRuleInfo already excludes STATE C in SQL. This repeats the filter
				// case-insensitively, so a lowercase c is also skipped wherever the database
				// comparison is case-sensitive.
				if (String.valueOf(rule.get("state")).equalsIgnoreCase("C")) {
					continue;
				}

				// Each rule gets a fresh result map. Every result column key is preset to an empty
				// string, and the handler receives this map.
				Map<String, Object> rsmap = initRsMap();
				rsmap.put("xmlid", xmlid);
				rsmap.put("rulecode", rule.get("rulecode"));
				rsmap.put("op_time", objinfo.get("op_time"));

				logger.info("------------------开始检查函数:" + rule.get("funcid") + "------------------");
				logger.info("------------------规则名称:" + rule.get("rulename") + "------------------");

				// The handler class name is this package prefix plus the FUNCID value; for
				// example, funcid RatioCheck loads
				// com.jalnovia.dacp.me.dq.checkfuncNewServ.RatioCheck. The class needs a public
				// constructor taking three Maps and a public no-argument handle method that
				// returns the result Map.
				String clazzName = "com.jalnovia.dacp.me.dq.checkfuncNewServ." + rule.get("funcid");

				try {
					Constructor<?> constructor = Class.forName(clazzName).getConstructor(Map.class,
							java.util.Map.class, java.util.Map.class);

					// initRule rewrites rulecfg inside the rule map before the handler sees it,
					// merging function defaults and substituting object variables.
					Object newInstance = constructor.newInstance(objinfo, initRule(objinfo, rule), rsmap);

					Method method = newInstance.getClass().getMethod("handle");

					// The returned map replaces rsmap. writeRs, writeAlarmRs and the interrupt
					// test below all read the returned map.
					rsmap = (Map<String, Object>) method.invoke(newInstance);

				} catch (ClassNotFoundException e) {
					// Any failure to load, construct or run a handler abandons the remaining rules
					// and the summary for this object and returns -1. This includes an exception
					// thrown inside handle, which arrives wrapped as InvocationTargetException.
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (SecurityException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (InstantiationException e) {
					e.printStackTrace();
					logger.warn("获取检查方法异常.");
					return "-1";
				} catch (Exception e) {
					logger.warn("获取检查方法异常.");
					return "-1";
				}

				// The cktype from the call parameters, not the one in the config row, decides
				// whether writeRs deletes old detail rows for every period or only for this
				// op_time.
				writeRs(rsmap, rule, para.get("cktype").toString());

				// The alarm step runs after the detail row is written and reads the same result
				// map.
				writeAlarmRs(rsmap, rule, objinfo, para.get("cktype").toString());

				logger.info("------------------结束检查函数:" + rule.get("funcid") + "------------------");

				// The result key must be non-null here. Any value other than OK, compared
				// case-insensitively, stops further rules, but only when interrupt is Y.
				if (DataCheck.interrupt.equalsIgnoreCase("Y")
						&& !rsmap.get("result").toString().equalsIgnoreCase("OK")) {
					logger.info("检查不通过,程序退出,结果集:" + rsmap);

					rs = "-2";

					break;
				}
			}

			// This runs after the loop even when it broke early. objname and op_time must be
			// non-null in objinfo or toString throws.
			writeRsm(xmlid, objinfo.get("objname").toString(), objinfo.get("op_time").toString(),
					para.get("cktype").toString());
		}

		logger.info("结束检查对象:" + objinfo.get("objname"));

		return rs;
	}

	/**
	 * Builds one parameter map per object to check, testing the sources in this order. A non-empty
	 * objname gives a single map with a null xmlid. Otherwise an xmlid containing both select and
	 * from is run as SQL, with one map per row. Otherwise a comma-separated xmlid gives one map
	 * per entry, and any other value is used as a single xmlid.
	 */
	public List<Map<String, Object>> initPara(String _op_time, String _xmlid, String _cktype, String _objtype,
			String _objname, String _dbname) {
		List<Map<String, Object>> paraList = new ArrayList<Map<String, Object>>();

		String op_time = _op_time;
		String xmlid = _xmlid;
		String cktype = _cktype;
		String objtype = _objtype;
		String objname = _objname;
		String dbname = _dbname;

		// A missing op_time, including the text null, defaults to today formatted as yyyyMMdd.
		if (op_time == null || op_time.equalsIgnoreCase("null") || op_time.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
			op_time = df.format(new Date());
		}

		logger.info("原始参数:{op_time=" + _op_time + ",xmlid=" + _xmlid + ",cktype=" + _cktype + ",objtype=" + _objtype
				+ ",objname=" + _objname + ",dbname=" + _dbname + "}");

		// objname takes priority over xmlid, and the literal text null counts as absent.
		if (objname != null && !objname.equals("") && !objname.equalsIgnoreCase("null")) {
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("op_time", op_time);
			// xmlid is forced to null so that getObjInfo looks the object up by cktype, objtype,
			// objname and dbname instead.
			para.put("xmlid", null);
			para.put("cktype", cktype);
			para.put("objtype", objtype);
			para.put("objname", objname);
			para.put("dbname", dbname);
			paraList.add(para);
		} else if (_xmlid.toLowerCase().contains("select") && _xmlid.toLowerCase().contains("from")) {
			// Every semicolon in the string is removed, not only a trailing one, before the query
			// runs.
			String sql = _xmlid.replaceAll(";", "");

			JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
			List<Map<String, Object>> tmplist = jdbcTemplate.queryForList(sql);

			if (tmplist.size() > 0) {
				for (Map<String, Object> tmp : tmplist) {
					// Each result row must have a non-null value under the key xmlid, or toString
					// throws and the whole run returns -1.
					String rxmlid = tmp.get("xmlid").toString();
					Map<String, Object> para = new HashMap<String, Object>();
					para.put("op_time", op_time);
					para.put("xmlid", rxmlid);
					para.put("cktype", cktype);
					para.put("objtype", objtype);
					para.put("objname", objname);
					para.put("dbname", dbname);
					paraList.add(para);
				}
			}
		} else if (_xmlid.contains(",")) {
			// Spaces are stripped before splitting. For example, "a, b,c" gives a, b and c, and
			// "a,,b" keeps an empty middle id. "a,b," gives only a and b, because String.split
			// drops trailing empty entries.
			String[] varry = strip(_xmlid).split(",");
			for (int i = 0; i < varry.length; i++) {
				String rxmlid = varry[i];
				Map<String, Object> para = new HashMap<String, Object>();
				para.put("op_time", op_time);
				para.put("xmlid", rxmlid);
				para.put("cktype", cktype);
				para.put("objtype", objtype);
				para.put("objname", objname);
				para.put("dbname", dbname);
				paraList.add(para);
			}
		} else {
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("op_time", op_time);
			para.put("xmlid", xmlid);
			para.put("cktype", cktype);
			para.put("objtype", objtype);
			para.put("objname", objname);
			para.put("dbname", dbname);
			paraList.add(para);
		}

		return paraList;
	}

	/**
	 * Prepares the config text passed to the handler. For extend-type functions, the function
	 * defaults in func_cfg are first merged into the rule's own JSON. The objinfo variables are
	 * then substituted, and the final string is stored back in rule under rulecfg.
	 */
	private Map<String, Object> initRule(Map<String, Object> objinfo, Map<String, Object> rule) {
		String rulecfg = String.valueOf(rule.get("rulecfg"));
		Map<String, Object> cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);
		// Non-empty func_cfg entries overwrite rule keys of the same name, except FUNC_NAME and
		// FUNC_ID. For example, rule {a:1} merged with func_cfg {a:2, b:'', FUNC_ID:x} becomes
		// {a:2}: b is empty and FUNC_ID is excluded.
		if (String.valueOf(rule.get("func_type")).equalsIgnoreCase("extend")) {
			String def_data = String.valueOf(rule.get("func_cfg"));
			Map<String, Object> defobj = (Map<String, Object>) JsonHelper.getInstance().read(def_data);
			for (Map.Entry<String, Object> entry : defobj.entrySet()) {
				if (entry.getValue() == null || String.valueOf(entry.getValue()).equals("null")
						|| String.valueOf(entry.getValue()).equals("")) {
					continue;
				}
				if (String.valueOf(entry.getKey()).equalsIgnoreCase("FUNC_NAME")
						|| String.valueOf(entry.getKey()).equalsIgnoreCase("FUNC_ID")) {
					continue;
				}
				cfgobj.put(entry.getKey(), entry.getValue());
			}

			// If serialising fails, the merged values are lost and the original rulecfg text
			// continues on.
			ObjectMapper mapper = new ObjectMapper();
			try {
				rulecfg = mapper.writeValueAsString(cfgobj);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}

		}
		try {
			// A failed substitution is only logged, and the unsubstituted text is passed to the
			// handler.
			rulecfg = StringUtils.variableSubstitution(rulecfg, objinfo);
		} catch (Exception e) {
			logger.warn("替换变量失败");
		}

		logger.info("rulecfg:" + rulecfg);

		rule.put("rulecfg", rulecfg);

		return rule;
	}

	/**
	 * Evaluates every proc_global_val row against objinfo and stores each value under var_name. A
	 * row can therefore use variables set by rows read before it, and a var_name equal to an
	 * existing key such as objname overwrites that key. Query errors are not caught here.
	 */
	private Map<String, Object> initDatabaseParameters(Map<String, Object> objinfo) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		String sql = "select var_name,sql_def,var_type from proc_global_val";
		List<Map<String, Object>> varList = jdbcTemplate.queryForList(sql);

		for (Map<String, Object> valEntry : varList) {
			String varName = String.valueOf(valEntry.get("var_name"));
			String sqlStatement = String.valueOf(valEntry.get("sql_def"));
			String value = sqlStatement;
			// An sql_def containing select, in any case, is substituted and run as a single-value
			// query on METADB. Any other text is only substituted, and a null sql_def becomes the
			// text null.
			if (sqlStatement.toLowerCase().indexOf("select") != -1) {
				String _sql = StringUtils.variableSubstitution(sqlStatement, objinfo);

				value = jdbcTemplate.queryForObject(_sql, String.class);
			} else {
				value = StringUtils.variableSubstitution(sqlStatement, objinfo);
			}

			objinfo.put(varName, value);
		}
		logger.info("objinfo:"+objinfo.toString());
		return objinfo;
	}

	/**
	 * Removes space characters only, not tabs or newlines. null is returned unchanged.
	 */
	public String strip(String str) {
		String str2 = str;

		if (str != null) {
			str2 = str.replaceAll(" ", "");
		}

		return str2;
	}

	/**
	 * The keys match the columns that writeRs inserts, except RULE_STATE, which comes from the
	 * rule.
	 */
	public Map<String, Object> initRsMap() {
		Map<String, Object> rsmap = new HashMap<String, Object>();
		rsmap.put("xmlid", "");
		rsmap.put("rulecode", "");
		rsmap.put("op_time", "");
		rsmap.put("datavalue", "");
		rsmap.put("totalstic", "");
		rsmap.put("errstic", "");
		rsmap.put("result", "");
		rsmap.put("dbname", "");
		rsmap.put("result_sql", "");
		rsmap.put("extend_info", "");
		rsmap.put("remark", "");
		return rsmap;
	}

	/**
	 * 告警结果集,告警信息,生成质量问题
	 */
	@SuppressWarnings("deprecation")
	public void writeAlarmRs(Map<String, Object> rsmap, Map<String, Object> rule, Map<String, Object> objinfo,
			String cktype) {
		// Does nothing unless the rule has alarmcfg JSON. Otherwise the IS_ALARM and IS_QUESTION
		// flags, each of which must be exactly Y, can each add one row, but only when the result
		// is ERROR in any case.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		// 判断是否需要告警
		String alarmCfg = String.valueOf(rule.get("alarmcfg"));
		// String.valueOf turns a missing alarmcfg into the text null, which this test catches.
		if (alarmCfg == null || "".equals(alarmCfg) || "null".equals(alarmCfg)) {
			return;
		} else {
			Map<String, Object> alarmCfgobj = (Map<String, Object>) JsonHelper.getInstance().read(alarmCfg);
			// 是否发短信告警
			String is_alarm = (String) alarmCfgobj.get("IS_ALARM");
			if (is_alarm != null && "Y".equals(is_alarm)
					&& "ERROR".equalsIgnoreCase((String) rsmap.get("result"))) {// 为错误时才进行告警
				// 获取告警等级
				String func_id = (String) rule.get("funcid");
				String alarm_level = (String) alarmCfgobj.get("ALARM_LEVEL");
				// For ThresCheckBySql and RatioCheck, a non-empty alarmLevel in the handler's
				// result overrides the configured ALARM_LEVEL.
				if ("ThresCheckBySql".equals(func_id) || "RatioCheck".equals(func_id)) {
					String rsAlarmLevel = (String) rsmap.get("alarmLevel");
					if (rsAlarmLevel != null && rsAlarmLevel.length() > 0) {
						alarm_level = rsAlarmLevel;
					}
				}
				// 获取告警模板，进行变量替换，生成短信内容
				String sql = "select template_content from dag_dq_alarm_template where xmlid='"
						+ alarmCfgobj.get("ALARM_TEMPLATE") + "'";
				// Only the first template row is used. With no match the template stays empty, and
				// an alarm row with empty content is still inserted.
				List<Map<String, Object>> templateList = jdbcTemplate.queryForList(sql);
				String templateContent = "";
				if (templateList.size() > 0) {
					templateContent = (String) templateList.get(0).get("template_content");
				}

				// Substitution runs in three passes, objinfo then rule then rsmap, so a
				// placeholder left unresolved by one map can still be filled by a later map.
				String alarmContent = StringUtils.variableSubstitution(templateContent, objinfo);
				alarmContent = StringUtils.variableSubstitution(alarmContent, rule);
				alarmContent = StringUtils.variableSubstitution(alarmContent, rsmap);
				// 告警结果入库
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
				String updateTime = df.format(new Date());
				String insertSql = "insert into DAG_DQ_ALARM_RESULT"
						+ "(XMLID,OBJNAME,CKTYPE,FUNC_ID,receiver,phone_num,alarm_level,Alarm_content,Alram_status,Update_time)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
				try {
					// The XMLID column gets a new 32-character UUID without hyphens, and the
					// check's xmlid goes into OBJNAME. The status starts at 0, and insert failures
					// are printed and ignored.
					jdbcTemplate.update(insertSql, new Object[] { UUID.randomUUID().toString().replaceAll("-", ""),
							rsmap.get("xmlid"), cktype, func_id, alarmCfgobj.get("RECEIVER"),
							alarmCfgobj.get("PHONE_NUM"), alarm_level, alarmContent, 0, updateTime });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 是否生成质量问题
			String is_question = (String) alarmCfgobj.get("IS_QUESTION");
			if (is_question != null && "Y".equals(is_question)
					&& "ERROR".equalsIgnoreCase((String) rsmap.get("result"))) {// 为错误时才生成质量问题
				// 生成质量问题
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
				String updateTime = df.format(new Date());
				String insertQueSql = "insert into wf_question_list(question_id,question_type,question_name,remark,state,creater,curdutyer,question_level,check_code,check_op_time,cre_date)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?)";
				try {
					// RECEIVER fills both creater and curdutyer. The result remark becomes the
					// question remark, and xmlid and op_time record which check raised the
					// question. Failures are printed and ignored.
					jdbcTemplate.update(insertQueSql,
							new Object[] { UUID.randomUUID().toString().replaceAll("-", ""), "DQ_AUTO",
									objinfo.get("objname") + "数据质量自动结转问题", rsmap.get("remark"), "新建",
									alarmCfgobj.get("RECEIVER"), alarmCfgobj.get("RECEIVER"), "一般", rsmap.get("xmlid"),
									rsmap.get("op_time"), updateTime });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}

	/**
	 * Replaces one rule's detail row by deleting and then inserting. For dev checks, rows from
	 * every earlier period of the rule are deleted, so only the latest remains; run checks keep
	 * one row per op_time.
	 */
	public void writeRs(Map<String, Object> rsmap, Map<String, Object> rule, String cktype) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		String deleteSql = "";

		if (cktype.equalsIgnoreCase("dev")) {
			deleteSql = "delete from DAG_DQ_RSDETAIL where xmlid='" + rsmap.get("xmlid") + "' and rulecode='"
					+ rsmap.get("rulecode") + "'";
		} else {
			deleteSql = "delete from DAG_DQ_RSDETAIL where xmlid='" + rsmap.get("xmlid") + "' and rulecode='"
					+ rsmap.get("rulecode") + "' and op_time='" + rsmap.get("op_time") + "'";
		}

		// The delete is outside the try, so its errors propagate. An insert failure below is only
		// logged, and the deleted row stays gone.
		jdbcTemplate.execute(deleteSql);

		String insertSql = "insert into DAG_DQ_RSDETAIL"
				+ "(XMLID,RULECODE,OP_TIME,DATAVALUE,TOTALSTIC,ERRSTIC,RESULT,RESULT_SQL,EXTEND_INFO,REMARK,DBNAME,RULE_STATE)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

		logger.info("写入结果数据:" + rsmap.get("xmlid") + "," + rsmap.get("rulecode") + "," + rsmap.get("op_time") + ","
				+ rsmap.get("datavalue") + "," + rsmap.get("totalstic") + "," + rsmap.get("errstic") + ","
				+ rsmap.get("result") + "," + rsmap.get("result_sql") + "," + rsmap.get("extend_info") + ","
				+ rsmap.get("remark") + "," + rsmap.get("dbname") + "," + rule.get("state"));

		try {
			// RULE_STATE comes from the rule's STATE, and writeRsm counts only rows where it is A.
			jdbcTemplate.update(insertSql,
					new Object[] { rsmap.get("xmlid"), rsmap.get("rulecode"), rsmap.get("op_time"),
							rsmap.get("datavalue"), rsmap.get("totalstic"), rsmap.get("errstic"), rsmap.get("result"),
							rsmap.get("result_sql"), rsmap.get("extend_info"), rsmap.get("remark"), rsmap.get("dbname"),
							rule.get("state") });
		} catch (Exception e) {
			logger.warn("写入结果错误,SQL:" + insertSql);
		}
	}

	/**
	 * Rebuilds the summary for one object and period from its detail rows. It drops details for
	 * rules that are no longer configured, removes the old summary, and trims history. It then
	 * inserts counts of OK, ERROR and EXCEP results among active rules.
	 */
	public void writeRsm(String xmlid, String objname, String op_time, String cktype) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);

		// Removes detail rows whose rulecode is no longer in DAG_DQ_RULE for this xmlid, but only
		// for this op_time.
		String deldesql = "DELETE FROM DAG_DQ_RSDETAIL WHERE RULECODE NOT IN(SELECT RULECODE FROM DAG_DQ_RULE WHERE XMLID='"
				+ xmlid + "') AND XMLID='" + xmlid + "' AND OP_TIME='" + op_time + "'";
		jdbcTemplate.execute(deldesql);

		String delsmSql = "";

		if (cktype.equalsIgnoreCase("dev")) {
			delsmSql = "delete from DAG_DQ_RSSUMMARY where xmlid='" + xmlid + "'";
		} else {
			delsmSql = "delete from DAG_DQ_RSSUMMARY where xmlid='" + xmlid + "' AND OP_TIME='" + op_time + "'";
		}

		jdbcTemplate.execute(delsmSql);

		// Lists the summary periods newest first. For example, with 105 rows, index 100 is the
		// 101st newest, and detail and summary rows whose eight-character prefix is earlier than
		// it are deleted. The summary for this op_time was deleted just before, so it is not in
		// the list.
		String limit = "SELECT SUBSTR(OP_TIME,1,8) AS OP_TIME FROM DAG_DQ_RSSUMMARY WHERE XMLID='" + xmlid
				+ "' GROUP BY OP_TIME ORDER BY OP_TIME DESC";

		// 只保留最近100个期次的结果
		List<Map<String, Object>> tmp = jdbcTemplate.queryForList(limit);
		if (tmp.size() > 100) {
			Map<String, Object> map = tmp.get(100);
			String minTime = map.get("OP_TIME").toString();
			String delDe = "DELETE FROM DAG_DQ_RSDETAIL WHERE XMLID='" + xmlid + "' AND SUBSTR(OP_TIME,1,8)<'" + minTime
					+ "'";
			String delSm = "DELETE FROM DAG_DQ_RSSUMMARY WHERE XMLID='" + xmlid + "' AND SUBSTR(OP_TIME,1,8)<'" + minTime
					+ "'";
			jdbcTemplate.execute(delDe);
			jdbcTemplate.execute(delSm);
		}

		StringBuffer rssql = new StringBuffer();
		rssql.append(
				"INSERT INTO DAG_DQ_RSSUMMARY(OP_TIME,CKTYPE,XMLID,METAID,METANAME,OBJTYPE,OBJNAME,RULE_AMOUNT,RULE_OK_AMOUNT,RULE_ERR_AMOUNT,RULE_EXCEP_AMOUNT)");
		// The insert joins DAG_DQ_LIST to this object's details for this op_time. The counts match
		// only all-upper or all-lower result text: OK and ok count as passed, while Ok counts only
		// toward RULE_AMOUNT.
		rssql.append(" SELECT '" + op_time + "',A.CKTYPE,'" + xmlid + "',A.METAID,A.METANAME,A.OBJTYPE,'" + objname
				+ "'");
		rssql.append(",count(1) cnt1");
		rssql.append(",sum((case when result = 'OK' OR result = 'ok' then 1 else 0 end)) cnt2");
		rssql.append(",sum((case when result = 'ERROR' OR result = 'error' then 1 else 0 end)) cnt3");
		rssql.append(",sum((case when result = 'EXCEP' OR result = 'excep' then 1 else 0 end)) cnt4");
		// Only details with RULE_STATE A are counted. With no matching rows the query yields
		// nothing, so no summary row is inserted.
		rssql.append(
				" FROM DAG_DQ_LIST A,DAG_DQ_RSDETAIL B WHERE B.RULE_STATE='A' AND A.XMLID=B.XMLID AND B.XMLID='" + xmlid
						+ "' AND B.op_time='" + op_time + "'");
		rssql.append(" GROUP BY A.CKTYPE,A.METAID,A.METANAME,A.OBJTYPE");

		try {
			// A failed summary insert is only logged. The detail rows and the deletions above
			// remain.
			jdbcTemplate.execute(rssql.toString());
		} catch (Exception e) {
			logger.warn("执行SQL报错,SQL:" + rssql.toString());
		}
	}

	/**
	 * Only run checks of TAB objects are tested. The test queries the named table in the object's
	 * own database with where 1=2, so no rows are read, and any exception returns false; every
	 * other case returns true. objtype, cktype and objname must be present and non-null.
	 */
	public boolean checkObjExist(Map<String, Object> obj) {
		boolean exist = true;

		String objtype = obj.get("objtype").toString();
		String cktype = obj.get("cktype").toString();
		String objname = obj.get("objname").toString();

		logger.info("检查对象是否存在,对象类型:" + objtype + ",对象名称:" + objname);

		if (cktype.equals("run") && objtype.equals("TAB")) {
			try {
				JdbcTemplate jdbcTemplate = new JdbcTemplate(obj.get("dbname").toString());
				String sql = "select 1 from " + obj.get("objname") + " where 1=2";
				jdbcTemplate.queryForList(sql);
			} catch (Exception e) {
				logger.warn("检查对象不存在,对象名:" + obj.get("objname").toString());
				return false;
			}
		}

		if (cktype.equals("dev")) {
			return true;
		}

		return exist;
	}

	// 查询已有的检查对象配置,返回其xmlid
	public String checkRuleExist(Map<String, Object> para) {
		// Returns an empty string when no row matches; with several matches, the first row
		// returned wins. MODEL rows are excluded, and team_code narrows the search when it is
		// present and not the text null.
		String xmlid = "";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		List<Map<String, Object>> tmp = new ArrayList<Map<String, Object>>();

		String sql = "SELECT * FROM DAG_DQ_LIST WHERE CKTYPE='" + para.get("cktype") + "' AND OBJTYPE='"
				+ para.get("objtype") + "' AND OBJNAME='" + para.get("objname") + "' AND CFGTYPE<>'MODEL'";

		if (para.get("team_code") != null && !para.get("team_code").toString().equalsIgnoreCase("null")) {
			sql = sql + " AND TEAM_CODE='" + para.get("team_code") + "'";
		}

		logger.info("查询已有记录:" + sql);

		tmp = jdbcTemplate.queryForList(sql);

		if (tmp.size() > 0) {
			Map<String, Object> map = tmp.get(0);
			xmlid = map.get("xmlid").toString();
		}

		return xmlid;
	}

	// 按模板为sql查出的所有对象重建检查配置和规则
	public String SynToAll(String modelxmlid, String objtype, String cktype, String dbname, String sql) {
		// Deletes the OBJ-type configurations and rules whose METAID appears in the xmlid column
		// of sql for this cktype. If the template has a configuration row and at least one rule,
		// it then inserts one new configuration per sql row plus copies of every template rule.
		// Returns the row count as a string, 0 for an incomplete template, or -1 on any error.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);

		String rs = "0";

		String copyobjsql = "insert into DAG_DQ_LIST ";
		copyobjsql = copyobjsql
				+ "(XMLID,CKTYPE,METAID,METANAME,OBJTYPE,OBJNAME,DBNAME,IFINCRE,TIMEFIELD,EXTENDCONDI,CFGTYPE)";
		copyobjsql = copyobjsql + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		ArrayList<Object[]> copyobjlist = new ArrayList<Object[]>();

		try {

			String delobj = "DELETE FROM DAG_DQ_LIST WHERE METAID IN (SELECT E.XMLID FROM (" + sql + ") E) AND CKTYPE='"
					+ cktype + "' AND CFGTYPE='OBJ'";
			String delrule = "DELETE FROM DAG_DQ_RULE WHERE XMLID IN (SELECT XMLID FROM DAG_DQ_LIST WHERE METAID IN (SELECT E.XMLID FROM ("
					+ sql + ") E) AND CKTYPE='" + cktype + "' AND CFGTYPE='OBJ')";

			// Rules are deleted first because their subquery finds its targets through the
			// DAG_DQ_LIST rows that the next statement deletes.
			jdbcTemplate.execute(delrule);
			jdbcTemplate.execute(delobj);

			String findModel = "SELECT XMLID,CKTYPE,METAID,METANAME,OBJTYPE,OBJNAME,DBNAME,IFINCRE,TIMEFIELD,EXTENDCONDI,CFGTYPE"
					+ " FROM DAG_DQ_LIST WHERE XMLID='" + modelxmlid + "'";
			String findModelRule = "SELECT XMLID,PARENTCODE,RULECODE,RULETYPE,RULENAME,RULETEXT,RULELEVEL,FIELDNAME,FUNCID,RULECFG,STATE,REMARK"
					+ " FROM DAG_DQ_RULE WHERE XMLID='" + modelxmlid + "'";

			List<Map<String, Object>> ModelList = jdbcTemplate.queryForList(findModel);
			List<Map<String, Object>> ModelRuleList = jdbcTemplate.queryForList(findModelRule);

			Map<String, Object> model = null;// 对象配置信息模板

			// Without a template row and rules, only the deletions take effect and 0 is returned.
			if (ModelList.size() > 0 && ModelRuleList.size() > 0) {
				model = ModelList.get(0);
				List<Map<String, Object>> objlist = jdbcTemplate.queryForList(sql);
				rs = String.valueOf(objlist.size());
				for (Map<String, Object> obj : objlist) {
					String metaid = obj.get("xmlid").toString();
					// The sql must return xmlid and values1 columns. For TAB objects each row must
					// also return dbname, which replaces the dbname argument.
					String metaname = obj.get("values1").toString();

					if (objtype.equalsIgnoreCase("TAB")) {
						dbname = obj.get("dbname").toString();
					}

					UUID uuid = UUID.randomUUID();
					String newxmlid = uuid.toString().replaceAll("-", "");

					// This is a String array, so each model value stored in it must be a String or
					// null, or the assignment throws ArrayStoreException and the method returns
					// -1.
					Object[] objVal = new String[11];

					objVal[0] = newxmlid;
					objVal[1] = cktype;
					objVal[2] = metaid;
					objVal[3] = metaname;
					objVal[4] = objtype;
					objVal[5] = metaname;
					objVal[6] = dbname;
					objVal[7] = model.get("ifincre");
					objVal[8] = model.get("timefield");
					objVal[9] = model.get("extendcondi");
					objVal[10] = "OBJ";

					copyobjlist.add(objVal);

					// Configurations are flushed in batches of 200, and the remainder is written
					// after the loop. Each object's rules are inserted immediately, so rules can
					// exist before their configuration row is written.
					if (copyobjlist.size() == 200) {

						jdbcTemplate.batchUpdate(copyobjsql, copyobjlist);

						copyobjlist.clear();

					}

					String copyrulesql2 = "insert into DAG_DQ_RULE ";
					copyrulesql2 = copyrulesql2
							+ "(XMLID,PARENTCODE,RULECODE,RULETYPE,RULENAME,RULETEXT,RULELEVEL,FIELDNAME,FUNCID,RULECFG,STATE,REMARK)";
					copyrulesql2 = copyrulesql2 + " select '" + newxmlid
							+ "',PARENTCODE,RULECODE,RULETYPE,RULENAME,RULETEXT,RULELEVEL,FIELDNAME,FUNCID,RULECFG,STATE,REMARK";
					copyrulesql2 = copyrulesql2 + " from DAG_DQ_RULE where xmlid='" + modelxmlid + "'";

					jdbcTemplate.execute(copyrulesql2);

				}
				if (copyobjlist.size() > 0) {

					jdbcTemplate.batchUpdate(copyobjsql, copyobjlist);

				}
			}

			return rs;
		} catch (Exception e) {
			logger.warn("查询对象信息失败,SQL:" + sql);
			return "-1";
		}
	}

	/**
	 * Loads one configuration row, by xmlid or, when xmlid is null, by cktype, objtype, objname
	 * and an optional dbname. It copies op_time in, also as taskid, and completes the row with
	 * initRunMap or initDevMap according to the row's cktype. When there is nothing to search by,
	 * the empty list leaves iftrue false.
	 */
	public Map<String, Object> getObjInfo(Map<String, Object> para) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);

		Map<String, Object> objinfo = new HashMap<String, Object>();
		List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
		objinfo.put("iftrue", "false");

		if (para.get("xmlid") != null) {
			String sql = "select * from DAG_DQ_LIST where xmlid='" + para.get("xmlid") + "'";
			logger.info("查询对象配置信息:" + sql);
			tmpList = jdbcTemplate.queryForList(sql);
		} else if (para.get("cktype") != null && para.get("objtype") != null && para.get("objname") != null) {
			String sql = "select * from DAG_DQ_LIST where CKTYPE='" + para.get("cktype") + "' and OBJTYPE='"
					+ para.get("objtype") + "' and OBJNAME='" + para.get("objname") + "' AND CFGTYPE<>'MODEL'";

			if (para.get("dbname") != null && !String.valueOf(para.get("dbname")).equals("")
					&& !String.valueOf(para.get("dbname")).equalsIgnoreCase("null")) {
				sql = sql + " AND DBNAME='" + para.get("dbname") + "'";
			}

			logger.info("查询对象配置信息:" + sql);
			tmpList = jdbcTemplate.queryForList(sql);
		}

		try {
			if (tmpList.size() > 0) {
				// Only the first matching row is used, and the row map itself becomes objinfo.
				objinfo = tmpList.get(0);
				logger.info("对象配置信息:" + objinfo.toString());

				objinfo.put("op_time", para.get("op_time"));
				objinfo.put("taskid", para.get("op_time"));
				objinfo.put("iftrue", "true");

				// A cktype other than run or dev keeps iftrue true but adds no objsql.
				if (objinfo.get("cktype").equals("run")) {// 运行质量检查
					logger.info("获取运行质量检查对象信息");

					objinfo = initRunMap(objinfo, para);

					if (objinfo.get("objname") == null) {
						logger.warn("检查对象配置信息错误,对象信息:" + objinfo.toString());
						objinfo.put("iftrue", "false");
					}

					return objinfo;
				} else if (objinfo.get("cktype").equals("dev")) {// 开发质量检查
					logger.info("获取开发质量检查对象信息");

					objinfo = initDevMap(objinfo, para);

					if (objinfo.get("objname") == null) {
						logger.warn("检查对象配置信息错误,对象信息:" + objinfo.toString());
						objinfo.put("iftrue", "false");
						return objinfo;
					}
				}
			} else {
				logger.warn("未获到取检查对象配置信息");
				return objinfo;
			}
		} catch (Exception e) {
			// After an exception, whatever objinfo holds is returned, and it may already be marked
			// true.
			logger.warn("获取检查对象信息失败");
			return objinfo;
		}

		return objinfo;
	}

	/**
	 * Returns a where fragment built from the stored DAG_DQ_INCRE mark, then stores max(timefield)
	 * over the current objsql as the next mark. timefield may take the form 'field;expression', in
	 * which the field name in the expression is replaced by the quoted max. For example,
	 * 'seq;to_number(seq)' with a max of 42 stores to_number('42').
	 */
	public String setIncreCondi(Map<String, Object> map) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		String where = "";

		String timecondi = map.get("timefield").toString();
		String timefield = "";
		String to_date = "";
		String maxtime = "";

		String[] varry = timecondi.split(";");

		if (varry.length == 2) {
			timefield = varry[0];
			to_date = varry[1];
		} else {
			timefield = timecondi;
		}

		String cresql = "select xmlid,timefield,conditime from DAG_DQ_INCRE where xmlid='" + map.get("xmlid") + "'";
		List<Map<String, Object>> incre = jdbcTemplate.queryForList(cresql);

		if (incre.size() > 0) {
			Map<String, Object> incremap = incre.get(0);
			// The stored mark is reused only when the configured field is unchanged. It is
			// appended as is; for example, the mark above gives " and seq>to_number('42')".
			if (timefield.equals(incremap.get("timefield"))) {
				if (!incremap.get("conditime").equals("")) {
					where = " and " + incremap.get("timefield") + ">" + incremap.get("conditime");
				}
			}
		}

		// objsql was set just before this call and does not yet contain the incremental condition,
		// so this takes the maximum over the whole table under the extend condition.
		String tmpsql = "select max(" + timefield + ") as conditime from (" + map.get("objsql").toString() + ") e";

		try {
			JdbcTemplate _jdbcTemplate = new JdbcTemplate(map.get("dbname").toString());
			List<Map<String, Object>> tmp = _jdbcTemplate.queryForList(tmpsql);

			if (tmp.size() > 0) {
				Map<String, Object> tmpmap = tmp.get(0);
				if (tmpmap.get("conditime") != null && !tmpmap.get("conditime").equals("")) {
					maxtime = tmpmap.get("conditime").toString();
				}
			}
		} catch (Exception e) {
			// On failure maxtime stays empty, and an empty quoted value is stored below.
			logger.warn("获取最大时间记录失败,执行SQL报错,SQL:" + tmpsql);
		}

		logger.info("添加增量记录,本次记录日期:" + maxtime);

		// The old mark is deleted before the new one is inserted, so this call leaves a single row
		// for the xmlid.
		String deSql = "delete from DAG_DQ_INCRE where xmlid='" + map.get("xmlid") + "'";
		jdbcTemplate.execute(deSql);

		if (varry.length == 2) {
			// replaceAll treats timefield as a regular expression and the quoted max as a
			// replacement string.
			maxtime = to_date.replaceAll(timefield, "'" + maxtime + "'");
		} else {
			maxtime = "'" + maxtime + "'";
		}

		String insertSql = "insert into DAG_DQ_INCRE(XMLID,TIMEFIELD,CONDITIME) VALUES(?,?,?)";
		jdbcTemplate.update(insertSql, new Object[] { map.get("xmlid"), timefield, maxtime });

		return where;
	}

	/**
	 * Fills a date pattern in the table name according to the length of op_time: 4 characters
	 * replace YYYY, 6 replace YYYYMM and 8 replace YYYYMMDD. The name is uppercased first, so
	 * lowercase patterns match too. A 4-character op_time on a name containing YYYYMM replaces
	 * only the YYYY part and leaves MM.
	 */
	public Map<String, Object> chgTabName(Map<String, Object> map, Map<String, Object> para) {

		if (map.get("objname") != null) {
			String objname = String.valueOf(map.get("objname")).toUpperCase();
			String op_time = String.valueOf(para.get("op_time"));

			if (op_time.length() == 4 && objname.indexOf("YYYY") > -1) {
				objname = objname.replace("YYYY", op_time);
			} else if (op_time.length() == 6 && objname.indexOf("YYYYMM") > -1) {
				objname = objname.replace("YYYYMM", op_time);
			} else if (op_time.length() == 8 && objname.indexOf("YYYYMMDD") > -1) {
				objname = objname.replace("YYYYMMDD", op_time);
			}

			map.put("objname", objname);
			// A name without a schema prefix gets the schema_name from initMetaInfo when one is
			// found.
			if(!objname.contains(".")){
				Map<String, Object> metaInfo = initMetaInfo(map);
				if(metaInfo.get("schema_name")!=null && !metaInfo.get("schema_name").equals("")){
					map.put("objname", metaInfo.get("schema_name") + "." + objname);
				}
			}
		}

		return map;
	}

	/**
	 * Completes a run check. It attaches the log-table rows for this op_time as objdata, then
	 * builds objsql. For TAB, objsql selects from the date-resolved table, adding extendcondi and,
	 * when ifincre is Y and timefield is set, the incremental condition. Other types select the
	 * metadata row by METAID from the model's table.
	 */
	public Map<String, Object> initRunMap(Map<String, Object> objinfo, Map<String, Object> para) {

		Map<String, Object> metamap = initMetaCfg(objinfo.get("objtype").toString());

		// objdata stays null when there is no log table, no rows, or a query error.
		objinfo.put("objdata", null);

		String LOGTAB = "";

		if (!(metamap.get("logtab") == null || metamap.get("logtab").equals(""))) {
			try {
				LOGTAB = metamap.get("logtab").toString();
				String _sql = "SELECT * FROM " + LOGTAB + " WHERE OBJNAME='" + objinfo.get("metaname") + "'";
				_sql = _sql + " AND OP_TIME='" + para.get("op_time") + "'";

				JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
				List<Map<String, Object>> rsList = jdbcTemplate.queryForList(_sql);
				if (rsList.size() > 0) {
					objinfo.put("objdata", rsList);
				} else {
					logger.warn("未获取到日志表(" + LOGTAB + ")稽核数据");
				}

			} catch (Exception e) {
				logger.warn("未获取到日志表(" + LOGTAB + ")稽核数据");
			}
		}

		StringBuffer objsql = new StringBuffer();
		if (objinfo.get("objtype").equals("TAB")) {
			objinfo = chgTabName(objinfo, para);
			objsql.append("select * from " + objinfo.get("objname") + " where 1=1 ");

			if (!(objinfo.get("extendcondi") == null || objinfo.get("extendcondi").equals(""))) {
				objsql.append(" and " + objinfo.get("extendcondi"));
				logger.info("objsql添加扩展条件:" + objsql.toString());
			}

			if (objinfo.get("ifincre") != null && objinfo.get("ifincre").equals("Y")) {// 增量检查,记录检查日期
				if (objinfo.get("timefield") != null && !objinfo.get("timefield").equals("")) {// 包含该字段

					// objsql must be stored before setIncreCondi runs, because that method reads
					// it to compute the new maximum.
					objinfo.put("objsql", objsql.toString());

					objsql.append(setIncreCondi(objinfo));

				}
			}
		} else {
			objsql.append("select * from " + metamap.get("tabname") + " where xmlid='" + objinfo.get("METAID") + "'");
		}
		logger.info("检查数据查询SQL:" + objsql.toString());
		objinfo.put("objsql", objsql.toString());

		return objinfo;
	}

	/**
	 * Returns the metaobjmodel row for objtype. With no row it returns an empty map, so callers
	 * see null for every key.
	 */
	public Map<String, Object> initMetaCfg(String objtype) {
		Map<String, Object> metamap = new HashMap<String, Object>();
		String metasql = "SELECT OBJTYPE,TABNAME,KEYFIELD,NAMEFIELD,LOGTAB FROM metaobjmodel WHERE OBJTYPE='" + objtype
				+ "'";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		List<Map<String, Object>> meta = jdbcTemplate.queryForList(metasql);
		if (meta.size() > 0) {
			metamap = meta.get(0);
		}
		return metamap;
	}

	/**
	 * Finds the object's metadata row by metaid when present, or else by the model's key field
	 * equal to metaname (and dbname for TAB). For TAB the query also selects schema_name, which
	 * chgTabName uses. team_code narrows the search when present, and an empty map means no match.
	 */
	public Map<String, Object> initMetaInfo(Map<String, Object> map) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		Map<String, Object> metainfomap = new HashMap<String, Object>();

		String objtype = map.get("objtype").toString();

		Map<String, Object> metamap = initMetaCfg(objtype);

		String sql = "";

		if (objtype.equals("TAB")) {
			if (metamap.get("tabname") != null) {
				if (map.get("metaid") != null) {
					sql = "select XMLID," + metamap.get("keyfield") + " KEYFIELD," + metamap.get("namefield")
							+ " NAMEFIELD,schema_name from " + metamap.get("tabname") + " where XMLID='"
							+ map.get("metaid") + "'";
				} else {
					sql = "select XMLID," + metamap.get("keyfield") + " KEYFIELD," + metamap.get("namefield")
							+ " NAMEFIELD,schema_name from " + metamap.get("tabname") + " where "
							+ metamap.get("KEYFIELD") + "='" + map.get("metaname") + "' AND dbname='"
							+ map.get("dbname") + "'";
				}
			}
		} else {
			if (map.get("metaid") != null) {
				sql = "select XMLID," + metamap.get("KEYFIELD") + " KEYFIELD," + metamap.get("NAMEFIELD")
						+ " NAMEFIELD from " + metamap.get("tabname") + " where XMLID='" + map.get("metaid") + "'";
			} else {
				sql = "select XMLID," + metamap.get("KEYFIELD") + " KEYFIELD," + metamap.get("NAMEFIELD")
						+ " NAMEFIELD from " + metamap.get("tabname") + " where " + metamap.get("KEYFIELD") + "='"
						+ map.get("metaname") + "'";
			}
		}

		if (map.get("team_code") != null) {
			sql = sql + " and TEAM_CODE='" + map.get("team_code") + "'";
		}

		List<Map<String, Object>> metalist = jdbcTemplate.queryForList(sql);
		if (metalist.size() > 0) {
			metainfomap = metalist.get(0);
		}
		return metainfomap;
	}

	/**
	 * For dev checks, objsql selects the object's metadata row by METAID from the model table and
	 * dbname is set to METADB. With no model table, objsql is empty.
	 */
	public Map<String, Object> initDevMap(Map<String, Object> map, Map<String, Object> para) {
		StringBuffer objsql = new StringBuffer();

		Map<String, Object> metamap = initMetaCfg(map.get("objtype").toString());

		if (metamap.get("tabname") != null) {
			objsql.append("select * from " + metamap.get("tabname") + " where xmlid='" + map.get("METAID") + "'");
		}

		map.put("objsql", objsql.toString());
		map.put("dbname", METADB);

		return map;
	}

	/**
	 * Returns RULE-type rules that are not in state C, with the function id, type and config
	 * joined from DAG_CKFUN_LIST. A query error is logged and yields an empty list, so the object
	 * is checked with no rules.
	 */
	public List<Map<String, Object>> getRuleInfo(String _xmlid) {
		List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();

		String sql = "";
		sql = "SELECT A.XMLID,A.RULECODE,A.RULETYPE,A.RULENAME,A.RULELEVEL,A.RULECFG,A.STATE,A.ALARMCFG,"
				+ "B.FUNC_TYPE,B.FUNC_ID AS FUNCID,B.FUNC_CFG  FROM DAG_DQ_RULE A LEFT JOIN DAG_CKFUN_LIST B ON A.FUNCID=B.XMLID "
				+ "WHERE A.STATE<>'C' AND A.RULETYPE='RULE' AND  A.XMLID='" + _xmlid + "'";

		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
			ruleList = jdbcTemplate.queryForList(sql);
		} catch (Exception e) {
			logger.warn("获取规则信息失败,执行SQL报错,SQL:" + sql);
		}

		return ruleList;
	}

	/**
	 * Regenerates the configuration for one metadata object from a template and checks it. The
	 * first existing entry for cktype and metaid is deleted and its xmlid reused; otherwise
	 * copyrule creates a new id. The JSON result carries the copyrule code with an empty xmlid, or
	 * whatever docheckByXmlid returns.
	 */
	public String doCkAsModel(String objtype, String cktype, String metaid, String rskey) {
		String rs = "{\"rs\":\"0\",\"xmlid\":\"\"}";

		String sql = "SELECT XMLID,METAID,OBJNAME FROM DAG_DQ_LIST WHERE CKTYPE='" + cktype + "' AND METAID='" + metaid
				+ "'";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		List<Map<String, Object>> objList = jdbcTemplate.queryForList(sql);
		String xmlid = "";
		if (objList.size() > 0) {
			Map<String, Object> obj = objList.get(0);
			xmlid = String.valueOf(obj.get("XMLID"));

			// The old rows are deleted before copying, so if no template matches, the old
			// configuration is gone and -2 is returned.
			delOld(xmlid);

			xmlid = copyrule(xmlid, metaid, objtype, cktype);

			if (xmlid == null || xmlid.equals("") || xmlid.equals("-1") || xmlid.equals("-2")) {
				rs = "{\"rs\":\"" + xmlid + "\",\"xmlid\":\"\"}";
			} else {
				rs = docheckByXmlid(xmlid, objtype, cktype, rskey);
			}
		} else {
			xmlid = copyrule(xmlid, metaid, objtype, cktype);
			if (xmlid == null || xmlid.equals("") || xmlid.equals("-1") || xmlid.equals("-2")) {
				rs = "{\"rs\":\"" + xmlid + "\",\"xmlid\":\"\"}";
			} else {
				rs = docheckByXmlid(xmlid, objtype, cktype, rskey);
			}
		}
		return rs;
	}

	/**
	 * Deletes the configuration and every rule stored under xmlid; results in the detail and
	 * summary tables are left in place.
	 */
	public void delOld(String xmlid) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		String[] bArray = new String[] { "DAG_DQ_LIST", "DAG_DQ_RULE" };

		for (int i = 0; i < bArray.length; i++) {
			String del1 = "delete from " + bArray[i] + " where xmlid='" + xmlid + "'";
			jdbcTemplate.execute(del1);
		}
	}

	/**
	 * Finds the template for a metadata object and copies its configuration and rules under xmlid,
	 * or under a new hyphen-free UUID when xmlid is empty or null. Returns -1 when the object is
	 * not in METAOBJ and -2 when no template matches.
	 */
	public String copyrule(String xmlid, String metaid, String objtype, String cktype) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);
		String newxmlid = "";

		Map<String, Object> metamap = initMetaCfg(objtype);

		String meatsql = "SELECT A.XMLID,A.OBJTYPE,A.OBJNAME,A.OBJCNNAME,A.DBNAME,A.LEVEL_VAL,A.TOPICCODE,A.CYCLETYPE FROM METAOBJ A INNER JOIN "
				+ metamap.get("TABNAME") + " B ON A.XMLID=B.XMLID AND A.OBJTYPE='" + objtype + "' AND B.XMLID='" + metaid
				+ "'";
		logger.warn("meatsql:" + meatsql);
		List<Map<String, Object>> metalist = jdbcTemplate.queryForList(meatsql);
		Map<String, Object> metainfomap = new HashMap<String, Object>();
		if (metalist.size() > 0) {
			metainfomap = metalist.get(0);
			String _smsql = "SELECT MODELID FROM DAG_DQ_MODELPER WHERE OBJTYPE='" + objtype + "' AND CKTYPE='" + cktype
					+ "' {condi}";
			// Match columns in priority order: DBNAME, TOPICCODE, CYCLETYPE (TAB only) and
			// OBJNAME.
			List<String> list = new ArrayList<String>();
			list.add("DBNAME");
			list.add("TOPICCODE");
			if (objtype.equalsIgnoreCase("TAB")) {
				list.add("CYCLETYPE");
			}
			list.add("OBJNAME");

			String[] arry = list.toArray(new String[list.size()]);

			String modelxmlid = "";

			// 从最多条件开始逐个减少条件,匹配模板
			for (int k = arry.length; k > 0; k--) {
				// Tries a shrinking prefix of the list. For TAB, k=4 requires all four columns and
				// k=1 only DBNAME, and a null attribute is matched as an empty string. If DBNAME
				// alone still matches nothing, no template is found.
				String condi = "";
				for (int j = 0; j < k; j++) {
					String v = metainfomap.get(arry[j]) == null ? "" : String.valueOf(metainfomap.get(arry[j]));
					condi = condi + " AND " + arry[j] + "='" + v + "'";
				}
				logger.info("_smsql:" + _smsql.replace("{condi}", condi));
				List<Map<String, Object>> modlist = jdbcTemplate.queryForList(_smsql.replace("{condi}", condi));
				if (modlist.size() > 0) {
					Map<String, Object> tmp = modlist.get(0);
					// String.valueOf turns a null MODELID into the text null, which the check
					// below treats as not found.
					modelxmlid = String.valueOf(tmp.get("modelid"));
					break;
				}
			}

			if (modelxmlid.equals("") || modelxmlid.equals("null")) {
				logger.warn("未查询到模版信息");
				return "-2";
			} else {
				if (xmlid == null || xmlid.equals("") || xmlid.equals("null")) {
					UUID uuid = UUID.randomUUID();
					newxmlid = uuid.toString().replaceAll("-", "");
				} else {
					newxmlid = xmlid;
				}

				String copyobjsql = "insert into DAG_DQ_LIST ";
				copyobjsql = copyobjsql
						+ "(XMLID,CKTYPE,METAID,METANAME,OBJTYPE,OBJNAME,DBNAME,IFINCRE,TIMEFIELD,EXTENDCONDI)";
				// The copy is written with cktype dev whatever cktype was passed, and METANAME and
				// OBJNAME both take the metadata OBJNAME.
				copyobjsql = copyobjsql + " select '" + newxmlid + "','dev','" + metaid + "','"
						+ metainfomap.get("OBJNAME") + "','" + objtype + "','" + metainfomap.get("OBJNAME") + "','"
						+ metainfomap.get("DBNAME") + "',IFINCRE,TIMEFIELD,EXTENDCONDI";
				copyobjsql = copyobjsql + " from DAG_DQ_LIST where xmlid='" + modelxmlid + "'";

				String copyrulesql = "insert into DAG_DQ_RULE ";
				copyrulesql = copyrulesql
						+ "(XMLID,PARENTCODE,RULECODE,RULETYPE,RULENAME,RULETEXT,RULELEVEL,FIELDNAME,FUNCID,RULECFG,STATE,REMARK)";
				copyrulesql = copyrulesql + " select '" + newxmlid
						+ "',PARENTCODE,RULECODE,RULETYPE,RULENAME,RULETEXT,RULELEVEL,FIELDNAME,FUNCID,RULECFG,STATE,REMARK";
				copyrulesql = copyrulesql + " from DAG_DQ_RULE where xmlid='" + modelxmlid + "'";

				// The configuration is inserted before the rules. Neither statement is caught, so
				// a failure propagates to the caller.
				jdbcTemplate.execute(copyobjsql);
				jdbcTemplate.execute(copyrulesql);

			}

			return newxmlid;
		} else {
			logger.warn("未查询到检查对象信息");
			return "-1";
		}
	}

	/**
	 * Checks today's yyyyMMdd period with interrupt N, then counts this object's ERROR details for
	 * that period. The JSON rs is 0 for none, -1 for any error, and -3 when the run failed. For
	 * TAB with rskey tablefile, rules whose config mentions COLUMN_VAL in any case are left out of
	 * the count.
	 */
	public String docheckByXmlid(String xmlid, String objtype, String cktype, String rskey) {
		String rs = "{\"rs\":\"0\",\"xmlid\":\"" + xmlid + "\"}";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(METADB);

		List<Map<String, Object>> rslist;

		// The same op_time goes to the run and to the count, so both refer to one period.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
		String op_time = df.format(new Date());// new Date()为获取当前系统时间

		// 执行质量检查
		String ckrs = runDataCheck(op_time, xmlid, cktype, objtype, null, "N", null);
		logger.info("ckrs:" + ckrs);
		if (ckrs.equals("0")) {
			// 获取质量检查结果
			String rsSql = "SELECT COUNT(*) AS CNT  FROM DAG_DQ_RULE A,DAG_DQ_RSDETAIL B WHERE A.RULECODE=B.RULECODE AND A.XMLID=B.XMLID AND B.RESULT='ERROR'";

			rsSql = rsSql + " AND B.XMLID='" + xmlid + "' AND B.OP_TIME='" + op_time + "'";

			if (objtype.equals("TAB") && rskey.equals("tablefile")) {
				rsSql = rsSql + " AND UPPER(A.RULECFG) NOT LIKE '%COLUMN_VAL%'";
			}

			rslist = jdbcTemplate.queryForList(rsSql);
			if (rslist.size() > 0) {
				Map<String, Object> tmp = rslist.get(0);

				String err = String.valueOf(tmp.get("CNT"));
				// A count of 0, a null count that becomes the text null, or an empty value all
				// mean no errors.
				if (err.equals("0") || err.equals("null") || err.equals("")) {// 没有错误
					rs = "{\"rs\":\"0\",\"xmlid\":\"" + xmlid + "\"}";
				} else {
					rs = "{\"rs\":\"-1\",\"xmlid\":\"" + xmlid + "\"}";
				}

			}
		} else {
			logger.warn("检查程序运行失败");
			rs = "{\"rs\":\"-3\",\"xmlid\":\"" + xmlid + "\"}";
		}

		return rs;
	}
}
