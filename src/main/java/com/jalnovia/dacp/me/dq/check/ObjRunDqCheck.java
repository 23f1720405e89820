/*
 * Runs the data-quality checks configured for one object of a given type and one task period, and
 * writes the outcomes back to the database. A constructor derives the neighbouring period ids from
 * taskid, loads global variables from GLOBAL_VAL and the object's fact row, and hands both to a
 * CheckFun that evaluates each rule. startCheck then loads the rule rows, separates AddPara
 * parameter rows from real rules, runs each rule, folds the results into the summary rule R02, and
 * finally issues a batch update on the rule table and an optional update on a log table. Rule and
 * fact SQL texts pass through delaSqlText, which substitutes period placeholders and the shared
 * globalParas map, so that map must be filled before any rule text is processed.
 */
package com.jalnovia.dacp.me.dq.check;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFun;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;
import com.jalnovia.dacp.me.dq.checkfunc.Holiday;
import com.jalnovia.dacp.me.dq.checkfunc.MetaInfo;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.TaskDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * 数据稽核执行入口
 *
 */
public class ObjRunDqCheck {


	/**
	 * Supplies factsql, rulesql, ruletab, keyfield, the log table settings and the holiday table
	 * that steer the queries here.
	 */
	private MetaInfo metainfo = null;

	/**
	 * Evaluates rule functions and holds named parameters in its paras map; AddPara results and
	 * the "self" fact row are registered into it.
	 */
	private CheckFun checkFun = new CheckFun();

	private Holiday holiday = new Holiday();

	/**
	 * Every row returned by rulesql for this object and taskid, parameter rows included;
	 * updateResult writes back from this list.
	 */
	private List<CheckRuleDef> dataList = null;

	/**
	 * Rows whose func_id is not AddPara, built by loadInit; stays null if loadInit finds no
	 * dataList.
	 */
	private List<CheckRuleDef> ruleList = null;
	
	/**
	 * AddPara rows that were evaluated, in load order; checkSumRule counts them toward its totals.
	 */
	private List<CheckRuleDef> paramList = null;

	private String taskid = "";

	private String objname = "";

	private String objtype = "";

	/**
	 * Set by initTaskInfo through TaskDate with offset -1, using unit 'm' for six-character ids
	 * and 'd' otherwise.
	 */
	private String ptaskid = "";

	/**
	 * Uses the 'm' unit with offset -1; for a six-character taskid it equals ptaskid.
	 */
	private String pmtaskid = "";

	private String pytaskid = "";

	private String cycletype = "D"; // 周期 D,M

	private Logger logger = LoggerFactory.getLogger(ObjRunDqCheck.class);

	/**
	 * Keys are the literal placeholder texts, such as &REAL_TABLE or $objname, that dealGlobalPara
	 * replaces verbatim; initGlobalDefPara replaces this map as a whole.
	 */
	private Map<String, Object> globalParas = new HashMap<String, Object>();

	public ObjRunDqCheck( String objtype, String objname, String taskid) {
		this.taskid = taskid;
		this.objname = objname;
		this.objtype = objtype;
		this.metainfo = new MetaInfo(objtype, taskid);
		
		// Order matters: period ids and global variables must exist before getFactData, because
		// the fact query is expanded through delaSqlText.
		initTaskInfo();
		
		initGlobalDefPara();

		this.getFactData();

		checkFun.initTaskInfo(taskid);
		// checkFun receives the map before &REAL_TABLE is added; this class's own dealGlobalPara
		// reads the map when it runs, so later entries still reach the texts expanded here.
		checkFun.initParas(globalParas);

		
		if ("TAB".equalsIgnoreCase(objtype)) {

			String upTableName = objname.toUpperCase();
			String realTable = upTableName;
			// The placeholder is replaced only when taskid length matches its width: with a
			// six-character taskid, t_yyyymm becomes T_ followed by the taskid, while an
			// eight-character taskid and a name holding only YYYYMM leave the name unchanged.
			// Upper-casing first makes the match case-insensitive, and the stored name is upper
			// case.
			if(taskid.length()==4 && upTableName.indexOf("YYYY")>-1){
				realTable = upTableName.replace("YYYY", taskid);
			}else if(taskid.length()==6 && upTableName.indexOf("YYYYMM")>-1){
				realTable = upTableName.replace("YYYYMM", taskid);
			}else if(taskid.length()== 8 && upTableName.indexOf("YYYYMMDD")>-1){
				realTable = upTableName.replace("YYYYMMDD", taskid);
			}
			globalParas.put("&REAL_TABLE", realTable);
		}
	}
	

	/**
	 * Variant for callers that already hold metainfo and the fact row: it skips getFactData and
	 * registers factMap directly as the "self" parameter.
	 */
	public ObjRunDqCheck(MetaInfo metainfo, Map factMap,  String objname, String taskid) {
		this.taskid = taskid;
		this.objname = objname;
		this.objtype = metainfo.objtype;
		this.metainfo = metainfo;
		
		initTaskInfo();
		initGlobalDefPara();

		checkFun.addPara("self", factMap);
		checkFun.initTaskInfo(taskid);
		checkFun.initParas(globalParas);
	
		if ("TAB".equalsIgnoreCase(objtype)) {

			String upTableName = objname.toUpperCase();
			String realTable = upTableName;
			if(taskid.length()==4 && upTableName.indexOf("YYYY")>-1){
				realTable = upTableName.replace("YYYY", taskid);
			}else if(taskid.length()==6 && upTableName.indexOf("YYYYMM")>-1){
				realTable = upTableName.replace("YYYYMM", taskid);
			}else if(taskid.length()== 8 && upTableName.indexOf("YYYYMMDD")>-1){
				realTable = upTableName.replace("YYYYMMDD", taskid);
			}
			globalParas.put("&REAL_TABLE", realTable);
		}
	}

	private void initTaskInfo() {
		// Six-character ids are treated as monthly, so the previous period and the previous-month
		// id coincide; all other lengths are treated as daily.
		if (taskid.length() == 6) {
			cycletype = "M";
			ptaskid = TaskDate.getTaskID(taskid, "m", -1);
			pmtaskid = ptaskid;
			pytaskid = TaskDate.getTaskID(taskid, "y", -1);
		} else {
			cycletype = "D";
			ptaskid = TaskDate.getTaskID(taskid, "d", -1);
			pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
			pytaskid = TaskDate.getTaskID(taskid, "y", -1);
		}
	}

	// 初始化全局变量
	public void initGlobalDefPara() {
		final String taskid = this.taskid;
		String paraSql = "select VAR_NAME,SQL_DEF,VAR_TYPE from GLOBAL_VAL";
		try {
			final JdbcTemplate jdbcTemplate = new JdbcTemplate();
			globalParas = (Map<String, Object>) jdbcTemplate.query(paraSql, new ResultSetExtractor() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					Map<String, Object> gparas = new HashMap<String, Object>();
					while (rs.next()) {
						String VAR_NAME = rs.getString(1);
						String SQL_DEF = rs.getString(2);
						String value = SQL_DEF;
						// CONST rows keep SQL_DEF as is; other rows get &TASK_ID replaced and, if
						// the text contains select in any case, are run as a single-value query
						// whose result becomes the value; the remaining rows keep the raw SQL_DEF
						// rather than the substituted text.
						if (!"CONST".equalsIgnoreCase(rs.getString(3))) {
							String sql = SQL_DEF.replaceAll("&TASK_ID", taskid);
							if (sql.toLowerCase().indexOf("select") != -1) {
								// A query that fails here throws out of the extractor, so the
								// whole load ends in the catch below and globalParas keeps its
								// previous map without the $ entries.
								value = jdbcTemplate.queryForObject(sql, java.lang.String.class);
							}
						}
						gparas.put(VAR_NAME, value);
					}
					return gparas;
				}
			});
			// Added after the load, so they override GLOBAL_VAL rows with the same names.
			globalParas.put("$objname", this.objname);
			globalParas.put("$taskid", this.taskid);
			globalParas.put("$objtype", this.objtype);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对象级别的稽核,以程序为单位,处理做一次对象的稽核每一个稽核
	 */
	public void startCheck() {
		System.out.println("开始检查对象:" + this.objname + "," + this.taskid);
	
		// Steps run in this order because each reads what the previous one leaves: loadInit needs
		// dataList, checkSumRule needs the results from runAllRule, and both updates read the
		// result maps.
		dataList = getObjRule(objname, objtype, taskid);
		// 拆分参数定义与检查规则
		loadInit();
		if (ruleList.size() == 0) {
			logger.error(objname + ",没有稽核规则");
			return;
		}

		runAllRule();

		// 汇总日志
		checkSumRule();

		/**
		 * 写结果回到数据库 ,这行代码时，设置了当前规则检查结果，需要执行
		 */
		updateResult();

		/**
		 * 这是配置的模式，找到规则号，然后去取规则对应的检查结果，写回到原始的表去。
		 */
		updateLogResult();

		System.out.println("结束检查对象:" + this.objname + "," + this.taskid);

	}

	/**
	 * 程序级别稽核的信息
	 */
	public void loadInit() {
		if(dataList ==null){
			return ;
		}
		ruleList = new ArrayList<CheckRuleDef>();
		paramList = new ArrayList<CheckRuleDef>();
		for(CheckRuleDef def : dataList){
			// AddPara rows define parameters rather than checks: after expansion the text is split
			// on ';' into name;definition;dbname;paratype, the last two optional. For example
			// "cnt;select 1 from t;db1" gives name cnt, dbname db1 and an empty paratype; a
			// semicolon inside the definition would split it.
			if("AddPara".equalsIgnoreCase(def.getFunc_id())){
				String ruleDef = def.getRuledef();
				// Rows with empty text or fewer than two parts are dropped from both lists, so
				// they are neither run nor summed, though they remain in dataList.
				if(ruleDef == null || "".equals(ruleDef)){
					continue;
				}
				ruleDef = delaSqlText(ruleDef);
				String[] paras = ruleDef.split(";");
				System.out.println(ruleDef);
				if(paras.length < 2 ){
					continue;
				}
				String paraName = paras[0];
				String paraDef = paras[1];
				String dbname = paras.length > 2 ? paras[2] : "";
				String paratype = paras.length > 3 ? paras[3] : "";
				def.setStartTime(System.currentTimeMillis());
				Map resultMap = null;
				// A parameter already present under "$" plus its name is not recomputed; the row
				// is marked ok with the existing value serialized to JSON as its remark.
				if(checkFun.paras.get("$"+paraName) !=null){
					resultMap = new HashMap();
					resultMap.put("result", "ok");
					resultMap.put("remark", JsonHelper.getInstance().write(checkFun.paras.get("$"+paraName)));
				}else{
					resultMap = this.checkFun.addPara(paraName, paraDef, dbname, paratype);
				}
				def.setChekResultMap(resultMap);
				def.setEndTime(System.currentTimeMillis());
				paramList.add(def);
			}else{
				ruleList.add(def);
			}
		}
	}
	/*
	   	
	 	自查询对象数据
	     */
	public void getFactData() {
		Map<String, Object> map = null;

		JdbcTemplate jdbcTemplate = new JdbcTemplate("");

		String sql = metainfo.factsql;

		if (sql == null || "".equals(sql)) {
			logger.warn("对象:" + this.objtype + ",没有配置:factsql");
			return;
		}
		// The configured factsql is wrapped as a subquery and filtered to this object, with single
		// quotes in objname doubled so the literal stays intact.
		sql = "select * from (" + sql + ") a where objname='" + this.objname.replace("'", "''") + "'";
		sql = delaSqlText(sql);
		try {
			if (sql != null && !sql.trim().equalsIgnoreCase("")) {
				List data = jdbcTemplate.queryForList(sql);

				// More than one row only logs an error and the first row is used; zero rows make
				// data.get(0) throw, which the generic catch logs, leaving no "self" parameter.
				if (data.size() != 1) {
					logger.error("加载事实对象只能是返回一条记录,factsql=" + sql);
				}
				map = (Map<String, Object>) data.get(0);
			}
		} catch (EmptyResultDataAccessException e) {
			map = null;
			System.out.println("加载对象事实数据,为空," + sql);
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage() + ",factsql=" + sql);
		}

		if (map != null) {
			checkFun.addPara("self", map);
		}
	}

	public List<CheckRuleDef> getObjRule(final String objname, String objtype, final String taskid) {

		List<CheckRuleDef> ruleList = null;
		String loadsql = metainfo.rulesql;
		try {

			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			// rulesql must take exactly two positional parameters, objname then taskid.
			ruleList = (List<CheckRuleDef>) jdbcTemplate.query(loadsql, new Object[] { objname, taskid },
					new CheckRuleDefRowMapper());
		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
			logger.error("对象没有规则,objname=" + objname + ",taskid=" + taskid + ",loadsql=" + loadsql);
		}

		// Null when EmptyResultDataAccessException was thrown; other exceptions reach the caller.
		return ruleList;
	}

	/**
	 * 执行所有规则,已检查通过的规则不再执行
	 */
	public void runAllRule() {
		if(ruleList ==null){
			return ;
		}
		SimpleDateFormat df = null;
		for (CheckRuleDef rule : ruleList) {
			try {
				// Rules whose stored result is already ok are not rerun; their end time is rebuilt
				// from chktime so updateResult writes the same time back. Level C rules are never
				// run here and keep whatever they loaded.
				if (rule.getResult() == null
						|| !rule.getResult().trim().equalsIgnoreCase("ok") ) {
					if(!"C".equalsIgnoreCase(rule.getRulelevel())){
						checkOneRule(rule);
					}
				}else{
					df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rule.setEndTime(df.parse(rule.getChktime()).getTime());
				}
			} catch (Exception e) {
				// An exception escaping checkOneRule, for example from placeholder expansion or a
				// chktime that does not parse, marks only that rule as error and the loop goes on.
				Map checkResultMap = new HashMap();
				checkResultMap.put("result", "error");
				checkResultMap.put("remark", e.getMessage());
				rule.setChekResultMap(checkResultMap);
				logger.debug("执行规则出错!" + "程序名称:" + rule.getObject_name()+"*******"+rule.getRulecode() +"***********错误原因:" + e.getMessage());
			}
		}
	}

	private CheckRuleDef getRule(String ruleCode) {

		// Linear scan returning the first rule with that code, or null; used to find a parent rule
		// and the rules named in logfields.
		for (CheckRuleDef rule : ruleList) {
			if (ruleCode.equals(rule.getRulecode())) {
				return rule;
			}
		}
		return null;
	}

	// 判断这条规则是否符合日期条件检查 true不符合,false符合
	private boolean checkRuleIfDateFit(CheckRuleDef rule) {

		boolean result = false;

		// The holiday entry for chkdate must have exactly three elements, otherwise the rule
		// counts as fitting and false is returned.
		String[] holidayparm = metainfo.holiday.get(rule.getChkdate());
		if (holidayparm == null || holidayparm.length != 3) {
			return result;
		}

		Date taskdate = null;
		Date compDateStart = null;
		String _compDateStart = "";
		Date compDateEnd = null;
		taskdate = TaskDate.getStringToDate(this.taskid, "yyyyMMdd");
		// M01, M-1 and W07 compare taskid with a single day from TaskDate (mfirst, mlast, wlast);
		// any other code treats elements 1 and 2 as inclusive bounds, so a taskid equal to either
		// bound fits.
		if ("M01".equalsIgnoreCase(rule.getChkdate())) {
			// 月初
			_compDateStart = TaskDate.getTaskID(this.taskid, "mfirst", 0);
			compDateStart = TaskDate.getStringToDate(_compDateStart, "yyyyMMdd");
			if (!taskdate.equals(compDateStart)) {
				result = true;
			}
		} else if ("M-1".equalsIgnoreCase(rule.getChkdate())) {
			// 月底
			_compDateStart = TaskDate.getTaskID(this.taskid, "mlast", 0);
			compDateStart = TaskDate.getStringToDate(_compDateStart, "yyyyMMdd");
			if (!taskdate.equals(compDateStart)) {
				result = true;
			}
		} else if ("W07".equalsIgnoreCase(rule.getChkdate())) {
			// 周末
			_compDateStart = TaskDate.getTaskID(this.taskid, "wlast", 0);
			compDateStart = TaskDate.getStringToDate(_compDateStart, "yyyyMMdd");
			if (!taskdate.equals(compDateStart)) {
				result = true;
			}
		} else {
			compDateStart = TaskDate.getStringToDate(holidayparm[1], "yyyyMMdd");
			compDateEnd = TaskDate.getStringToDate(holidayparm[2], "yyyyMMdd");
			if (taskdate.before(compDateStart) || taskdate.after(compDateEnd)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 单条规则检查
	 * 
	 * @param rule
	 */
	public void checkOneRule(CheckRuleDef rule) throws Exception {
		// These guards return without setting times or a result map, so such rules keep their
		// loaded result.
		if (rule == null) {
			return;
		}
		if ("ruleindex".equalsIgnoreCase(rule.getRuletype())) {
			return;
		}
		if (rule.getRuledef() == null || "".equals(rule.getRuledef())) {
			return;
		}
		if (rule.getFunc_id() == null || "".equals(rule.getFunc_id())) {
			return;
		}

		if ("ruleifdate".equalsIgnoreCase(rule.getRuletype()) && rule.getChkdate() == null) {
			return;
		}
		// 如果触发执行日期还有问题
		if ("ruleifdate".equalsIgnoreCase(rule.getRuletype())) {
			// ruleifdate rules run only when Holiday accepts chkdate for taskid; otherwise they
			// are recorded as notfit with start and end times and nothing is evaluated.
			if (!Holiday.checkHolidayDateFit(rule.getChkdate(), taskid)) {
				rule.setStartTime(System.currentTimeMillis());
				Map checkResultMap = new HashMap();
				checkResultMap.put("result", "notfit");
				checkResultMap.put("remark", "规则条件不匹配,此规则忽略");
				rule.setEndTime(System.currentTimeMillis());
				rule.setChekResultMap(checkResultMap);
				return;// 不符合条件，信息返回，退出
			}

		}

		rule.setStartTime(System.currentTimeMillis());

		logger.info("开始检查规则:" + rule.getRulename() + "," + rule.getRulecode() + ",函数:" + rule.getFunc_id() + ",参数:" + rule.getRuledef());

		String ruleDef = rule.getRuledef();
		// Expansion happens outside the try below, so a failure here reaches runAllRule and
		// becomes error rather than cfgerror.
		ruleDef = delaSqlText(ruleDef);

		Map<String, String> checkResultMap = null;
		try {
			 checkResultMap = checkFun.StartCheck(rule.getFunc_id(), ruleDef,rule.getAlarmdef(),rule);
			if ("ruleifdate".equalsIgnoreCase(rule.getRuletype())) {
				// 改变上级的检查状态
				CheckRuleDef parentRule = getRule(rule.getParentcode());
				if (parentRule != null) {
					parentRule.setResult(checkResultMap.get("result"));
					parentRule.setRemark("匹配条件:" + rule.getChkdate() + ";检查结果:" + checkResultMap.get("remark"));
				}
			}

			rule.setChekResultMap(checkResultMap);
			rule.setEndTime(System.currentTimeMillis());

			
		} catch (Exception e) {
			e.printStackTrace();
			// Failures inside the check function become cfgerror with the exception message as
			// remark.
			checkResultMap = new HashMap();
			checkResultMap.put("result", "cfgerror");
			checkResultMap.put("remark", e.getMessage());
			rule.setEndTime(System.currentTimeMillis());
			rule.setChekResultMap(checkResultMap);
		}

	}

	/**
	 * 汇总各规则的检查结果,写入汇总规则 R02
	 */
	private void checkSumRule() {
		CheckRuleDef rootRule = null;
		String opresult = "ok";
		String opremark = "全部通过";
		String opalarmLevel = "";
		int sumRule = 0;
		int a_ruleSum = 0;
		int a_ruleErr = 0;
		int notPass = 0;
		StringBuffer tempalarmLevel = new StringBuffer();
		// Every AddPara row counts toward the total, and toward A-level failures when its result
		// is not ok.
		for(CheckRuleDef rule : paramList){
			sumRule++;
			if ("A".equals(rule.getRulelevel()) && !"ok".equals(rule.getResult())) {
				a_ruleErr++;
			}
		}
		for (CheckRuleDef rule : ruleList) {
			if ("R02".equals(rule.getRulecode())) {
				rootRule = rule;
			}
			// Only rows whose ruletype is rule are counted; conditional and index rows are
			// skipped.
			if (!"rule".equalsIgnoreCase(rule.getRuletype()) || "ruleifdate".equalsIgnoreCase(rule.getRuletype()) || "ruleifrule".equalsIgnoreCase(rule.getRuletype())) {
				continue;
			}
			sumRule++;
			System.out.println(rule.getRulecode() + "," + rule.getResult() + 1);
			
			if ("A".equals(rule.getRulelevel()) && !"ok".equals(rule.getResult())) {
				a_ruleErr++;
			}
			if (rule.getAlarmLevel() != null && !"".equals(rule.getAlarmLevel())) {
				tempalarmLevel.append(rule.getAlarmLevel()).append(",");
			}
		}

		// The outcome becomes error only if some A-level row is not ok; for example ten counted
		// rows with one failing A-level row give a remark with totals ten and one.
		if (a_ruleErr > 0) {
			opresult = "error";
			opremark = "共检查规则:"+ sumRule + ",其中重要的规则有："+  a_ruleErr +"";
		}
		String alarmLevelcheck = tempalarmLevel.toString();
		// The highest label present wins, checked in the order 严重告警, 重要告警, 一般告警; levels 一般告警 and
		// 严重告警 together give 严重告警.
		if ( alarmLevelcheck.indexOf("严重告警") != -1) {
			opalarmLevel = "严重告警";
		}
		 else if ( alarmLevelcheck.indexOf("重要告警") != -1) {
			opalarmLevel = "重要告警";
		}
		 else if ( alarmLevelcheck.indexOf("一般告警") != -1) {
			opalarmLevel = "一般告警";
		}
		// Without an R02 row the summary is computed but stored nowhere.
		if (rootRule != null) {
			rootRule.setStartTime(System.currentTimeMillis());
			Map<String, String> chekResultMap = new HashMap<String, String>();
			chekResultMap.put("result", opresult);
			chekResultMap.put("remark", opremark);
			chekResultMap.put("alarmLevel", opalarmLevel);
			rootRule.setChekResultMap(chekResultMap);
			rootRule.setEndTime(System.currentTimeMillis());
		}

	}

	/**
	 * 写结果回到数据库
	 */
	public void updateResult() {

		if (dataList == null) {
			return;
		}
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final JdbcTemplate jdbcTemplate = new JdbcTemplate("");

		// Rows are matched by keyfield against each row's object name, by rulecode, and by OP_TIME
		// equal to taskid.
		String update_sql = "update " + metainfo.ruletab + " set chkresult=?,chkremark=?,chktime=?,curval=?,alarm_level=? where " + metainfo.keyfield + "=? and  rulecode=? and OP_TIME=?";

		final List<CheckRuleDef> list = new ArrayList<CheckRuleDef>();
		for (CheckRuleDef def : dataList) {
			// Rows without a result are not written.
			if ( def.getResult() == null || "".equals(def.getResult())) {
				continue;
			}
			list.add(def);
		}

		try {
			jdbcTemplate.batchUpdate(update_sql, new BatchPreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps, int index) throws SQLException {
					CheckRuleDef def = list.get(index);
					Map<String, String> map = def.getChekResultMap();
					String remark = map.get("remark");
					// Remarks longer than 500 characters are cut to 500 and suffixed with four
					// dots, 504 characters in all.
					if(remark!=null && remark.length()>500){
						remark = remark.substring(0,500)+"....";
					}
					String curval = map.get("curval");
					if(curval==null){
						curval="";
					}
					// Integer.MIN_VALUE is Spring's SqlTypeValue.TYPE_UNKNOWN, so the parameter
					// type is inferred from each value.
					StatementCreatorUtils.setParameterValue(ps, 1, Integer.MIN_VALUE, def.getResult());
					StatementCreatorUtils.setParameterValue(ps, 2, Integer.MIN_VALUE, remark);
					
					// chktime is the rule's end time, which is why each path that sets a result
					// map here also sets an end time.
					StatementCreatorUtils.setParameterValue(ps, 3, Integer.MIN_VALUE, sf.format(def.getEndTime()));		
					StatementCreatorUtils.setParameterValue(ps, 4, Integer.MIN_VALUE, curval);
					StatementCreatorUtils.setParameterValue(ps, 5, Integer.MIN_VALUE, map.get("alarmLevel"));					
					StatementCreatorUtils.setParameterValue(ps, 6, Integer.MIN_VALUE, def.getObject_name());
					StatementCreatorUtils.setParameterValue(ps, 7, Integer.MIN_VALUE, def.getRulecode());
					StatementCreatorUtils.setParameterValue(ps, 8, Integer.MIN_VALUE, taskid);
				}

				public int getBatchSize() {
					return list.size();
				}
			});
		} catch (Exception e) {
			// Failures are printed and swallowed, so startCheck still goes on to updateLogResult.
			e.printStackTrace();
		}

	}

	/**
	 * 写结果回到数据库
	 */
	public void updateLogResult() {

		if (metainfo.logtab == null || metainfo.logfields == null) {
			return;
		}
		StringBuffer sql = new StringBuffer();

		sql.append("update " + metainfo.logtab + " set ");
		// Each logfields entry maps a log column to RULECODE.FIELD; for instance status mapped to
		// R02.CHKRESULT appends status='ok' when R02 passed. Field names other than CHKREMARK,
		// CHKRESULT and ALARM_LEVEL add nothing.
		Set<String> set = metainfo.logfields.keySet();
		for (String key : set) {
			String value = (String) metainfo.logfields.get(key);
			String[] parts = value.split("\\.");
	
			String rulecode = parts[0];
			String fulefield = parts[1];

			CheckRuleDef rule = getRule(rulecode);
			// One unknown rule code ends the method before any statement runs, so no column is
			// updated.
			if (rule == null) {
				logger.error("cfg error,not find rule:" + rulecode);
				return;
			}
			// 单引号转义,避免拼接的 SQL 被结果内容破坏
			if (fulefield.equalsIgnoreCase("CHKREMARK")) {
				// A missing map key is written as the text null, since String.valueOf turns null
				// into that text.
				sql.append(key + "='" + String.valueOf(rule.getChekResultMap().get("remark")).replace("'", "''") + "',");
			} else if (fulefield.equalsIgnoreCase("CHKRESULT")) {
				sql.append(key + "='" + String.valueOf(rule.getChekResultMap().get("result")).replace("'", "''") + "',");
			}else if (fulefield.equalsIgnoreCase("ALARM_LEVEL")) {
				sql.append(key + "='" + String.valueOf(rule.getChekResultMap().get("alarmLevel")).replace("'", "''") + "',");
			}

		}
		// reason='cs',status='ok',runid='123' where
		// finishtime='20120612095112' and repro='fpdm'
		sql.deleteCharAt(sql.length() - 1);

		// The trailing comma of the last assignment has been removed just before this.
		sql.append(" where " + metainfo.keyfield + "='" + this.objname.replace("'", "''") + "' ");
		sql.append("and " + metainfo.timefield + "=");
		// int time fields take taskid as a bare number, and a non-numeric taskid makes parseLong
		// throw; other types take it as a quoted literal.
		if ("int".equalsIgnoreCase(metainfo.timefieldtype)) {
			sql.append(Long.parseLong(this.taskid.trim()));
		} else {
			sql.append("'" + this.taskid.replace("'", "''") + "'");
		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate("");
		jdbcTemplate.execute(sql.toString());

	}

	/******************************************************************************************************************************************
/*													上面是检查算法处理逻辑																				      *
 ******************************************************************************************************************************************/

	private String delaSqlText(final String insql) {
		String resultsql = insql;
		// Dotted forms are replaced in an earlier loop than the plain $taskid so that $taskid does
		// not consume the prefix of $taskid.ptaskid and the like. The month forms take
		// substring(0, 6), hence the length guard; with an eight-character taskid, $taskid.month
		// becomes its first six characters.
		for (int i = 0; i < 11; i++) {// 递归处理，每个变量返回值替换进来，可能包含其他变量
			if (this.taskid.length() >= 6) {
				resultsql = resultsql.replace("$taskid.ptask.month", this.ptaskid.substring(0, 6));
				resultsql = resultsql.replace("$taskid.pmtask.month", this.pmtaskid.substring(0, 6));
				resultsql = resultsql.replace("$taskid.month", this.taskid.substring(0, 6));
			}
			resultsql = resultsql.replace("$taskid.ptaskid", this.ptaskid);
			resultsql = resultsql.replace("$taskid.pmtaskid", this.pmtaskid);
			resultsql = resultsql.replace("$taskid.pytaskid", this.pytaskid);

		}
		for (int i = 0; i < 11; i++) {// 递归处理，每个变量返回值替换进来，可能包含其他变量
			// Both $ and & spellings are accepted for each id.
			resultsql = resultsql.replace("$objname", this.objname);
			resultsql = resultsql.replace("&objname", this.objname);
			resultsql = resultsql.replace("$taskid", this.taskid);
			resultsql = resultsql.replace("&taskid", this.taskid);
			resultsql = resultsql.replace("$ptaskid", this.ptaskid);
			resultsql = resultsql.replace("&ptaskid", this.ptaskid);
			
			resultsql = resultsql.replace("&pmtaskid", this.pmtaskid);
			resultsql = resultsql.replace("$pmtaskid", this.pmtaskid);
			
			resultsql = resultsql.replace("&TASK_ID", this.taskid);
			resultsql = resultsql.replace("&PDTASK_ID", this.ptaskid);
		}

		// Global variables are applied last, so period placeholders inside their values are not
		// expanded afterwards.
		resultsql = dealGlobalPara(resultsql, 1);
		return resultsql;
	}
	


	/**
	 * 属性 参数变成属性值
	 */
	public String dealGlobalPara(final String insql,int reg) {
		String plugsqltext = insql;
		Set<String> keys = globalParas.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			// Each key is replaced verbatim in HashMap order, which is unspecified, so when one
			// key is a prefix of another the result depends on that order.
			plugsqltext = plugsqltext.replace(var_name, (String) globalParas.get(var_name));
		}
		// The pass repeats while '&' or '{' remains, up to four passes in all: calls with reg 1 to
		// 3 may recurse and the call with reg 4 returns, so text holding an '&' no key matches
		// always takes four passes.
		if(reg < 4){
			if(plugsqltext.contains("&") || plugsqltext.contains("{")){
				reg += 1;
				plugsqltext = dealGlobalPara(plugsqltext, reg);
			}
		}

		return plugsqltext;
	}
}
